/*
 * Bound service that searches the local network for devices. It starts one SearchDevicesThread per
 * local IPv4 address from Helper.getNetAddress, or a single default thread when there is none.
 * Each thread reports back through onSearchDevices, where results are merged by host. SEARCH_START
 * and SEARCH_STOP events on the bus bracket a search, and mSearching blocks overlapping searches.
 */
package com.torrara.arma.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.bean.event.SearchEvent;
import com.torrara.arma.helper.Helper;
import com.torrara.arma.thread.SearchDevicesThread;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchDevicesService extends Service implements SearchDevicesThread.OnSearchCallback {
    private Handler mHandler;
    private boolean mSearching = false;
    private List<RemotelyDevice> mSearchDevices = new ArrayList<>();
    /**
     * Count of search callbacks still outstanding; set before the threads start and decremented
     * once per callback.
     */
    private int mAddressNumber = 0;
    @Override
    public IBinder onBind(Intent intent) {
        return new SearchDevicesBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initHandler();
    }

    @Override
    public synchronized void onSearchDevices(List<RemotelyDevice> devices) {
        // synchronized guards the shared list and count across callbacks. The search ends when the
        // count reaches zero, so three addresses stop after the third callback, and mSearching
        // stays true until every started search has reported.
        mAddressNumber--;
        for ( int i = 0; i < devices.size(); i++ ) {
            if (!hasDevice(devices.get(i))) {
                mSearchDevices.add(devices.get(i));
            }
        }

        if (mAddressNumber <= 0) {
            mSearching = false;
            EventBus.getDefault().post(new SearchEvent(SearchEvent.SEARCH_STOP));
        }
    }

    public synchronized void searchDevices() {
        if (mSearching) {
            return;
        }

        mSearching = true;
        // Results of the previous search are discarded.
        mSearchDevices.clear();
        EventBus.getDefault().post(new SearchEvent(SearchEvent.SEARCH_START));
        List<String> addresses = Helper.getNetAddress();
        if (addresses != null && addresses.size() > 0) {
            mAddressNumber = addresses.size();
            for (int i = 0; i < addresses.size(); i++) {
                // Each address's thread gets a third argument by its position: 10000, 20000 and so
                // on.
                SearchDevicesThread.load(mHandler, addresses.get(i), (i+1) * 10000).search(this);
            }
        } else {
            mAddressNumber = 1;
            SearchDevicesThread.load(mHandler).search(this);
        }
    }

    public synchronized List<RemotelyDevice> getSearchDevices() {
        // Returns the service's own list, not a copy, and the next searchDevices clears it.
        return mSearchDevices;
    }

    public boolean isSearching() {
        return mSearching;
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    private boolean hasDevice(RemotelyDevice device) {
        if (mSearchDevices.isEmpty()) {
            return false;
        }

        for (RemotelyDevice remotelyDevice : mSearchDevices) {
            // Devices match by host string alone, so the first one reported for a host is kept.
            if (remotelyDevice.host.equals(device.host)) {
                return true;
            }
        }
        return false;
    }

    public class SearchDevicesBinder extends Binder {
        public SearchDevicesService getSearchDeviceService() {
            return SearchDevicesService.this;
        }
    }
}

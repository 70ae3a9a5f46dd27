/*
 * Runs a one-shot ONVIF device discovery on its own thread. It sends a probe read from assets to a
 * multicast group, then joins that group and collects replies. A timeout posted to the handler
 * closes the socket, which makes the blocking receive throw and so ends the loop. Each reply is
 * parsed into a device and kept only if its host is new, and the list goes to the callback. search
 * must be called only once per instance, because it starts the thread.
 */
package com.torrara.arma.thread;

import android.os.Handler;
import android.text.TextUtils;

import com.torrara.arma.Config;
import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.helper.Alog;
import com.torrara.arma.helper.FileHelper;
import com.torrara.arma.helper.Helper;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Description : 该类为 - 搜索附近设备
 */

public class SearchDevicesThread extends Thread {

    private Handler mHandler;

    /**
     * Filled only on the search thread and passed to the callback as this same list object.
     */
    private List<RemotelyDevice> devices = new ArrayList<>();
    /**
     * Shared by the search thread and the handler's timeout, so closing it happens under this
     * object's lock.
     */
    private MulticastSocket udp_socket = null;
    InetAddress udp_group = null;
    private String mHostAddress;
    private int mSeedPort;

    private SearchDevicesThread(Handler handler, String hostAddress, int seedPort) {
        mHandler = handler;
        mHostAddress = hostAddress;
        mSeedPort = seedPort;
    }

    public static SearchDevicesThread load(Handler handler, String hostAddress, int seedPort) {
        return new SearchDevicesThread(handler, hostAddress, seedPort);
    }

    public static SearchDevicesThread load(Handler handler) {
        // An empty host with -1 makes sendOnVifFindDevice use a default MulticastSocket instead of
        // binding to a given address.
        return new SearchDevicesThread(handler, "", -1);
    }

    private OnSearchCallback mOnSearchCallback;

    /**
     * Calls Thread.start, so calling it twice on one instance throws IllegalThreadStateException.
     */
    public void search(OnSearchCallback onSearchCallback) {
        mOnSearchCallback = onSearchCallback;
        start();
    }

    /**
     * 发送ONVIF消息
     */
    private boolean sendOnVifFindDevice() {
        try {
            String msg = FileHelper.getAssetsFileString("onvif/probe.xml");  //发送广播内容内容
            Alog.e("广播内容：" + msg);
            byte[] send = msg.getBytes();
            InetAddress group = InetAddress.getByName(Config.UDP_GROUP_HOST);
            DatagramPacket p = new DatagramPacket(send, send.length, group, Config.UDP_GROUP_PORT);
            if (TextUtils.isEmpty(mHostAddress)) {
                udp_socket = new MulticastSocket();
                Alog.e("使用默认IP和端口发送ONVIF搜索信息");
            } else {
                // The socket binds to the given host at a port that Helper.getUsingPort returns
                // for the seed port.
                int port = Helper.getUsingPort(mSeedPort);
                InetSocketAddress address = new InetSocketAddress(mHostAddress, port);
                udp_socket = new MulticastSocket(address);
                Alog.e("使用IP = " + mHostAddress + "，PORT = " + port + "发送ONVIF搜索信息");
            }
            udp_socket.send(p);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            //关闭广播连接
            if (udp_socket != null) {
                udp_socket.close();
            }
            udp_socket = null;
            return false;
        }
    }

    /**
     * 关闭Onvif设备搜索
     */
    private synchronized void closeSearchDevice() {
        if (udp_socket != null) {
            try {
                // A failed leave is only logged, so the socket is still closed and cleared.
                udp_socket.leaveGroup(udp_group);
            } catch (Exception e) {
                e.printStackTrace();
            }
            udp_socket.close();
            udp_socket = null;
        }
    }

    /**
     * Linear scan by host string, so several replies from one address count once and the first
     * parsed device is kept.
     */
    private boolean hasDevice(RemotelyDevice device) {
        if (devices.isEmpty()) {
            return false;
        }
        boolean isSuccess = false;
        for (RemotelyDevice device1 : devices) {
            if (device1.host.equals(device.host)) {
                isSuccess = true;
                break;
            }
        }
        return isSuccess;
    }


    /**
     * 接收ONVIF响应消息
     */
    @Override
    public void run() {
        if (sendOnVifFindDevice()) {
            try {
                udp_group = InetAddress.getByName(Config.UDP_GROUP_HOST);
                // 60 << 10 is 61440 bytes of receive buffer.
                byte[] buf = new byte[60 << 10];
                DatagramPacket rp = new DatagramPacket(buf, buf.length);
                udp_socket.joinGroup(udp_group);
                // 超时后关闭socket，使receive抛出异常以结束搜索
                mHandler.postDelayed(() -> closeSearchDevice(), Config.UDP_SEARCH_TIMEOUT);
                while (true) {
                    udp_socket.receive(rp);
                    String revMessage = new String(rp.getData(), rp.getOffset(), rp.getLength());
                    Alog.e("收到消息：" + revMessage);
                    RemotelyDevice device = RemotelyDevice.parse(rp.getAddress().getHostAddress(), revMessage);
                    // Replies that parse to null are dropped.
                    if (null != device && !hasDevice(device)) {
                        devices.add(device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same lock as the timeout's closeSearchDevice, which may be closing it now.
                synchronized (this) {
                    if (udp_socket != null) {
                        udp_socket.close();
                        udp_socket = null;
                    }
                }
            }
        } else {
            Alog.e("广播发送失败");
        }
        Alog.e("设备搜索结束：" + devices.size());
        // Runs on the search thread, not the handler's thread, and also runs after a failed send,
        // then with an empty list.
        mOnSearchCallback.onSearchDevices(devices);
    }

    public interface OnSearchCallback {

        void onSearchDevices(List<RemotelyDevice> devices);
    }


}

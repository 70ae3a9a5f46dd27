/*
 * Supplies the rows of a device list. Each row is built from a RemotelyDevice, and the list is
 * padded with blank entries so it fills a fixed number of equal-height rows: 5 in landscape and 8
 * in portrait. setDevices and the constructor rebuild the padded copy. setConnectionDevice stores
 * the connected device, and getView shows the selected mark on each row whose host matches it.
 * Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.torrara.arma.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrara.arma.R;
import com.torrara.arma.bean.RemotelyDevice;
import com.torrara.arma.helper.Helper;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy, refilled in place by initDevices, so later changes to the caller's
	 * list do not show up here.
	 */
	private List< RemotelyDevice > mDevices = new ArrayList< RemotelyDevice >();
	private Context context;
	private int viewHeight;
	private RemotelyDevice mConnectionDevice;
	/**
	 * Rows per screen in each orientation, used both for padding and as the divisor for row
	 * height.
	 */
	private int mPortFilling = 8;
	private int mLandFilling = 5;
	
	public DevicesAdapter( Context context, List< RemotelyDevice > devices, int viewHeight ) {
		this.context = context;
		this.viewHeight = viewHeight;
		initDevices( devices );
	}
	
	public void setDevices( List< RemotelyDevice > devices ) {
		initDevices( devices );
		notifyDataSetChanged();
	}
	
	public void setConnectionDevice( RemotelyDevice connectionDevice ) {
		this.mConnectionDevice = connectionDevice;
		notifyDataSetChanged();
	}
	
	/**
	 * For example, portrait with 3 devices adds 5 blank entries to reach 8. With 10 devices,
	 * missing is negative, so nothing is added. Orientation is read on each call, so a rotation
	 * only changes the padding on the next rebuild.
	 */
	private void initDevices( List< RemotelyDevice > devices ) {
		mDevices.clear();
		if ( devices != null && devices.size() > 0 ) {
			for ( RemotelyDevice device : devices ) {
				mDevices.add( device );
			}
		}

		// Pad the list with empty entries up to the visible row count.
		if ( Helper.orientationLandscape( context ) ) {
			int missing = mLandFilling - mDevices.size();
			for ( int i = 0; i < missing; i++ ) {
				mDevices.add( new RemotelyDevice() );
			}
		} else {
			int missing = mPortFilling - mDevices.size();
			for ( int i = 0; i < missing; i++ ) {
				mDevices.add( new RemotelyDevice() );
			}
		}
	}
	
	@Override
	public int getCount() {
		return mDevices.size();
	}

	@Override
	public Object getItem( int position ) {
		return mDevices.get( position );
	}

	@Override
	public long getItemId( int position ) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		ViewHolder holder = null;
		if ( convertView == null ) {
			convertView = View.inflate( context, R.layout.popup_devices_item_layout, null );
			holder = new ViewHolder();
			holder.popup_device_selected = (ImageView)convertView.findViewById( R.id.popup_device_selected );
			holder.popup_device_host = (TextView)convertView.findViewById( R.id.popup_device_host );

			ViewGroup.LayoutParams layout = convertView.getLayoutParams();
			if ( layout == null ) {
				layout = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0 );
			}
			// Height is set only when a row is first inflated, and recycled rows keep it. For
			// example, a viewHeight of 800 in portrait gives rows 100 pixels tall.
			if ( Helper.orientationLandscape( context ) )
				layout.height = (int)( viewHeight / ( mLandFilling * 1.0f ) );
			else
				layout.height = (int)( viewHeight / ( mPortFilling * 1.0f ) );
			convertView.setLayoutParams( layout );
			convertView.setTag( holder );
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RemotelyDevice device = mDevices.get( position );
		holder.popup_device_host.setText( device.host );
		
		// Find selected device.
		if ( mConnectionDevice != null && !TextUtils.isEmpty( device.host ) ) {
			// If current item has value for host and equal to selected connection device host.
			if ( mConnectionDevice.host.equals( device.host ) ) {
				// The mark appears only for a non-empty host equal to the connected device's host,
				// so blank padding rows never show it.
				holder.popup_device_selected.setVisibility( View.VISIBLE );
			} else {
				holder.popup_device_selected.setVisibility( View.GONE );
			}
		} else {
			holder.popup_device_selected.setVisibility( View.GONE );
		}
		
		return convertView;
	}

	/**
	 * Caches the two child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView popup_device_selected;
		public TextView popup_device_host;
	}
}

/*
 * Shows Bluetooth devices as one line of text each, preferring a name saved in SPEngine under the
 * device address.
 */
package com.quamevio.dair.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.quamevio.dair.R;
import com.quamevio.dair.data.SPEngine;

import java.util.List;

public class DeviceAdapter extends BaseAdapter<BluetoothDevice> {
	public DeviceAdapter(Context context, List<BluetoothDevice> list) {
		super(context, list, R.layout.adapter_textview);
	}

	@Override
	public void initView(ViewHolder holder) {
		holder.addView(R.id.tv_item);
	}

	@Override
	public void setViewValue(ViewHolder holder, int position) {
		// The label falls back in order: the saved name, then the device's own name, then the MAC
		// address, since getName may be null or empty.
		BluetoothDevice device = getItem(position);
		String address = device.getAddress();
		String savedName = SPEngine.getSPEngine().getValue(address);
		if (TextUtils.isEmpty(savedName)) {
			if (TextUtils.isEmpty(device.getName())) {
				holder.getTextView(R.id.tv_item).setText(address);
			} else {
				holder.getTextView(R.id.tv_item).setText(device.getName());
			}

		} else {
			holder.getTextView(R.id.tv_item).setText(savedName);
		}
	}

}

/*
 * Pairs a Bluetooth device with its signal strength; only the RSSI can change afterward, through
 * updateRssi, so one entry can be refreshed in place.
 */
package com.quamevio.dair.data;

import android.bluetooth.BluetoothDevice;

/**
 * 封装设备实体类
 */

public class BleDeviceInfo {
    private BluetoothDevice mBtDevice;
    private int mRssi;

    public BleDeviceInfo(BluetoothDevice btDevice, int rssi) {
        this.mBtDevice = btDevice;
        this.mRssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBtDevice;
    }

    public int getRssi() {
        return mRssi;
    }

    public void updateRssi(int rssi) {
        mRssi = rssi;
    }
}

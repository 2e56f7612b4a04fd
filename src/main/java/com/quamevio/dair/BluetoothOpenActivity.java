/*
 * Screen shown while Bluetooth is off: tapping the image either enables the adapter or, if it is
 * already on, opens ScanDeviceActivity and finishes. After enable() it waits for an EventBus
 * message carrying the new adapter state and moves on once that state is STATE_ON. A device
 * without Bluetooth gets a toast and the screen closes.
 */
package com.quamevio.dair;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quamevio.dair.data.Constants;
import com.quamevio.dair.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 如果蓝牙没有打开 提示去打开蓝牙
 */
public class BluetoothOpenActivity extends BaseActivity implements View.OnClickListener {

    ImageView iv_open_bluetooth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.appContext.registerBluetoothStateReceiver();
        // Registered after super.onCreate, so the hooks have already run before any EventBus
        // message can arrive; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView() {
		RxPermissions rxPermissions = new RxPermissions(this); // where this  is an  Activity or Fragment instance
		// The permission result is ignored; the layout is set whatever the answer.
		rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION)
				.subscribe(aBoolean -> {
				});
        setContentView(R.layout.activity_bluetooth_open);
        iv_open_bluetooth = $(R.id.iv_open_bluetooth);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindEvent() {
        iv_open_bluetooth.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Without a Bluetooth adapter nothing here can proceed, so the screen closes after the
        // toast.
        if (mBluetoothAdapter == null) {
            ToastUtil.showToastShort(this, R.string.error_bluetooth_not_supported);
            finish();
            return;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            // enable() only starts switching on; navigation happens later in onEventMainThread
            // once the state message arrives.
            mBluetoothAdapter.enable();
        } else {
            startActivity(new Intent(this, ScanDeviceActivity.class));
            finish();
        }
    }

    @Override
    public void onEventMainThread(HashMap<String, String> param) {

        if (param != null) {
            if (Constants.EVENT_BUS_FUN_BLUETOOTH_STATE_CHANGE.equals(param.get(Constants.EVENT_BUS_FUN_ID))) {
                String state = param.get(Constants.EVENT_BUS_DATA_BLUETOOTH_STATE);
                // The state arrives as text, so STATE_ON is compared in its decimal string form;
                // other states, such as turning on, are ignored.
                if (String.valueOf(BluetoothAdapter.STATE_ON).equals(state)) {
                    startActivity(new Intent(this, ScanDeviceActivity.class));
                    finish();
                }
            }
        }

    }

}

/*
 * Routes app startup after a one-second splash: without Bluetooth LE support it shows a message
 * and closes; otherwise a delayed message 1 reaches the handler, which checks for an adapter and
 * then opens the guide, the Bluetooth-enable screen or the device scan screen. The splash closes
 * itself on every path, and back presses do nothing, so the wait cannot be cut short.
 */
package com.quamevio.dair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.utils.ToastUtil;

public class SplashActivity extends BaseActivity {
    @Override
    protected void initView() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initData() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToastShort(SplashActivity.this,
                    R.string.ble_not_supported);
            finish();
        } else {
            // The what value 1 is the one onDestroy removes, so leaving during the 1000 ms wait
            // cancels the routing.
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen recreated during the delay sends its own message; this one's must not fire.
        handler.removeMessages(1);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                ToastUtil.showToastShort(SplashActivity.this,
                        R.string.error_bluetooth_not_supported);
                finish();
                return;
            }

            // The guide takes precedence over the Bluetooth state: with guideVersion 3 in the app
            // and 2 stored, the guide opens even when Bluetooth is off.
            if (MyApplication.appContext.guideVersion > SPEngine.getSPEngine().getGuideVersion()) {
                startActivity(new Intent(SplashActivity.this, GuideActivity.class));
            } else {
                if (!mBluetoothAdapter.isEnabled()){
                    startActivity(new Intent(SplashActivity.this, BluetoothOpenActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, ScanDeviceActivity.class));
                }
            }
            finish();
        }
    };

}

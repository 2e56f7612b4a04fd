/*
 * Holds process-wide state on a static instance that is set in onCreate: the connection flag, the
 * device address and name, an exit flag and the guide version. It forwards Bluetooth on/off
 * broadcasts to EventBus as string maps. exitApp shuts the app down in order: it finishes every
 * tracked activity, stops the Bluetooth service, then kills the process.
 */
package com.quamevio.dair;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;

import com.quamevio.dair.data.Constants;
import com.quamevio.dair.service.BluetoothLeService;

import org.xutils.x;

import java.util.HashMap;

import de.greenrobot.event.EventBus;

/**
 * 全局Application，保存连接状态并转发蓝牙开关事件
 */
public class MyApplication extends Application {

    public static MyApplication appContext;

    /**
     * 当前引导页版本，大于已保存的版本时显示引导页
     */
    public int guideVersion = 1;
    public boolean mConnected;
    public String mDeviceAddress;
    public String mDeviceName;
    public boolean exit;
    public boolean hasResetAromaMinute;

    private BroadcastReceiver mBluetoothStateReceiver;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that appContext can already be used during start-up,
        // for example by NetworkUtil.
        appContext = this;
        super.onCreate();
        x.Ext.init(this);
        registerBluetoothStateReceiver();
    }

    /**
     * 注册蓝牙开关状态广播，状态以十进制字符串通过EventBus发出；重复调用只注册一次
     */
    public void registerBluetoothStateReceiver() {
        // The non-null receiver field is the guard, so a second call cannot register a second
        // receiver.
        if (mBluetoothStateReceiver != null) {
            return;
        }
        mBluetoothStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HashMap<String, String> event = new HashMap<String, String>();
                event.put(Constants.EVENT_BUS_FUN_ID, Constants.EVENT_BUS_FUN_BLUETOOTH_STATE_CHANGE);
                // The state int is sent as decimal text, for example STATE_ON arrives as "12".
                // Subscribers must parse it back. A broadcast without the extra yields
                // BluetoothAdapter.ERROR.
                event.put(Constants.EVENT_BUS_DATA_BLUETOOTH_STATE,
                        String.valueOf(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
                EventBus.getDefault().post(event);
            }
        };
        registerReceiver(mBluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * 退出程序：关闭所有界面，停止蓝牙服务，结束进程
     */
    public void exitApp(int code) {
        // Set before anything is finished, so the flag is already true while the activities close.
        exit = true;
        ActivityTack.getInstanse().finishAll();
        stopService(new Intent(this, BluetoothLeService.class));
        // Ends the current process; nothing after this call runs.
        Process.killProcess(Process.myPid());
    }
}

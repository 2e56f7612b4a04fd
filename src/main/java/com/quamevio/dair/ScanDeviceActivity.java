/*
 * Scans for nearby air-freshener devices over Bluetooth LE and connects to the right one, or lets
 * the user pick one. A scan runs for a fixed period, and the handler's stop message then calls
 * scanLeDevice(false). That call inspects the shared device list and does one of three things: it
 * starts BluetoothLeService for a single or wanted device, opens DeviceSelectActivity, or shows
 * the error layout. GattUpdateReceiver then either moves on to MainActivity when data is read, or
 * falls back to the error state on disconnect. The mScanning flag and scanCount are shared by
 * scanLeDevice, updateState and the handler, and keep scans from overlapping.
 */
package com.quamevio.dair;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevio.dair.data.Constants;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索蓝牙界面
 */
public class ScanDeviceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 在主界面取消连接时会传一个状态值，代表要过来做什么
     */
    public static final String EXTRA_STATE = "state";
    public static final int STATE_SCAN = 1;
    public static final int STATE_DISCONNECT = 2;
    public static final int STATE_SCAN_ERROR = 3;
    private LinearLayout ll_container;
    private Button btn_scan, btn_help;
    private ProgressBar pb_scan;
    private ImageView iv_state;
    private TextView tv_state;
    private boolean mScanning;
    /**
     * Handler message ids: the scan stop timer and the connection timeout.
     */
    private final int MSG_STOP_SCAN = 1;
    private final int MSG_CONNECT_OUTTIME = 2;
    private Handler mHandler;
    /**
     * 10 000 ms, so each scan lasts 10 seconds before its results are judged.
     */
    private final static long SCAN_PERIOD = 10000;
    /**
     * 12 000 ms allowed between starting BluetoothLeService and receiving ACTION_DATA_READ or a
     * disconnect.
     */
    private final static long CONNECT_PERIOD = 12000;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Filled by both mLeScanCallback and mBTDiscoveryReceiver, and emptied at the start of each
     * scan; one entry per device, because BluetoothDevice equality is by address.
     */
    private ArrayList<BluetoothDevice> bluetoothDeviceList;
    /**
     * scanCount counts scans actually started, not failures; state mirrors the layout most
     * recently applied by updateState.
     */
    private int scanCount, state;
    /**
     * The launch state, kept apart from state because updateState overwrites state; only
     * STATE_DISCONNECT here enables the reconnect-by-wantAddress path.
     */
    private int initState;
    private boolean hasProcess_ACTION_DATA_READ;// 避免多次发送蓝牙连接成功广播导致多次跳转到mainact
    private BroadcastReceiver mGattUpdateReceiver;
    private String wantAddress;//如果是通知栏退出的话，这个就是想要连接的蓝牙地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an adapter the screen finishes, but the method still runs to the end, so both
        // receivers are skipped and onDestroy uses the same null test to skip unregistering them.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            finish();
            ToastUtil.showToastShort(this, R.string.error_bluetooth_not_supported);
        }

        if (mBluetoothAdapter != null) {
            // The GATT receiver reports the outcome of a connection started by this screen, and
            // the discovery receiver adds classic-discovery results to the same list the LE
            // callback fills.
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothLeService.ACTION_DATA_READ);
            filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
            mGattUpdateReceiver = new GattUpdateReceiver();
            registerReceiver(mGattUpdateReceiver, filter);

            //蓝牙搜索广播
            IntentFilter deviceFilter = new IntentFilter();
            deviceFilter.addAction(BluetoothDevice.ACTION_FOUND);
            registerReceiver(mBTDiscoveryReceiver, deviceFilter);
        }
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        RxPermissions rxPermissions = new RxPermissions(this);
        // 结果不做处理
        rxPermissions
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(granted -> granted.booleanValue());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_scan_device);
        ll_container = $(R.id.ll_container);
        btn_scan = $(R.id.btn_scan);
        btn_help = $(R.id.btn_help);
        pb_scan = $(R.id.pb_scan);
        tv_state = $(R.id.tv_state);
        iv_state = $(R.id.iv_state);
    }

    @Override
    protected void initData() {
        // Runs on the thread that creates it (the UI thread here), so both timers can touch views
        // and the scan state directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STOP_SCAN:
                        scanLeDevice(false);
                        break;
                    case MSG_CONNECT_OUTTIME:
                        // On timeout, a connection that has not come up is abandoned: the service
                        // is stopped and the chosen device dropped, so a late ACTION_DATA_READ is
                        // ignored by GattUpdateReceiver. The error layout follows.
                        if (msg.what == MSG_CONNECT_OUTTIME && !MyApplication.appContext.mConnected) {
                            LogUtil.writeDebug("连接超时1");
                            stopService(new Intent(ScanDeviceActivity.this, BluetoothLeService.class));
                            mBluetoothDevice = null;
                        }
                        updateState(STATE_SCAN_ERROR);
                }
            }
        };

        Intent intent = getIntent();
        state = intent.getIntExtra(EXTRA_STATE, STATE_SCAN);// 默认为扫描
        // Kept so that later rescans, which change state, still know whether this screen was
        // opened to reconnect to wantAddress.
        this.initState = state;
        wantAddress = intent.getStringExtra(Constants.EXTRA_ADDRESS);
        updateState(state);
    }

    @Override
    protected void bindEvent() {
        btn_scan.setOnClickListener(this);
        btn_help.setOnClickListener(this);
    }

    /**
     * 根据当前的蓝牙连接状态修改界面布局
     *
     * @param state 当前的蓝牙连接状态
     */
    private void updateState(int state) {
        // Applies the layout for one of the three states; STATE_SCAN also starts a scan, and
        // STATE_SCAN_ERROR also stops any scan still running.
        this.state = state;
        switch (state) {
            case STATE_SCAN:
                // The retry/help container is hidden while searching, and shown again by both the
                // disconnect and the error layout.
                ll_container.setVisibility(View.GONE);
                pb_scan.setVisibility(View.VISIBLE);
                iv_state.setVisibility(View.GONE);
                tv_state.setText(R.string.searching_air);
                scanLeDevice(true);
                break;
            case STATE_DISCONNECT:
                ll_container.setVisibility(View.VISIBLE);
                pb_scan.setVisibility(View.GONE);
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.icon_disconnect);
                tv_state.setText(R.string.air_disconnected);
                mScanning = false;
                break;
            case STATE_SCAN_ERROR:
                ll_container.setVisibility(View.VISIBLE);
                pb_scan.setVisibility(View.GONE);
                iv_state.setVisibility(View.VISIBLE);
                iv_state.setImageResource(R.drawable.icon_scan_error);
                tv_state.setText(R.string.no_device);
                // 扫描设备为3次时跳转到帮助界面
                if (scanCount == 3) {
                    Intent intent = new Intent(this, ScanHelpActivity.class);
                    startActivityForResult(intent, 1);
                }
                // A scan still running, e.g. a rescan when a disconnect arrives, is stopped here,
                // since scanLeDevice(false) does nothing after mScanning is cleared.
                if (mScanning) {
                    mHandler.removeMessages(MSG_STOP_SCAN);
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
                mScanning = false;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_help:
                Intent intent = new Intent(this, ScanHelpActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.btn_scan:
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                // Bluetooth state is read again at click time, because the user may have turned it
                // off since the screen opened; a scan starts only when the adapter is present and
                // enabled.
                final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    updateState(STATE_SCAN);
                } else {
                    ToastUtil.showToastShort(this, this.getResources().getString(R.string.plz_open_bluethhth));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops a running scan and its callback. The pending timers are then dropped so the
        // handler does not call back into this screen after it is destroyed.
        this.scanLeDevice(false);
        mHandler.removeMessages(MSG_STOP_SCAN);
        mHandler.removeMessages(MSG_CONNECT_OUTTIME);
        // Null when ACTION_DATA_READ already unregistered it, which avoids a second unregister.
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
            mGattUpdateReceiver = null;
        }
        if (mBluetoothAdapter != null) {
            unregisterReceiver(mBTDiscoveryReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.writeDebug("scanDevice resultCode:" + resultCode);
        // Any request code is handled: RESULT_OK from the help or picker screen starts a fresh
        // scan, unless a connection came up meanwhile or the screen is closing.
        if (!MyApplication.appContext.mConnected && !isFinishing()
                && Activity.RESULT_OK == resultCode) {
            updateState(ScanDeviceActivity.STATE_SCAN);
        }
    }

    /**
     * 扫描蓝牙设备
     *
     * @param enable 是否开始扫描
     */
    private synchronized void scanLeDevice(final boolean enable) {
        if (enable) {
            // A second start while scanning is ignored, so scanCount and the stop timer are not
            // doubled. A finishing screen, such as one without an adapter, starts none.
            if (mScanning || isFinishing()) {
                return;
            }
            scanCount++;
            // Results of the previous scan are dropped, so each decision below sees only devices
            // found in this 10-second window.
            if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
                bluetoothDeviceList.clear();
            }
            // The stop timer is queued before the scan starts, so every started scan is ended by
            // MSG_STOP_SCAN unless an earlier stop removes the timer.
            mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            Log.i("mLeScanCallback", "1");
        } else {
            if (!mScanning) {
                return;
            }
            // Cleared first, so a repeated stop returns at the guard above and the results are
            // judged only once per scan.
            mScanning = false;
            mHandler.removeMessages(MSG_STOP_SCAN);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            Log.i("mLeScanCallback", "2");
            if (isFinishing()) {// 此时已经弹到后面的activity
                return;
            }
            // Decision tree on the scan results. For example, with initState STATE_SCAN and 2
            // devices found, the picker opens; with 1 device, it connects; with none, the error
            // layout is shown.
            if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {

                /**
                 * 如果是通知栏退出的话，发的广播就是要连接的蓝牙中获取地址，看扫描到的列表中有没有这个地址的蓝牙。有的话，就直接连接
                 */
                LogUtil.writeDebug("wantAddress:" + wantAddress);
                // Reconnect mode: only a device whose address equals wantAddress is connected
                // automatically; wantedaddress stays null unless a match is found.
                if (initState == STATE_DISCONNECT && !TextUtils.isEmpty(wantAddress)) {
                    String wantedaddress = null;
                    for (BluetoothDevice bluetoothdevice : bluetoothDeviceList) {
                        if (wantAddress.equals(bluetoothdevice.getAddress())) {
                            wantedaddress = wantAddress;
                            mBluetoothDevice = bluetoothdevice;
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(wantedaddress)) {
                        // The wanted device was not seen, so the user chooses from what was found
                        // (request code 2), behind the error layout.
                        Intent intent = new Intent(this, DeviceSelectActivity.class);
                        intent.putExtra(Constants.EXTRA_DEVICE_LIST, bluetoothDeviceList);
                        startActivityForResult(intent, 2);
                        updateState(ScanDeviceActivity.STATE_SCAN_ERROR);
                    } else {
                        LogUtil.writeDebug("*****直接进行连接Name:" + mBluetoothDevice.getName() + ",Address:" + mBluetoothDevice.getAddress());
                        // Reset so that the first ACTION_DATA_READ of this new connection is acted
                        // on.
                        hasProcess_ACTION_DATA_READ = false;
                        // Unlike the single-device path below, this intent also passes the device
                        // name.
                        final Intent intent2 = new Intent(this, BluetoothLeService.class);

                        intent2.putExtra(Constants.EXTRA_ADDRESS, mBluetoothDevice.getAddress());
                        intent2.putExtra(Constants.EXTRA_NAME, mBluetoothDevice.getName());
                        startService(intent2);
                        // 蓝牙连接超时
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_OUTTIME, CONNECT_PERIOD);
                        return;
                    }
                    return;
                } else if (bluetoothDeviceList.size() == 1) {
                    // Exactly one match is taken as the intended device and connected without
                    // asking, under the same 12-second timeout.
                    mBluetoothDevice = bluetoothDeviceList.get(0);
                    LogUtil.writeDebug("####直接进行连接Name:" + mBluetoothDevice.getName() + ",Address:" + mBluetoothDevice.getAddress());
                    hasProcess_ACTION_DATA_READ = false;
                    final Intent intent = new Intent(this, BluetoothLeService.class);
                    intent.putExtra(Constants.EXTRA_ADDRESS, mBluetoothDevice.getAddress());
                    startService(intent);
                    // 蓝牙连接超时
                    mHandler.sendEmptyMessageDelayed(MSG_CONNECT_OUTTIME, CONNECT_PERIOD);
                } else {
                    // Several candidates: the picker opens under request code 2, and this screen
                    // keeps its searching layout with no scan running.
                    Intent intent = new Intent(this, DeviceSelectActivity.class);
                    intent.putExtra(Constants.EXTRA_DEVICE_LIST, bluetoothDeviceList);
                    startActivityForResult(intent, 2);
                }

            } else {
                // Nothing matched during the scan window, so the error layout is shown, and on the
                // third started scan the help screen opens too.
                updateState(ScanDeviceActivity.STATE_SCAN_ERROR);
            }
        }
    }


    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            String name = device.getName();
            Log.i("mLeScanCallback", "name---" + name);
            LogUtil.writeDebug("onLeScan getName:" + name + ",getAddress:" + device.getAddress());
            // A device is kept when it has no name (the name may not be known yet), or when its
            // lower-cased name starts with one of the product prefixes. So "DAir-01" matches,
            // while "Speaker" is skipped.
            if (TextUtils.isEmpty(name) || (name != null && (name.toLowerCase().startsWith("dplus") || name.toLowerCase().startsWith("dair") || name.toLowerCase().startsWith("d.air")))) {
                if (bluetoothDeviceList == null) {
                    bluetoothDeviceList = new ArrayList<>();
                }
                // Advertisements repeat during a scan; the contains check keeps one entry per
                // address.
                if (!bluetoothDeviceList.contains(device)) {
                    bluetoothDeviceList.add(device);
                }
            }
        }
    };

    /**
     * Listens to BluetoothLeService: the first data read after a connection moves the app to
     * MainActivity, and a disconnect returns this screen to the error layout.
     */
    class GattUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_DATA_READ.equals(action)) {
                LogUtil.writeDebug("BluetoothLeService.ACTION_DATA_READ.equals(action) mBluetoothDevice=" + mBluetoothDevice);
                // Ignored when already handled, or when no device was chosen here; for example,
                // after a timeout has cleared mBluetoothDevice.
                if (hasProcess_ACTION_DATA_READ || mBluetoothDevice == null) {
                    return;
                }
                hasProcess_ACTION_DATA_READ = true;
                // Unregistered before navigating, so further read broadcasts cannot start
                // MainActivity again.
                if (mGattUpdateReceiver != null) {
                    unregisterReceiver(mGattUpdateReceiver);
                    mGattUpdateReceiver = null;
                }
                // Every tracked screen is closed first, so MainActivity starts alone with the
                // connected device's name and address.
                ActivityTack.getInstanse().finishAll();
                Intent intent2 = new Intent(ScanDeviceActivity.this, MainActivity.class);
                intent2.putExtra(Constants.EXTRA_NAME, mBluetoothDevice.getName());
                intent2.putExtra(Constants.EXTRA_ADDRESS, mBluetoothDevice.getAddress());
                startActivity(intent2);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // A disconnect ends the attempt, so the timeout is cancelled to keep it from
                // showing the error layout a second time.
                mHandler.removeMessages(MSG_CONNECT_OUTTIME);
                updateState(ScanDeviceActivity.STATE_SCAN_ERROR);
            }
        }
    }


    @Override
    public void onEventMainThread(HashMap<String, String> event) {
        // The Bluetooth state travels as a string in a map event, so STATE_ON is compared in its
        // string form. Only a screen launched to reconnect to wantAddress rescans automatically
        // when Bluetooth comes back on.
        if (event != null && Constants.EVENT_BUS_FUN_BLUETOOTH_STATE_CHANGE.equals(event.get(Constants.EVENT_BUS_FUN_ID))) {
            String bluetooth_state = event.get(Constants.EVENT_BUS_DATA_BLUETOOTH_STATE);
            if (String.valueOf(BluetoothAdapter.STATE_ON).equals(bluetooth_state)) {
                if (initState == STATE_DISCONNECT && !TextUtils.isEmpty(wantAddress)) {//通知栏退出进入此页面，蓝牙需要重启。切换成on之后需要自动去搜索蓝牙连接
                    this.updateState(STATE_SCAN);
                }
            }
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long firstTime;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms exits the app. For example, presses at 0 ms and 1500 ms
        // exit, while a second press at 2500 ms shows the hint again and restarts the window.
        if ((currentTime - firstTime) > 2000) {
            ToastUtil.showToastShort(this, getResources().getString(R.string.click_next_exit));
            firstTime = currentTime;
        } else {
            MyApplication.appContext.exitApp(0);
        }
    }


    /**
     * Applies the same name filter as mLeScanCallback to devices found by classic discovery,
     * adding them to the same de-duplicated list.
     */
    private BroadcastReceiver mBTDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                String name = device.getName();
                Log.i("mLeScanCallback", "name1---" + name);
                LogUtil.writeDebug("onReceive getName:" + name + ",getAddress:" + device.getAddress());
                if (TextUtils.isEmpty(name) || (name != null && (name.toLowerCase().startsWith("dplus") || name.toLowerCase().startsWith("dair") || name.toLowerCase().startsWith("d.air")))) {
                    if (bluetoothDeviceList == null) {
                        bluetoothDeviceList = new ArrayList<>();
                    }
                    if (!bluetoothDeviceList.contains(device)) {
                        bluetoothDeviceList.add(device);
                    }
                }

            }
        }
    };
}

/*
 * Lists BLE devices, lets the user rescan, and connects to a tapped device through
 * BluetoothLeService. The list first shows devices passed in the intent. The refresh button runs a
 * 10 s scan whose callback collects matching devices into bluetoothDeviceList, and that list is
 * copied to the adapter when the scan stops. A tap starts the service with the device address and
 * name and arms a 12 s timeout on mHandler. GattUpdateReceiver then treats the first
 * ACTION_DATA_READ as success, closing all tracked activities and opening MainActivity, or handles
 * a disconnect by stopping the service; mConnecting, mScanning and hasProcess_ACTION_DATA_READ are
 * shared between the click handlers, the receiver, the handler and scanLeDevice.
 */
package com.quamevio.dair;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quamevio.dair.adapter.DeviceAdapter;
import com.quamevio.dair.data.Constants;
import com.quamevio.dair.service.BluetoothLeService;
import com.quamevio.dair.utils.LogUtil;
import com.quamevio.dair.utils.ToastUtil;
import com.quamevio.dair.view.TextTitleBar;

import java.util.ArrayList;

/**
 * 搜索同时展示扫描得到的设备
 */
public class DeviceSelectActivity extends BaseActivity {
    private final int MSG_CONNECT_OUTTIME = 1;
    private final int MSG_STOP_SCAN = 2;
    /**
     * Scan length in milliseconds; scanLeDevice posts MSG_STOP_SCAN this long after starting.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Connection timeout in milliseconds, after which MSG_CONNECT_OUTTIME stops the service unless
     * the application reports a connection.
     */
    private static final long CONNECT_PERIOD = 12000;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;
    /**
     * Guards scanLeDevice so starting twice or stopping twice is a no-op.
     */
    boolean mScanning;
    /**
     * True from a list tap until a timeout or disconnect; it only decides whether a disconnect
     * shows the failure toast.
     */
    boolean mConnecting;
    ListView listview;
    DeviceAdapter adapter;
    TextTitleBar titleBar;
    /**
     * Filled only by the scan callback; it starts null and is separate from the list read from the
     * intent in initData.
     */
    ArrayList<BluetoothDevice> bluetoothDeviceList = null;
    private BluetoothDevice mBluetoothDevice;
    ProgressBar pb_refresh;
    View view_head_divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run initView, initData and bindEvent, so those must not use
        // the receiver or mBluetoothAdapter, which are set only below.
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_READ);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        mGattUpdateReceiver = new GattUpdateReceiver();
        registerReceiver(mGattUpdateReceiver, intentFilter);
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGattUpdateReceiver != null) {
            unregisterReceiver(mGattUpdateReceiver);
            mGattUpdateReceiver = null;
        }

        if (!MyApplication.appContext.mConnected) {
            setResult(RESULT_OK);
        }
        // Stops a scan that is still running; because the activity is finishing, scanLeDevice
        // skips the list update and toast.
        scanLeDevice(false);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_device_select);
        listview = $(R.id.listview);
        titleBar = $(R.id.titlebar);
        pb_refresh = $(R.id.pb_refresh);
        view_head_divider = $(R.id.view_head_divider);
    }

    @Override
    protected void initData() {
        // A local variable: these intent devices only seed the adapter and are not merged into the
        // scan results field.
        ArrayList<BluetoothDevice> bluetoothDeviceList = (ArrayList<BluetoothDevice>) getIntent().getSerializableExtra(Constants.EXTRA_DEVICE_LIST);
        adapter = new DeviceAdapter(this, bluetoothDeviceList);

        // The divider shows only when at least one device is listed; a null or empty list hides
        // it.
        if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
            view_head_divider.setVisibility(View.VISIBLE);
        } else {
            view_head_divider.setVisibility(View.GONE);
        }
        listview.setAdapter(adapter);
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_CONNECT_OUTTIME) {
                    // Acts only if the application still has no connection, so a timeout arriving
                    // after success does nothing.
                    if (!MyApplication.appContext.mConnected) {
                        LogUtil.writeDebug("连接超时2");
                        stopService(new Intent(DeviceSelectActivity.this, BluetoothLeService.class));
                        ToastUtil.showToastShort(DeviceSelectActivity.this, getString(R.string.connect_timeout));
                        dismissProgressDialog();
                        mConnecting = false;
                    }
                } else if (MSG_STOP_SCAN == msg.what) {
                    // Fires SCAN_PERIOD after a scan start unless scanLeDevice(false) removed it
                    // earlier.
                    scanLeDevice(false);
                }
            }
        };
    }

    @Override
    protected void bindEvent() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgressDialog(getString(R.string.waitting));
                mConnecting = true;
                mBluetoothDevice = adapter.getItem(position);
                // Reset so the receiver accepts the first data-read broadcast for this new
                // attempt.
                hasProcess_ACTION_DATA_READ = false;
                final Intent gattServiceIntent = new Intent(DeviceSelectActivity.this, BluetoothLeService.class);
                gattServiceIntent.putExtra(Constants.EXTRA_ADDRESS, mBluetoothDevice.getAddress());
                gattServiceIntent.putExtra(Constants.EXTRA_NAME, mBluetoothDevice.getName());
                startService(gattServiceIntent);
                // Each tap posts its own timeout; a data read or disconnect removes all pending
                // ones at once.
                mHandler.sendEmptyMessageDelayed(MSG_CONNECT_OUTTIME, CONNECT_PERIOD);
            }
        });

        titleBar.setLeftLis(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                DeviceSelectActivity.this.finish();
            }
        });

        titleBar.setRightMoreImgAndLis(R.drawable.icon_refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                // Reads the adapter afresh so a radio switched off after creation is caught before
                // scanning.
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    scanLeDevice(true);
                } else {
                    ToastUtil.showToastShort(DeviceSelectActivity.this, getString(R.string.plz_open_bluethhth));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        this.finish();
    }

    class GattUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_DATA_READ.equals(action)) {
                // Only the first data read per attempt is handled; reads before any tap are also
                // dropped because mBluetoothDevice is still null.
                if (hasProcess_ACTION_DATA_READ || mBluetoothDevice == null) {
                    return;
                }
                hasProcess_ACTION_DATA_READ = true;

                if (mGattUpdateReceiver != null) {
                    // Unregistered at once so no further broadcasts reach this screen; the field
                    // is nulled so onDestroy does not unregister it a second time, which would
                    // throw IllegalArgumentException.
                    unregisterReceiver(mGattUpdateReceiver);
                    mGattUpdateReceiver = null;
                }

                mHandler.removeMessages(MSG_CONNECT_OUTTIME);
                dismissProgressDialog();
                // Closes every activity tracked by ActivityTack, then opens MainActivity with the
                // selected device's name and address.
                ActivityTack.getInstanse().finishAll();

                Intent intent1 = new Intent(DeviceSelectActivity.this, MainActivity.class);
                intent1.putExtra(Constants.EXTRA_NAME, mBluetoothDevice.getName());
                intent1.putExtra(Constants.EXTRA_ADDRESS, mBluetoothDevice.getAddress());
                startActivity(intent1);

            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The toast appears only for an attempt in progress; the cleanup below runs for
                // any disconnect.
                if (mConnecting) {
                    ToastUtil.showToastShort(DeviceSelectActivity.this, getString(R.string.connect_fail));
                }
                mHandler.removeMessages(MSG_CONNECT_OUTTIME);
                stopService(new Intent(DeviceSelectActivity.this, BluetoothLeService.class));
                dismissProgressDialog();
                mConnecting = false;
            }
        }
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            if (mScanning) {
                return;
            }
            // Results from the previous scan are cleared so each refresh lists only devices seen
            // in this run.
            if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
                bluetoothDeviceList.clear();
            }

            mHandler.sendEmptyMessageDelayed(MSG_STOP_SCAN, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
            pb_refresh.setVisibility(View.VISIBLE);
        } else {
            if (!mScanning) {
                return;
            }
            mScanning = false;
            pb_refresh.setVisibility(View.GONE);
            // Removes the pending stop message in case the scan ends early, for example from
            // onDestroy.
            mHandler.removeMessages(MSG_STOP_SCAN);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

            // During destroy the list and toast are skipped; the scan has still been stopped
            // above.
            if (isFinishing()) {
                return;
            }
            if (bluetoothDeviceList != null && bluetoothDeviceList.size() > 0) {
                view_head_divider.setVisibility(View.VISIBLE);
                // Passes a copy, so devices that a later scan adds to bluetoothDeviceList do not
                // reach the adapter until that scan stops.
                adapter.setList(new ArrayList<BluetoothDevice>(bluetoothDeviceList));
            } else {
                view_head_divider.setVisibility(View.GONE);
                adapter.setList(null);
            }

            // Shown whenever a scan ends while the screen is open, including the timed stop after
            // 10 s.
            ToastUtil.showToastLong(DeviceSelectActivity.this, getString(R.string.refresh_success));
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    String deviceName = bluetoothDevice.getName();
                    LogUtil.writeDebug("onLeScan getName:" + deviceName + ",getAddress:" + bluetoothDevice.getAddress());
                    // Accepts a device with a null or empty name, or a name starting
                    // case-insensitively with dplus, dair or d.air; for example "DAIR-01"
                    // lowercases to "dair-01" and is kept, while "Phone" is skipped.
                    if (TextUtils.isEmpty(deviceName) || (deviceName != null && (deviceName.toLowerCase().startsWith("dplus") || deviceName.toLowerCase().startsWith("dair") || deviceName.toLowerCase().startsWith("d.air")))) {
                        if (bluetoothDeviceList == null) {
                            bluetoothDeviceList = new ArrayList<>();
                        }
                        // Repeated advertisements of one device are dropped because
                        // BluetoothDevice equality compares addresses.
                        if (!bluetoothDeviceList.contains(bluetoothDevice)) {
                            bluetoothDeviceList.add(bluetoothDevice);
                        }
                    }
                }
            };

    private boolean hasProcess_ACTION_DATA_READ;
    private BroadcastReceiver mGattUpdateReceiver;
}

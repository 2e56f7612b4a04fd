/*
 * Runs as an Android service that holds one GATT connection to a BLE device, sends reads, writes
 * and notification setup over it, and reports results as broadcast Intents. Clients either start
 * it with an address extra, which initializes the adapter and connects, or bind to it and call the
 * public methods; a static reference also exposes the live instance. After a connection, the
 * callback starts service discovery, finds the data service and its command characteristic, reads
 * the state characteristic into the shared AromaLampData singleton, and then reads the firmware
 * version while none is stored. One busy flag serializes GATT operations: each request sets it and
 * schedules a 1000 ms reset, while each broadcast or descriptor callback clears it and cancels
 * that reset, and waitIdle polls it.
 */
package com.quamevio.dair.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quamevio.dair.MyApplication;
import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.BleDevUUID;
import com.quamevio.dair.data.Constants;
import com.quamevio.dair.data.GattInfo;
import com.quamevio.dair.utils.LogUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {
    static final String TAG = "BluetoothLeService";
    private static final int RESET_BUSY = 1000;
    /**
     * Actions of the broadcasts this service sends; the two connection actions carry the device
     * address and status, and the three data actions carry the UUID, value and status extras
     * below.
     */
    public final static String ACTION_GATT_CONNECTED = "com.quamevio.aromalamp.ble.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.quamevio.aromalamp.ble.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.quamevio.aromalamp.ble.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_READ = "com.quamevio.aromalamp.ble.ACTION_DATA_READ";
    public final static String ACTION_DATA_WRITE = "com.quamevio.aromalamp.ble.ACTION_DATA_WRITE";
    public final static String ACTION_DATA_NOTIFY = "com.quamevio.aromalamp.ble.ACTION_DATA_NOTIFY";
    /**
     * Extra keys for the characteristic-based broadcasts: UUID as a string, the raw value bytes,
     * and the GATT status int.
     */
    public final static String EXTRA_UUID = "com.quamevio.aromalamp.ble.EXTRA_UUID";
    public final static String EXTRA_DATA = "com.quamevio.aromalamp.ble.EXTRA_DATA";
    public final static String EXTRA_STATUS = "com.quamevio.aromalamp.ble.EXTRA_STATUS";
    /* BLE constants */
    private static final int GATT_TIMEOUT = 200; // milliseconds
    /**
     * What the busy-reset message is: every request that sets mBusy posts it delayed by 1000 ms,
     * and every completion path removes it before it fires.
     */
    private final static int MSG_BUSY = 1;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance and getBtGatt see this object only
     * while the service is alive.
     */
    private static BluetoothLeService mThis = null;
    // bluetooth objects
    BluetoothGattService mInfoService;
    /**
     * Command characteristic used by sendAppCMD; it is found by checkDataService and reset to null
     * on disconnect or close, so commands are dropped until discovery runs again.
     */
    BluetoothGattCharacteristic mCmdChar = null;
    /**
     * Non-null only after discovery found the data service; readCharacteristic() does nothing
     * while it is null.
     */
    BluetoothGattService mDataService = null;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBtAdapter = null;
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Volatile because GATT callbacks and the delayed handler clear it while waitIdle polls it on
     * the calling thread.
     */
    private volatile boolean mBusy = false;
    private BluetoothGattService mOadService = null;
    private BluetoothGattService mConnControlService = null;
    /**
     * Cached result of getSupportedGattServices, set to null when a new discovery starts and
     * rebuilt by checkServices.
     */
    private List<BluetoothGattService> mServiceList = null;
    /**
     * Once true, initialize() returns at once without fetching the adapter again.
     */
    private boolean mInitializeSuccess;
    private String mBluetoothDeviceAddress;
    /**
     * Created during field initialization, so the delayed busy reset runs on the looper of the
     * thread that creates the service.
     */
    private Handler mHandler = new Handler() {
        // Busy timeout expired: release the busy flag
        @Override
        public void handleMessage(Message msg) {
            mBusy = false;
        }
    };
    /**
     * GATT callbacks for the connection made in connect(); each path ends in a broadcast or
     * descriptor handler that clears the busy flag.
     */
    private BluetoothGattCallback mGattCallbacks = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            LogUtil.writeDebug("mBluetoothGatt:" + mBluetoothGatt + ",status:" + status + ",newState:" + newState);
            // A callback that arrives after close() has nulled the field is ignored, so a late
            // event cannot rebuild state for a closed connection.
            if (mBluetoothGatt == null) {
                LogUtil.writeDebug("mBluetoothGatt not created!");
                return;
            }
            BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();
            LogUtil.writeDebug("onConnectionStateChange (" + address + ") "
                    + newState + " status: " + status);

            try {
                // STATE_CONNECTED starts discovery before announcing the connection; the broadcast
                // then clears the busy flag.
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        LogUtil.writeDebug("蓝牙连上了");
                        // 连接成功后启动服务发现
                        discoverServices();
                        broadcastUpdate(ACTION_GATT_CONNECTED, address,
                                status);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // The application-wide flag set in checkDataService is cleared here, so
                        // the app counts as connected only between finding the data service and
                        // this disconnect.
                        MyApplication.appContext.mConnected = false;
                        LogUtil.writeDebug("蓝牙断开了");
                        // 本次连接断开
                        gatt.close();
                        // Nulling these makes checkGatt fail and sendAppCMD and readCharacteristic
                        // do nothing until a new connection finds the services again.
                        mBluetoothGatt = null;

                        mCmdChar = null;
                        mDataService = null;

                        broadcastUpdate(ACTION_GATT_DISCONNECTED, address,
                                status);
                        break;
                    default:
                        LogUtil.writeDebug("New state not processed: " + newState);
                        break;
                }
            } catch (NullPointerException e) {
                // Any NullPointerException thrown inside the switch, for example from the
                // application context, is only printed, so the callback thread keeps running.
                e.printStackTrace();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            LogUtil.writeDebug("onServicesDiscovered:" + status);
            // Services are checked only on success, but the discovery broadcast goes out either
            // way with the status, so listeners must check EXTRA_STATUS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                checkServices();
            }
            // Sent after checkServices, so it also clears the busy flag set by the state read that
            // checkDataService may have issued.
            broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            UUID uuid = characteristic.getUuid();
            LogUtil.writeDebug("onCharacteristicRead status:" + status + ",characteristic:" + uuid + "data:" + Arrays.toString(characteristic.getValue()));
            // Only two characteristics are parsed, and only on success; other reads, and failed
            // ones, fall through to the firmware check without a broadcast.
            if (BleDevUUID.UUID_AROMA_STATE.equals(uuid) && status == BluetoothGatt.GATT_SUCCESS) {
                byte[] rcvd = characteristic.getValue();
                AromaLampData data = AromaLampData.getInstance();
                // Widens each signed byte to an unsigned value, so byte -1 (0xFF) becomes 255 and
                // 0x7F stays 127.
                short[] dataShort = new short[rcvd.length];
                for (int i = 0; i < rcvd.length; i++) {
                    dataShort[i] = (short) (rcvd[i] & 0xFF);
                }
                // 解析读取结果
                data.updateRcvData(dataShort);
                LogUtil.writeDebug("水状态:：" + data.getHaveWater() + ",电池电量:" + data.getBatteryLevel() + ",正在充电:" + data.getBatteryCharge());
                // Broadcasting here also clears mBusy, which lets the firmware request below pass
                // checkGatt.
                broadcastUpdate(ACTION_DATA_READ, characteristic, status);
            } else if (BleDevUUID.UUID_INFO_FW.equals(uuid) && status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.writeDebug("解析版本");
                // No broadcast is sent for the firmware read, so the busy flag stays set until the
                // 1000 ms reset or the next broadcast clears it.
                decodeFWValue(characteristic.getValue());
            }

            // 读取版本号
            if (TextUtils.isEmpty(AromaLampData.getInstance().getFwversion())) {
                // Runs after every read callback while no firmware version is stored, so the first
                // state read chains a firmware read without any caller asking for it.
                LogUtil.writeDebug("读取版本");
                requestFirmwareInfo();
            }

        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions of all kinds, success or failure, are reported through one action
            // with the status extra, which also ends the busy period.
            broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor reads and writes send no broadcast, so they clear the busy flag and
            // cancel its reset themselves.
            mBusy = false;
            mHandler.removeMessages(MSG_BUSY);
            LogUtil.writeDebug("onDescriptorRead");
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Ends the busy period that setCharacteristicNotification began with its descriptor
            // write.
            mBusy = false;
            mHandler.removeMessages(MSG_BUSY);
            LogUtil.writeDebug("onDescriptorWrite");
        }

    };

    public String getBluetoothDeviceAddress() {
        return mBluetoothDeviceAddress;
    }


    /**
     * Reads the firmware characteristic of the info service; the result arrives in
     * onCharacteristicRead and goes through decodeFWValue.
     */
    private void requestFirmwareInfo() {
        if (mInfoService == null) {
            // The info service is looked up once and then kept; close() does not clear it, so
            // later calls reuse the stored object.
            mInfoService = mBluetoothGatt.getService(BleDevUUID.UUID_INFO_SERV);
        }

        BluetoothGattCharacteristic chFw = mInfoService
                .getCharacteristic(BleDevUUID.UUID_INFO_FW);
        if (chFw != null) {
            // Blocks the calling thread for up to about 190 ms while the read is pending.
            readCharacteristic(chFw);
            waitIdle(GATT_TIMEOUT);
        }
    }

    /**
     * 解析版本
     *
     * @param fw
     */
    public void decodeFWValue(byte[] fw) {
        // Drops the last byte and turns each remaining byte into a char, e.g. bytes '1','.','0',0
        // give "1.0"; an empty array makes the size -1 and throws NegativeArraySizeException.
        char[] value = new char[fw.length - 1];
        for (int i = 0; i < fw.length - 1; i++) {
            // A plain cast sign-extends, so a byte above 0x7F becomes a char near 0xFFFF rather
            // than its unsigned value.
            value[i] = (char) fw[i];
        }
        String FWVersion = String.valueOf(value);
        LogUtil.writeDebug("版本为:" + FWVersion);
        AromaLampData.getInstance().setFwversion(FWVersion);
    }

    /**
     * Broadcast for connection and discovery events, keyed by device address rather than
     * characteristic.
     */
    private void broadcastUpdate(final String action, String address, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(Constants.EXTRA_ADDRESS, address);
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
        // Every broadcast also marks the GATT idle and cancels the pending reset, so completion
        // callbacks need no separate busy handling.
        mBusy = false;
        mHandler.removeMessages(MSG_BUSY);
    }

    /**
     * Broadcast for characteristic events; the value array is copied into the Intent as it stands
     * at send time.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic, int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(EXTRA_STATUS, status);
        sendBroadcast(intent);
        mBusy = false;
        mHandler.removeMessages(MSG_BUSY);
    }

    /*
     * @return true if the adapter and GATT connection exist and no operation is pending
     */
    public boolean checkGatt() {
        // The checks run in order: no adapter, no connection, then an operation still pending; any
        // of them blocks a new request.
        if (mBtAdapter == null) {

            return false;
        }
        if (mBluetoothGatt == null) {

            return false;
        }
        if (mBusy) {

            return false;
        }
        return true;
    }

    public IBinder onBind(Intent intent) {
        // Binders get the same LocalBinder instance, which hands back this service object
        // directly.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The connection is closed when the last client unbinds, even if the service was also
        // started with an address.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // Fetching the manager and adapter is skipped after the first success; a failure leaves
        // the flag false, so the next call tries again.
        if (mInitializeSuccess) {
            LogUtil.writeDebug("已经初始化了");
            return true;
        }
        LogUtil.writeDebug("initialize");
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.writeDebug("Unable to initialize BluetoothManager.");
                mInitializeSuccess = false;
                return false;
            }
        }

        // The adapter is fetched again on each attempt, even when the manager was already cached.
        mBtAdapter = mBluetoothManager.getAdapter();
        if (mBtAdapter == null) {
            LogUtil.writeDebug("Unable to obtain a BluetoothAdapter.");
            mInitializeSuccess = false;
            return false;
        }

        // Only reached once both the manager and the adapter are non-null.
        mInitializeSuccess = true;
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null Intent means the system restarted the sticky service without the original start
        // request, so there is no address and the service stops itself.
        if (intent != null) {
            final String address = intent.getStringExtra(Constants.EXTRA_ADDRESS);
            LogUtil.writeDebug("Received start id " + startId + ",mBluetoothDeviceAddress:" + mBluetoothDeviceAddress);
            // An empty or missing address leaves any current connection untouched.
            if (!TextUtils.isEmpty(address)) {
                // connect
                mBluetoothDeviceAddress = address;
                initialize();
                connect(mBluetoothDeviceAddress);
            }
        } else {
            // Stops the service when there is no Intent to act on.
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after it is killed; that restart
        // delivers a null Intent, handled above.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        LogUtil.writeDebug("BluetoothLeService onCreate() called");
        super.onCreate();
        // Publishes the instance before any client can call getInstance.
        mThis = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.writeDebug("onDestroy() called");
        // Disconnect first, then close, so the GATT handle is released even if disconnect took its
        // early returns.
        disconnect(mBluetoothDeviceAddress);
        close();
        mThis = null;
    }

    /**
     * Reads the state characteristic of the data service; the parsed result lands in AromaLampData
     * and is broadcast as ACTION_DATA_READ.
     */
    public void readCharacteristic() {
        if (mDataService != null) {
            // getCharacteristic returns null if the service lacks that UUID, and that null is
            // passed on to the read.
            BluetoothGattCharacteristic cRxData = mDataService
                    .getCharacteristic(BleDevUUID.UUID_AROMA_STATE);
            readCharacteristic(cRxData);
            waitIdle(GATT_TIMEOUT);
        }

    }


    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Returns without reading when there is no connection or another operation is pending; the
        // caller gets no signal that nothing was sent.
        if (mBluetoothGatt == null) {
            return;
        }
        // checkGatt also rejects a busy GATT, so only one read or write is outstanding at a time.
        if (!checkGatt()) {
            return;
        }
        mBusy = true;
        // Safety reset: if no callback arrives within 1000 ms the handler clears mBusy so later
        // requests are not blocked forever.
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        LogUtil.writeDebug("readCharacteristic:" + characteristic + ",mBluetoothGatt:" + mBluetoothGatt);
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /*
     * Writes a single byte to the given characteristic.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic ch,
                                       byte value) {
        // Returns false without writing when checkGatt fails, including while a previous operation
        // is pending.
        if (!checkGatt()) {
            return false;
        }
        // The value is wrapped in a one-element array, e.g. 0x05 becomes {0x05}.
        byte[] b = new byte[1];
        b[0] = value;
        ch.setValue(b);

        mBusy = true;
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        // The result only says whether the write was queued; the outcome comes later as
        // ACTION_DATA_WRITE.
        return mBluetoothGatt.writeCharacteristic(ch);
    }

    /**
     * Sends a raw command through the command characteristic and then waits up to about 190 ms for
     * the write callback to clear the busy flag.
     */
    public void sendAppCMD(byte[] bytes) {
        // Before discovery finds the data service, or after a disconnect, the command is silently
        // skipped.
        if (mCmdChar != null) {
            writeCharacteristic(mCmdChar, bytes);
            waitIdle(GATT_TIMEOUT);
        }
    }

    /**
     * Multi-byte write used by sendAppCMD.
     */
    private boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic, byte[] data) {
        if (mBluetoothGatt == null) {
            return false;
        }
        // Unlike the other variants, a busy GATT does not stop this write: it waits up to about
        // 190 ms and then writes whether or not the flag cleared.
        if (!checkGatt()) {
            waitIdle(GATT_TIMEOUT);
        }

        // The value is stored on the characteristic object first, because the write sends whatever
        // value the characteristic holds.
        characteristic.setValue(data);
        mBusy = true;
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /*
     * Writes a boolean as a single byte (1 or 0) to the given characteristic.
     */
    private boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic, boolean b) {
        // Boolean variant: no connection or a pending operation returns false without changing the
        // value.
        if (mBluetoothGatt == null) {
            return false;
        }
        if (!checkGatt()) {
            return false;
        }

        byte[] data = new byte[1];
        // true is sent as 0x01 and false as 0x00.
        data[0] = (byte) (b ? 0x01 : 0x00);
        characteristic.setValue(data);
        mBusy = true;
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /*
     * Writes the characteristic's current value to the device.
     */
    public boolean writeCharacteristic(
            BluetoothGattCharacteristic characteristic) {
        // Sends the value already set on the characteristic by the caller; nothing is changed
        // here.
        if (mBluetoothGatt == null) {
            return false;
        }
        if (!checkGatt()) {
            return false;
        }
        mBusy = true;
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Retrieves the number of GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code integer} number of supported services.
     */
    public int getNumServices() {
        // Counts the services the stack holds for this connection; 0 either means no connection or
        // discovery has not filled the list yet.
        if (mBluetoothGatt == null)
            return 0;
        LogUtil.writeDebug("getNumServices:" + mBluetoothGatt.getServices().size());
        return mBluetoothGatt.getServices().size();
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null only when there is no connection; otherwise the stack's list, which may be empty
        // before discovery.
        if (mBluetoothGatt == null)
            return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Two steps: enable local delivery to onCharacteristicChanged, then write the client
     * configuration descriptor so the device starts or stops sending; onDescriptorWrite clears the
     * busy flag.
     */
    public boolean setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (!checkGatt()) {
            return false;
        }

        // Enable local notifications
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic,
                enabled)) {
            // If local enabling fails, the descriptor is never written and the device state is
            // unchanged.
            LogUtil.writeDebug("setCharacteristicNotification failed");
            return false;
        }

        // Write Notification value to the device
        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without the configuration descriptor returns false after local
        // notification was already switched.
        if (clientConfig == null)
            return false;

        // The descriptor gets the standard two-byte value for enable or disable before the write.
        if (enabled) {
            LogUtil.writeDebug("enable notification");
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            LogUtil.writeDebug("disable notification");
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        // The busy reset is scheduled here, just before the flag is set, so a lost descriptor
        // callback still frees the GATT after 1000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_BUSY, 1000);
        mBusy = true;
        // Returns whether the descriptor write was queued; completion is only seen through
        // onDescriptorWrite.
        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    /**
     * Queries whether a characteristic is currently notifying
     *
     * @param characteristic GATT client characteristic
     * @return true if notifying
     */
    public boolean isNotificationEnabled(
            BluetoothGattCharacteristic characteristic) {
        // Also returns false while any operation is pending, because it goes through checkGatt.
        if (!checkGatt()) {
            return false;
        }
        BluetoothGattDescriptor clientConfig = characteristic
                .getDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG);
        if (clientConfig == null) {
            return false;
        }
        // Compares the descriptor's locally held value with the enable value; no read is sent to
        // the device.
        return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        // Needs initialize() to have set the adapter; without it, or with a null address, nothing
        // is attempted.
        if (mBtAdapter == null || address == null) {
            LogUtil.writeDebug("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Asks the manager for the device's GATT connection state, so a connection that is up or
        // still forming is not opened twice.
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        final int connState = mBluetoothManager.getConnectionState(device,
                BluetoothGatt.GATT);
        // Only a fully disconnected device proceeds; connecting or disconnecting states return
        // false.
        if (connState != BluetoothGatt.STATE_DISCONNECTED) {
            LogUtil.writeDebug("Attempt to connect in state: " + connState);
            return false;
        }

        // Previously connected device. Try to reconnect.
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            // Same address with a handle still open: reconnect that handle instead of creating a
            // second one with connectGatt.
            LogUtil.writeDebug("Re-use GATT connection");
            if (mBluetoothGatt.connect()) {
                return true;
            } else {
                LogUtil.writeDebug("GATT re-connect failed.");
                return false;
            }
        }
        if (device == null) {
            LogUtil.writeDebug("Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the
        // autoConnect
        // parameter to false.
        LogUtil.writeDebug("Create a new GATT connection.");
        // The result comes back through mGattCallbacks; the address is stored so a later connect
        // to the same device can reuse this handle.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallbacks);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect(String address) {
        // Without initialize() there is no adapter, so the call returns before looking up the
        // device.
        if (mBtAdapter == null) {
            LogUtil.writeDebug("disconnect: BluetoothAdapter not initialized");
            return;
        }
        // The address must be a valid Bluetooth address, because getRemoteDevice throws
        // IllegalArgumentException otherwise.
        BluetoothDevice device = mBtAdapter.getRemoteDevice(address);
        final int connState = mBluetoothManager.getConnectionState(device,
                BluetoothGatt.GATT);
        // With no open handle, nothing is disconnected whatever the manager reports.
        if (mBluetoothGatt != null) {
            LogUtil.writeDebug("disconnect");
            if (connState != BluetoothGatt.STATE_DISCONNECTED) {
                mBluetoothGatt.disconnect();
                // Closed, which clears the field, right after the request, so the matching
                // disconnect callback is dropped at the null check.
                close();
            } else {
                LogUtil.writeDebug("Attempt to disconnect in state: " + connState);
            }
        }
    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released properly.
     */
    public void close() {
        // Releases the handle and the objects found through it; mOadService, mConnControlService
        // and mInfoService are kept.
        if (mBluetoothGatt != null) {
            LogUtil.writeDebug("close");
            mBluetoothGatt.close();
            mBluetoothGatt = null;

            // Cleared with the handle, so sendAppCMD and readCharacteristic stop at once.
            mCmdChar = null;
            mDataService = null;

        }
    }

    /**
     * Counts every GATT device the system reports as connected, not only this service's device; 0
     * while this service holds no handle.
     */
    public int numConnectedDevices() {
        return (mBluetoothGatt != null ? mBluetoothManager.getConnectedDevices(
                BluetoothGatt.GATT).size() : 0);
    }

    /**
     * Uses the static instance, so calling it while the service is not created throws a
     * NullPointerException.
     */
    public static BluetoothGatt getBtGatt() {
        // Returns the handle held at call time, which becomes null after close or disconnect.
        return mThis.mBluetoothGatt;
    }

    public BluetoothManager getBtManager() {
        return mBluetoothManager;
    }

    public boolean isInitializeSuccess() {
        return mInitializeSuccess;
    }

    /**
     * Null until onCreate and again after onDestroy.
     */
    public static BluetoothLeService getInstance() {
        return mThis;
    }

    /**
     * Wait until not busy, or the specified number of milliseconds expire.
     *
     * @param timeoutInMs Number of milliseconds to wait
     * @return True if idle before the timeout expired
     */
    public boolean waitIdle(int timeoutInMs) {
        // polled in 10 ms steps
        timeoutInMs /= 10;
        // Polls in 10 ms steps after dividing the timeout by 10: 200 gives 20, so at most 19
        // sleeps of about 190 ms; anything under 20 ms gives no loop and returns false.
        while (--timeoutInMs > 0) {
            if (mBusy) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        // true when the loop broke early because the flag cleared; false when the steps ran out,
        // where the count has reached 0.
        return timeoutInMs > 0;
    }

    /**
     * Runs a full discovery only when the stack has no services for this connection; otherwise it
     * reuses the cached list.
     */
    void discoverServices() {
        if (mBluetoothGatt != null) {
            // A reconnect on the same handle can keep its services, so rediscovery is skipped and
            // the cached list is checked directly.
            if (getNumServices() == 0) {
                if (mBluetoothGatt.discoverServices()) {
                    // The stale list is dropped only when discovery started; onServicesDiscovered
                    // rebuilds it via checkServices.
                    mServiceList = null;
                }
            } else {
                checkServices();
            }
        }
    }

    /**
     * Fills mServiceList and looks up the OAD, connection-control and data services; the data
     * lookup also starts the first state read.
     */
    private void checkServices() {
        {
            try {
                // Any exception is swallowed and leaves mServiceList unchanged for the null check
                // below.
                mServiceList = getSupportedGattServices();
            } catch (Exception e) {
            }
            LogUtil.writeDebug("checkServices mServiceList:" + mServiceList);
            // The else branch is only reached without a connection or after an exception; then
            // discoverServices does nothing, so this does not recurse.
            if (mServiceList != null) {
                checkOad();
                checkDataService();

            } else {
                discoverServices();
            }
        }
    }

    /**
     * Scans for the data service and stops at the first match; if none matches, mDataService stays
     * null and no read happens.
     */
    private void checkDataService() {
        mDataService = null;
        if (mServiceList != null) {
            // The loop condition ends the scan as soon as mDataService is set.
            for (int i = 0; i < mServiceList.size()
                    && mDataService == null; i++) {
                BluetoothGattService srv = mServiceList.get(i);
                if (srv.getUuid().equals(BleDevUUID.UUID_AROMA_SERV)) {
                    mDataService = srv;

                    mCmdChar = srv
                            .getCharacteristic(BleDevUUID.UUID_AROMA_CMD);

                    // Marks the app as connected only once the data service exists, not on the
                    // bare link event.
                    MyApplication.appContext.mConnected = true;

                    LogUtil.writeDebug("服务去读数据");
                    // Starts the state read, whose callback then chains the firmware read.
                    readCharacteristic();
                }
            }
        } else {
            Log.e(TAG, "mServiceList==null");
        }

    }

    /**
     * Resets both service fields, then scans the list for the OAD and connection-control services.
     */
    private void checkOad() {
        mOadService = null;
        mConnControlService = null;
        Log.d("BleDemoActivity", "checkOad ");
        if (mServiceList != null) {
            // Stops early once both services are found; if either is missing the whole list is
            // scanned and that field stays null.
            for (int i = 0; i < mServiceList.size()
                    && (mOadService == null || mConnControlService == null); i++) {
                BluetoothGattService srv = mServiceList.get(i);
                if (srv.getUuid().equals(BleDevUUID.OAD_SERVICE_UUID)) {
                    mOadService = srv;
                }

                if (srv.getUuid().equals(BleDevUUID.CC_SERVICE_UUID)) {
                    mConnControlService = srv;
                }
            }
        } else {
            Log.e("BleDemoActivity", "mServiceList==null");
        }
        Log.d("BleDemoActivity", "checkOad end");
    }

    public BluetoothGattService getOadService() {
        return mOadService;
    }

    public BluetoothGattService getConnControlService() {
        return mConnControlService;
    }

    /**
     * Binder handed to bound clients; getService returns the service object itself for direct
     * method calls.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * One instance created with the service and returned by each onBind.
     */
    private final IBinder binder = new LocalBinder();
}

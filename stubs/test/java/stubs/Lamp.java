/*
 * Stand-in for the aroma lamp, a Bluetooth LE device that is not rebuilt here. It lives on
 * Robolectric's Bluetooth shadows (test side only): while switched on it advertises to every LE scan
 * callback registered with the adapter; on connectGatt it offers the services BleDevUUID names and
 * connects; it keeps the state AromaLampData decodes, applies the 6-byte commands the app writes,
 * runs the aroma countdown on the clock the run advances, and takes OAD firmware updates.
 *
 * Writes reach the lamp when the app sets the value of one of its characteristics, which the app
 * does right before each write. A firmware image is laid out as the app reads it: a 16-byte header
 * (version at bytes 4-5, length in 4-byte words at bytes 6-7, little-endian) followed by the
 * image; this stand-in takes the new firmware revision from the 7 ASCII bytes after the header.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.quamevio.dair.data.BleDevUUID;
import com.quamevio.dair.data.GattInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.UUID;

public class Lamp {
    static final UUID OAD_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    static final UUID OAD_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
    static final UUID CC_PARAMS = UUID.fromString("0000ccc1-0000-1000-8000-00805f9b34fb");
    static final UUID CC_REQUEST = UUID.fromString("0000ccc2-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISE_PERIOD = 500;
    private static final long RESTART_DELAY = 500;
    private static final int OAD_BLOCK_SIZE = 16;

    public final String address;
    public final BluetoothDevice device;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean advertising;

    private int rgb = 0xFA8186;
    private boolean lampOn, autoRgb, aromaOn, water = true, charging;
    private int timerMinutes = 180, battery = 80;
    private long aromaEnd;
    private String firmware = "170101A";
    private short imageVersion = 0x0010;
    private short imageLength = 64;

    private byte[] newImage;
    private short newVersion;
    private BitSet blocksReceived = new BitSet();
    private int blocksExpected;
    private int commandCount;
    private boolean missNext;

    public Lamp(String address, String name) {
        this.address = address;
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            if (!advertising) {
                return;
            }
            gatt = newGatt;
            offerServices(newGatt);
            main.post(() -> shadowOf(newGatt).notifyConnection(address));
        });
    }

    /** Powers the lamp: it advertises and takes connections until switched off. */
    public Lamp switchOn() {
        advertising = true;
        main.removeCallbacks(advertiser);
        main.post(advertiser);
        return this;
    }

    /** Powers the lamp off: no more advertising, and a link is dropped. */
    public void switchOff() {
        advertising = false;
        main.removeCallbacks(advertiser);
        dropLink();
    }

    private final Runnable advertiser = new Runnable() {
        @Override
        public void run() {
            if (!advertising) {
                return;
            }
            for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                callback.onLeScan(device, -50, new byte[0]);
            }
            main.postDelayed(this, ADVERTISE_PERIOD);
        }
    };

    /** Drops the link as a lamp out of range would. */
    public void dropLink() {
        if (gatt != null) {
            BluetoothGatt old = gatt;
            gatt = null;
            shadowOf(old).notifyDisconnection(address);
        }
    }

    /** Whether the app holds a link to the lamp: connected, and not closed by the app. */
    public boolean isLinked() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    /** The next command is lost on the way, as a radio can lose one. */
    public synchronized void missNextCommand() {
        missNext = true;
    }

    /** The lamp's own light button. */
    public synchronized void setLampOn(boolean on) {
        lampOn = on;
    }

    public synchronized void setWater(boolean water) {
        this.water = water;
    }

    public synchronized void setBattery(int level, boolean charging) {
        this.battery = level;
        this.charging = charging;
    }

    public synchronized boolean isLampOn() {
        return lampOn;
    }

    public synchronized boolean isAutoRgb() {
        return autoRgb;
    }

    public synchronized int getRgb() {
        return rgb;
    }

    public synchronized boolean isAromaOn() {
        secondsLeft();
        return aromaOn;
    }

    public synchronized int getTimerMinutes() {
        return timerMinutes;
    }

    public synchronized String getFirmware() {
        return firmware;
    }

    /** How many commands the lamp has taken on its command characteristic. */
    public synchronized int getCommandCount() {
        return commandCount;
    }

    public synchronized int getBlocksReceived() {
        return blocksReceived.cardinality();
    }

    /** Seconds of aroma left on the run's clock; the aroma stops when they run out. */
    public synchronized int secondsLeft() {
        if (!aromaOn) {
            return 0;
        }
        long left = (aromaEnd - SystemClock.uptimeMillis() + 999) / 1000;
        if (left <= 0) {
            aromaOn = false;
            return 0;
        }
        return (int) left;
    }

    synchronized byte[] state() {
        int left = secondsLeft();
        return new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, flag(lampOn), flag(autoRgb),
                flag(aromaOn), (byte) left, (byte) (left >> 8), (byte) timerMinutes, flag(water), (byte) battery,
                flag(charging)};
    }

    private static byte flag(boolean b) {
        return (byte) (b ? 1 : 0);
    }

    private synchronized void command(byte[] cmd) {
        if (missNext) {
            missNext = false;
            return;
        }
        commandCount++;
        int value = cmd[1] & 0xff;
        switch (cmd[0]) {
            case 0x01:
                lampOn = value != 0;
                break;
            case 0x02:
                rgb = (value << 16) | ((cmd[2] & 0xff) << 8) | (cmd[3] & 0xff);
                autoRgb = false;
                break;
            case 0x03:
                autoRgb = value != 0;
                break;
            case 0x04:
                aromaOn = value != 0;
                aromaEnd = SystemClock.uptimeMillis() + timerMinutes * 60000L;
                break;
            case 0x05:
                timerMinutes = value;
                aromaEnd = SystemClock.uptimeMillis() + timerMinutes * 60000L;
                break;
            case 0x06:
                lampOn = false;
                aromaOn = false;
                break;
            default:
                break;
        }
    }

    private void offerServices(BluetoothGatt newGatt) {
        BluetoothGattService aroma = new BluetoothGattService(BleDevUUID.UUID_AROMA_SERV,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        aroma.addCharacteristic(new BluetoothGattCharacteristic(BleDevUUID.UUID_AROMA_STATE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                return state();
            }
        });
        aroma.addCharacteristic(new Inbox(BleDevUUID.UUID_AROMA_CMD, BluetoothGattCharacteristic.PROPERTY_WRITE));

        BluetoothGattService info = new BluetoothGattService(BleDevUUID.UUID_INFO_SERV,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        info.addCharacteristic(new BluetoothGattCharacteristic(BleDevUUID.UUID_INFO_FW,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                byte[] text = getFirmware().getBytes(StandardCharsets.US_ASCII);
                byte[] value = new byte[text.length + 1];
                System.arraycopy(text, 0, value, 0, text.length);
                return value;
            }
        });

        BluetoothGattService oad = new BluetoothGattService(BleDevUUID.OAD_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        Inbox identify = new Inbox(OAD_IDENTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        identify.addDescriptor(new BluetoothGattDescriptor(GattInfo.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        oad.addCharacteristic(identify);
        oad.addCharacteristic(new Inbox(OAD_BLOCK, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));

        BluetoothGattService cc = new BluetoothGattService(BleDevUUID.CC_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cc.addCharacteristic(new BluetoothGattCharacteristic(CC_PARAMS,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        cc.addCharacteristic(new Inbox(CC_REQUEST, BluetoothGattCharacteristic.PROPERTY_WRITE));

        for (BluetoothGattService service : new BluetoothGattService[]{aroma, info, oad, cc}) {
            shadowOf(newGatt).addDiscoverableService(service);
        }
        shadowOf(newGatt).allowCharacteristicNotification(identify);
    }

    /** A characteristic the app writes to: what it sets reaches the lamp. */
    private class Inbox extends BluetoothGattCharacteristic {
        Inbox(UUID uuid, int properties) {
            super(uuid, properties, PERMISSION_WRITE);
        }

        @Override
        public boolean setValue(byte[] value) {
            super.setValue(value);
            receive(this, value);
            return true;
        }

        void notifyApp(byte[] value) {
            super.setValue(value);
            BluetoothGatt current = gatt;
            if (current != null) {
                shadowOf(current).getGattCallback().onCharacteristicChanged(current, this);
            }
        }
    }

    private void receive(Inbox characteristic, byte[] value) {
        UUID uuid = characteristic.getUuid();
        if (BleDevUUID.UUID_AROMA_CMD.equals(uuid) && value.length == 6) {
            command(value);
        } else if (OAD_IDENTIFY.equals(uuid) && value.length == 1) {
            if (value[0] == 1) {
                byte[] header = {(byte) imageVersion, (byte) (imageVersion >> 8), (byte) imageLength,
                        (byte) (imageLength >> 8)};
                main.post(() -> characteristic.notifyApp(header));
            }
        } else if (OAD_IDENTIFY.equals(uuid) && value.length >= 4) {
            beginImage((short) ((value[0] & 0xff) | (value[1] << 8)), (short) ((value[2] & 0xff) | (value[3] << 8)));
        } else if (OAD_BLOCK.equals(uuid) && value.length == OAD_BLOCK_SIZE + 2 && newImage != null) {
            takeBlock((value[0] & 0xff) | ((value[1] & 0xff) << 8), value);
        }
    }

    private synchronized void beginImage(short version, short length) {
        newVersion = version;
        newImage = new byte[(length & 0xffff) * 4];
        blocksExpected = newImage.length / OAD_BLOCK_SIZE;
        blocksReceived = new BitSet();
    }


    private synchronized void takeBlock(int index, byte[] value) {
        if (index >= blocksExpected) {
            return;
        }
        System.arraycopy(value, 2, newImage, index * OAD_BLOCK_SIZE, OAD_BLOCK_SIZE);
        blocksReceived.set(index);
        if (blocksReceived.cardinality() == blocksExpected) {
            main.postDelayed(this::restartWithNewImage, RESTART_DELAY);
        }
    }

    private void restartWithNewImage() {
        synchronized (this) {
            imageVersion = newVersion;
            imageLength = (short) (newImage.length / 4);
            firmware = new String(newImage, 16, 7, StandardCharsets.US_ASCII);
            newImage = null;
        }
        dropLink();
    }
}

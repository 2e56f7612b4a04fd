/*
 * Checks what the app reads from the lamp over the Bluetooth link. After connect(), the shared
 * lamp data holds the firmware, battery and colour, and later changes on the lamp reach it through
 * repeated reads. The second test feeds reads straight into the GATT callback to check that bad
 * reads leave the stored state unchanged.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.BleDevUUID;
import com.quamevio.dair.service.BluetoothLeService;

import org.junit.Test;

public class LampLinkTest extends AppTest {

    @Test
    public void theLinkReadsStateAndFirmwareAndKeepsPolling() {
        lamp.setBattery(64, true);
        connect();
        AromaLampData data = AromaLampData.getInstance();
        assertEquals("170101A", data.getFwversion());
        assertEquals(64, data.getBatteryLevel());
        assertTrue(data.getBatteryCharge());
        // Checks the packed colour value expected from the lamp at connect.
        assertEquals(0xFFFA8186, data.getRGB());

        lamp.setBattery(50, false);
        // Nothing in the app is tapped, so the new level must arrive within 3 s through repeated
        // reads alone.
        host.runUntil(() -> AromaLampData.getInstance().getBatteryLevel() == 50, 3000);
    }

    @Test
    public void aFailedOrShortReadKeepsTheLastState() {
        connect();
        BluetoothGatt gatt = BluetoothLeService.getBtGatt();
        BluetoothGattCharacteristic state = new BluetoothGattCharacteristic(BleDevUUID.UUID_AROMA_STATE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // A failed read, then a successful read carrying only three bytes, are both handed to the
        // callback. The battery level must stay at 80, the value read while linking.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, state, BluetoothGatt.GATT_FAILURE);
        state.setValue(new byte[]{1, 2, 3});
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, state, BluetoothGatt.GATT_SUCCESS);
        assertEquals(80, AromaLampData.getInstance().getBatteryLevel());
    }
}

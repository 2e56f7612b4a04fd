/*
 * Checks recovery when the lamp's link drops. A short drop is rejoined while the lamp screen stays
 * on top. A lamp gone for longer sends the app back to the scan screen, which links again once the
 * lamp returns.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;

import com.quamevio.dair.service.BluetoothLeService;

import org.junit.Test;

public class ReconnectTest extends AppTest {

    @Test
    public void aDroppedLinkIsReconnected() {
        MainActivity main = connect();
        // Keeps the old GATT object so the test can check that it was closed once the new link
        // exists.
        BluetoothGatt lost = BluetoothLeService.getBtGatt();
        lamp.dropLink();
        host.runUntil(lamp::isLinked, 3000);
        assertTrue(shadowOf(lost).isClosed());
        host.run(1500);
        assertEquals(main, host.top());
        assertTrue(MyApplication.appContext.mConnected);
    }

    @Test
    public void aLampGoneForSixSecondsRestartsBluetoothAndTheScanScreenReconnectsIt() {
        connect();
        lamp.switchOff();
        // At 5.5 s the lamp screen is still on top; by 6.5 s the scan screen has replaced it and
        // shows the disconnected state.
        host.run(5500);
        host.top(MainActivity.class);
        host.run(1000);
        ScanDeviceActivity scan = host.top(ScanDeviceActivity.class);
        assertEquals(string(R.string.air_disconnected), text(R.id.tv_state));

        lamp.switchOn();
        host.runUntil(() -> shown(R.id.pb_scan), 4000);
        host.skip(10000);
        // After the lamp returns, a scan runs, its 10 s are skipped, and the lamp screen opens for
        // ADDRESS again.
        host.runUntil(() -> host.top() instanceof MainActivity, 5000);
        assertEquals(ADDRESS, MyApplication.appContext.mDeviceAddress);
    }
}

/*
 * Checks the scan screen's outcomes. One lamp links at once and opens the lamp screen. No lamp
 * shows a no-device state, and the third empty scan opens help. A missing Bluetooth adapter closes
 * the screen. More than one matching device opens the chooser. launchToScan() skips the guide and
 * lands on the scan screen.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quamevio.dair.data.SPEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import stubs.Lamp;

public class ScanTest extends AppTest {

    private void launchToScan() {
        // Guide version 1 makes launch skip the guide.
        SPEngine.getSPEngine().setGuideVersion(1);
        host.launch();
        host.run(1100);
        host.top(ScanDeviceActivity.class);
    }

    @Test
    public void oneLampConnectsAndOpensTheLampScreenWithItsNameAndAddress() {
        connect();
        assertEquals(NAME, MyApplication.appContext.mDeviceName);
        assertEquals(ADDRESS, MyApplication.appContext.mDeviceAddress);
        assertTrue(MyApplication.appContext.mConnected);
        // Checks that the lamp screen is the only activity still alive.
        assertEquals(1, host.alive().size());
    }

    @Test
    public void noLampShowsNoDeviceAndTheThirdEmptyScanOpensHelp() {
        launchToScan();
        assertTrue(shown(R.id.pb_scan));
        host.skip(10000);
        assertEquals(string(R.string.no_device), text(R.id.tv_state));
        assertTrue(shown(R.id.ll_container));

        // The first scan ran at launch. This tap and the next one make the second and third scans,
        // and only the third empty scan opens help.
        tap(R.id.btn_scan);
        host.skip(10000);
        host.top(ScanDeviceActivity.class);
        tap(R.id.btn_scan);
        host.skip(10000);
        host.top(ScanHelpActivity.class);
    }

    @Test
    public void withoutAnAdapterTheScanScreenToastsAndCloses() {
        // Robolectric's adapter reports no Bluetooth, so the scan screen is already finishing when
        // setup() returns.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ScanDeviceActivity> scan = Robolectric.buildActivity(ScanDeviceActivity.class).setup();
        assertTrue(scan.get().isFinishing());
        assertEquals(host.app.getString(R.string.error_bluetooth_not_supported), toast());
        // Runs the rest of the lifecycle so the built activity is torn down.
        scan.pause().stop().destroy();
    }

    @Test
    public void theFilterKeepsLampNamesAndUnnamedDevicesAndTwoOpenTheChooser() {
        lamp.switchOn();
        // The list keeps lamp and the device with an empty name but drops the one named Speaker,
        // and two rows open the chooser.
        new Lamp("00:11:22:33:44:66", "").switchOn();
        new Lamp("00:11:22:33:44:77", "Speaker").switchOn();
        launchToScan();
        host.skip(10000);
        DeviceSelectActivity chooser = host.top(DeviceSelectActivity.class);
        ListView list = chooser.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
    }
}

/*
 * Checks the launch screen's two exits. On a first run it opens the guide and saves guide version
 * 1; on a device without Bluetooth LE it shows a toast and leaves no screen open.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.quamevio.dair.data.SPEngine;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideAndSavesItsVersion() {
        host.launch();
        host.run(1100);
        host.top(GuideActivity.class);
        assertEquals(1, SPEngine.getSPEngine().getGuideVersion());
    }

    @Test
    public void withoutBluetoothLeTheSplashToastsAndCloses() {
        // Removes the Bluetooth LE feature from Robolectric's package manager before launch.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        host.launch();
        host.run(1100);
        assertNull(host.top());
        assertEquals(host.app.getString(R.string.ble_not_supported), toast());
    }
}

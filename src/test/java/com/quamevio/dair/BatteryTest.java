/*
 * Tests the low-battery warning. A low level while not charging opens LowBatteryActivity once, and
 * closing it does not bring it back. While charging, no warning opens, and the BatteryView's blink
 * timer is cleared once the main screen ends after a disconnect.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quamevio.dair.view.BatteryView;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class BatteryTest extends AppTest {

    @Test
    public void aLowBatteryNotChargingOpensTheWarningOnce() {
        connect();
        // Level 3, not charging, is what the test expects to trigger the warning.
        lamp.setBattery(3, false);
        host.runUntil(() -> host.top() instanceof LowBatteryActivity, 3000);
        assertEquals(string(R.string.low_battery_title), text(R.id.titlebar_tv_title));

        tap(R.id.btn_close);
        host.top(MainActivity.class);
        // Waits through more battery reports to show that the warning does not open a second time.
        host.run(2500);
        host.top(MainActivity.class);
    }

    @Test
    public void aLowBatteryThatChargesOpensNoWarningAndTheBlinkingEndsWithTheScreen() {
        lamp.setBattery(3, true);
        BatteryView battery = connect().findViewById(R.id.battery_view);
        host.run(2500);
        host.top(MainActivity.class);

        // A low battery keeps the polling on below the settings screen, and a fresh command
        // keeps the screen following the lamp there.
        tap(R.id.iv_open_lamp);
        tap(R.id.iv_set);
        host.run(1500);
        // Disconnecting and confirming in the dialog leads to the scan screen, which ends the main
        // screen.
        tap(R.id.tv_disconnect_bluetooth);
        tapInDialog(R.id.btn_choose_right);
        host.top(ScanDeviceActivity.class);
        // Reads BatteryView's private timer by reflection; null means the blinking stopped.
        assertNull(ReflectionHelpers.getField(battery, "timer"));
    }
}

package com.quamevio.dair;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BatteryTest extends AppTest {

    @Test
    public void aLowBatteryNotChargingOpensTheWarningOnce() {
        connect();
        lamp.setBattery(3, false);
        host.runUntil(() -> host.top() instanceof LowBatteryActivity, 3000);
        assertEquals(string(R.string.low_battery_title), text(R.id.titlebar_tv_title));

        tap(R.id.btn_close);
        host.top(MainActivity.class);
        host.run(2500);
        host.top(MainActivity.class);
    }

    @Test
    public void aLowBatteryThatChargesOpensNoWarning() {
        lamp.setBattery(3, true);
        connect();
        host.run(2500);
        host.top(MainActivity.class);
    }
}

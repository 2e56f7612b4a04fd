package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quamevio.dair.data.AromaLampData;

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
        assertEquals(0xFFFA8186, data.getRGB());

        lamp.setBattery(50, false);
        host.runUntil(() -> AromaLampData.getInstance().getBatteryLevel() == 50, 3000);
    }
}

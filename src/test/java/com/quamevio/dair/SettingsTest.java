/*
 * Checks settings actions. Disconnect asks first and, on confirm, unlinks the lamp and opens the
 * scan screen. Reset restores the preset and brightness. Rating shows a toast when no market app
 * can open.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.SPEngine;

import org.junit.Test;

public class SettingsTest extends AppTest {

    @Test
    public void disconnectAfterConfirmingClosesTheLinkAndOpensTheScanScreen() {
        openSettings();
        tap(R.id.tv_disconnect_bluetooth);
        // The left button cancels, so settings stays on top.
        tapInDialog(R.id.btn_choose_left);
        host.top(SettingActivity.class);

        tap(R.id.tv_disconnect_bluetooth);
        tapInDialog(R.id.btn_choose_right);
        host.top(ScanDeviceActivity.class);
        // Confirming leaves only the scan screen alive and clears both the connected flag and the
        // stored firmware version.
        assertEquals(1, host.alive().size());
        assertFalse(MyApplication.appContext.mConnected);
        assertNull(AromaLampData.getInstance().getFwversion());
        assertFalse(lamp.isLinked());
    }

    @Test
    public void factoryResetAndRateWithoutMarket() {
        openSettings();
        // Non-default values are set first so the reset can be observed: preset 7 returns to 0 and
        // brightness 0.5 to 0.8, compared with a delta of 0.
        SPEngine.getSPEngine().setQingjing(7);
        SPEngine.getSPEngine().setBrightness(0.5f);
        tap(R.id.tv_reset);
        assertEquals(string(R.string.reset_success), toast());
        assertEquals(0, SPEngine.getSPEngine().getQingjing());
        assertEquals(0.8f, SPEngine.getSPEngine().getBrightness(), 0f);

        tap(R.id.tv_pingjia);
        assertEquals(string(R.string.no_market), toast());
        host.top(SettingActivity.class);
    }
}

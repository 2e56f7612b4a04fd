/*
 * Checks the scene presets on the lamp screen. A preset sends its colour to the lamp, is saved and
 * shown by name, and disables its own button. The auto gradient sends the auto command and resets
 * the saved preset to 0.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.utils.Tools;

import org.junit.Test;

public class SceneTest extends AppTest {

    @Test
    public void presetsSendTheirColourAndAutoSendsTheAutoCommand() {
        lamp.setLampOn(true);
        connect();
        assertTrue(shown(R.id.ll_style_show_lamp_main));

        tap(R.id.iv_lamp_moon);
        // Only the low 24 bits are compared, because the mask drops the top byte of the preset's
        // colour value.
        host.runUntil(() -> lamp.getRgb() == (Tools.getColor(com.quamevio.dair.data.Constants.QINGJING_MOON) & 0xFFFFFF), 3000);
        assertEquals(string(R.string.current_select) + string(R.string.qingjing_moon_name), text(R.id.tv_qingjing_name));
        assertEquals(com.quamevio.dair.data.Constants.QINGJING_MOON, SPEngine.getSPEngine().getQingjing());
        // The chosen preset's button is disabled while the other preset buttons stay enabled.
        assertFalse(host.top().findViewById(R.id.iv_lamp_moon).isEnabled());
        assertTrue(host.top().findViewById(R.id.iv_lamp_sun).isEnabled());

        host.run(1000);
        tap(R.id.iv_lamp_jianbian);
        host.runUntil(lamp::isAutoRgb, 3000);
        assertEquals(0, SPEngine.getSPEngine().getQingjing());
    }

}

/*
 * Checks the lamp on/off controls. Tapping open or light-off switches the lamp and swaps the panel
 * shown, and a command the lamp misses is sent again only within a limited window.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LampTest extends AppTest {

    @Test
    public void openLampAndLightOffSwitchTheLampAndThePanels() {
        connect();
        assertTrue(shown(R.id.rl_style_none_container));
        tap(R.id.iv_open_lamp);
        host.runUntil(() -> lamp.isLampOn() && shown(R.id.ll_style_show_lamp_main), 3000);
        assertFalse(shown(R.id.rl_style_none_container));

        host.run(1000);
        tap(R.id.tv_guandeng);
        host.runUntil(() -> !lamp.isLampOn() && shown(R.id.rl_style_none_container), 3000);
        assertFalse(shown(R.id.ll_style_show_lamp_main));
    }

    @Test
    public void withinFourSecondsTheWishIsResentAfterThatTheScreenFollowsTheLamp() {
        connect();
        // The first command is lost, yet the lamp still turns on within 3 s, so the command was
        // sent again.
        lamp.missNextCommand();
        tap(R.id.iv_open_lamp);
        host.runUntil(lamp::isLampOn, 3000);

        // After 5 s the resend window has passed. The lamp is then turned off from its own side
        // and the screen follows; 1.5 s later the lamp is still off, so nothing turned it back on.
        host.run(5000);
        lamp.setLampOn(false);
        host.runUntil(() -> shown(R.id.rl_style_none_container), 3000);
        host.run(1500);
        assertFalse(lamp.isLampOn());
    }
}

package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quamevio.dair.data.SPEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsTheGuide() {
        Host host = new Host();
        assertTrue(host.launch() instanceof SplashActivity);
        host.run(1100);
        host.top(GuideActivity.class);
        assertEquals(1, SPEngine.getSPEngine().getGuideVersion());
    }
}

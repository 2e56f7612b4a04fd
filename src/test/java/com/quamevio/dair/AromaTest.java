/*
 * Tests the aroma controls against a simulated lamp. Opening the aroma sends the switch and the
 * saved timer. A touch on the WatchView either sets and saves a new timer or is rejected with a
 * toast. The round button shows the lamp's countdown, and running out of water turns the aroma off
 * and replaces the timer panel with the no-water panel.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quamevio.dair.data.AromaLampData;
import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.utils.DateUtil;
import com.quamevio.dair.view.WatchView;

import org.junit.Test;

public class AromaTest extends AppTest {

    private void touchWatch(float x, float y) {
        WatchView watch = host.top().findViewById(R.id.watch_view);
        watch.draw(new Canvas());
        long now = SystemClock.uptimeMillis();
        watch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        watch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Gives the screen time to send any resulting command and show any toast.
        host.run(600);
    }

    @Test
    public void openingSendsTheSwitchAndSavedMinutesAndTheWatchSetsTheTimer() throws Exception {
        // Saved before connecting so that opening the aroma sends 20 minutes.
        SPEngine.getSPEngine().setAromaMinute(20);
        connect();
        tap(R.id.iv_open_aroma);
        host.runUntil(() -> lamp.isAromaOn() && lamp.getTimerMinutes() == 20, 3000);
        host.runUntil(() -> shown(R.id.ll_style_adjust_time), 2000);
        host.run(1500);

        WatchView watch = host.top().findViewById(R.id.watch_view);
        // A touch at the top centre of the watch means zero minutes; the app refuses it with a
        // toast and the lamp keeps 20.
        touchWatch(watch.getWidth() / 2f, 1);
        assertEquals("雾化时间必须大于0", toast());
        assertEquals(20, lamp.getTimerMinutes());

        // The right edge at mid-height, a quarter turn, is expected to set 15 minutes on the lamp.
        touchWatch(watch.getWidth() - 1, watch.getHeight() / 2f);
        host.runUntil(() -> lamp.getTimerMinutes() == 15, 3000);
        // Reading through a freshly loaded SPEngine shows that 15 reached the stored preferences,
        // not just memory.
        assertEquals(15, loadedSPEngine().getAromaMinute());

        host.run(1000);
        tap(R.id.btn_close_aroma);
        host.runUntil(() -> !lamp.isAromaOn(), 3000);
    }

    @Test
    public void theMultiFunctionViewShowsTheCountdownTheLampReports() {
        lamp.setLampOn(true);
        connect();
        tap(R.id.multi_function_view);
        host.runUntil(lamp::isAromaOn, 3000);
        host.run(1000);
        tap(R.id.tv_dengguang_time);
        host.run(2000);
        assertTrue(shown(R.id.multi_function_view));
        // The expected countdown comes from AromaLampData, so it matches whatever the lamp last
        // reported.
        String countdown = DateUtil.getHms(AromaLampData.getInstance().getLeftTime());
        assertEquals(string(R.string.aroma_left) + "\n" + countdown, text(R.id.multi_function_view));
    }

    @Test
    public void withoutWaterTheAromaIsSwitchedOffAndTheNoWaterPanelShows() {
        connect();
        tap(R.id.iv_open_aroma);
        host.runUntil(lamp::isAromaOn, 3000);
        // The aroma runs for a while before the water is taken away.
        host.run(5000);
        lamp.setWater(false);
        // The test expects the aroma to be off and the no-water panel to replace the timer panel.
        host.runUntil(() -> !lamp.isAromaOn(), 3000);
        host.runUntil(() -> shown(R.id.ll_style_show_queshui), 2000);
        assertFalse(shown(R.id.ll_style_adjust_time));
    }
}

/*
 * Tests the custom colour mode. A horizontal drag across the lamp panel shows the colour ring and
 * turns the background hue while the finger moves. The test checks that the lamp gets the last
 * shown colour after the finger lifts, and that this hue differs from the one before.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class CustomColourTest extends AppTest {

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private float hue(int rgb) {
        float[] hsv = new float[3];
        Color.colorToHSV(rgb, hsv);
        // hsv[0] is the hue in degrees, from 0 to 360.
        return hsv[0];
    }

    @Test
    public void aHorizontalDragTurnsTheHueAndTheLastColourIsSentOnFingerUp() {
        lamp.setLampOn(true);
        connect();
        // Counting commands lets the wait below tell when entering custom mode has reached the
        // lamp.
        int commands = lamp.getCommandCount();
        tap(R.id.iv_lamp_zidingyi);
        host.runUntil(() -> lamp.getCommandCount() > commands, 3000);
        host.run(500);
        int before = lamp.getRgb();

        View panel = host.top().findViewById(R.id.ll_style_show_lamp_main);
        // between the scene buttons and the round button, where no child takes the touch
        int y = (host.top().findViewById(R.id.ll_style_show_lamp_top).getBottom()
                + host.top().findViewById(R.id.multi_function_view).getTop()) / 2;
        touch(panel, MotionEvent.ACTION_DOWN, 20, y);
        // Moves in 30-pixel steps from x 50 to x 230 at a fixed y; the finger lifts at 260.
        for (int x = 50; x <= 260; x += 30) {
            touch(panel, MotionEvent.ACTION_MOVE, x, y);
        }
        assertTrue(shown(R.id.color_view));
        // The background colour is read before the finger lifts, so it is the last colour shown
        // during the drag.
        int shown = ((ColorDrawable) host.top().findViewById(R.id.style_bg).getBackground()).getColor();
        touch(panel, MotionEvent.ACTION_UP, 260, y);
        // The lamp holds 24-bit RGB, so the alpha byte is masked off before comparing.
        host.runUntil(() -> lamp.getRgb() == (shown & 0xFFFFFF), 3000);
        // Fails if the two hues are within 10 degrees, so the drag must have visibly turned the
        // colour.
        assertNotEquals(hue(before), hue(shown), 10f);
        assertTrue(shown(R.id.ll_style_show_lamp_main));
    }
}

/*
 * Checks the two-step exit from the lamp screen. A first back press only shows a toast. A second
 * press, with no time advanced in between, sets the exit flag, closes every screen, clears the
 * Bluetooth service instance and unlinks the lamp.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quamevio.dair.service.BluetoothLeService;

import org.junit.Test;

public class ExitTest extends AppTest {

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryScreenAndStopsTheLink() {
        MainActivity main = connect();
        main.onBackPressed();
        host.follow();
        assertEquals(string(R.string.click_next_exit), toast());
        host.top(MainActivity.class);

        main.onBackPressed();
        host.follow();
        assertTrue(MyApplication.appContext.exit);
        assertNull(host.top());
        assertNull(BluetoothLeService.getInstance());
        assertFalse(lamp.isLinked());
    }
}

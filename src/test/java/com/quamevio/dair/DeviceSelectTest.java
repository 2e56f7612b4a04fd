/*
 * Checks the device chooser that opens when a scan finds more than one lamp. The tests cover how
 * each row is labelled, that a tap links the app to the tapped lamp, that a lamp that stays silent
 * times out, and where refresh and back lead. The @Before step switches on three lamps and opens
 * the chooser, and each test reads its rows through the list's adapter.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.quamevio.dair.data.SPEngine;

import org.junit.Before;
import org.junit.Test;

import stubs.Lamp;

public class DeviceSelectTest extends AppTest {
    private Lamp named;
    private Lamp unnamed;
    private ListView list;

    @Before
    public void threeLampsInTheChooser() {
        // Guide version 1 makes launch go straight to scanning instead of the guide. The remark
        // saved under ADDRESS becomes the first row's label.
        SPEngine.getSPEngine().setGuideVersion(1);
        SPEngine.getSPEngine().setKeyValue(ADDRESS, "Bedroom");
        lamp.switchOn();
        named = new Lamp("00:11:22:33:44:66", "dair-kitchen").switchOn();
        unnamed = new Lamp("00:11:22:33:44:77", null).switchOn();
        host.launch();
        host.run(1100);
        host.skip(10000);
        list = host.top(DeviceSelectActivity.class).findViewById(R.id.listview);
    }

    /**
     * Builds the row view fresh from the adapter with no recycled view, so it returns exactly the
     * text the adapter gives for that position.
     */
    private String label(int row) {
        TextView view = (TextView) list.getAdapter().getView(row, null, list);
        return view.getText().toString();
    }

    @Test
    public void rowsShowRemarkElseNameElseAddressAndATapConnects() {
        // Rows come in the order the lamps were switched on: the remark first, then the name, then
        // the address for the lamp whose name is null.
        assertEquals("Bedroom", label(0));
        assertEquals("dair-kitchen", label(1));
        assertEquals("00:11:22:33:44:77", label(2));

        // Position 1 is the named lamp, so both the stored address and the link must point to it.
        list.performItemClick(null, 1, 1);
        host.runUntil(() -> host.top() instanceof MainActivity, 5000);
        assertEquals(named.address, MyApplication.appContext.mDeviceAddress);
        assertTrue(named.isLinked());
    }

    @Test
    public void aLampThatDoesNotAnswerTimesOutAfterTwelveSeconds() {
        // With this lamp off, the connect attempt gets no answer. At 11 s the chooser is still on
        // top, and by 12.1 s the timeout toast has shown.
        unnamed.switchOff();
        list.performItemClick(null, 2, 2);
        host.skip(11000);
        host.top(DeviceSelectActivity.class);
        host.skip(1100);
        assertEquals(string(R.string.connect_timeout), toast());
        host.top(DeviceSelectActivity.class);
    }

    @Test
    public void refreshRescansAndBackReturnsToTheScanScreenScanning() {
        named.switchOff();
        unnamed.switchOff();
        host.top().findViewById(R.id.titlebar_ibtn_right_more).performClick();
        assertTrue(shown(R.id.pb_refresh));
        host.skip(10000);
        assertEquals(string(R.string.refresh_success), toast());
        // Only lamp is still on, so the rescan lists one row.
        assertEquals(1, list.getAdapter().getCount());

        host.top().onBackPressed();
        host.follow();
        host.top(ScanDeviceActivity.class);
        assertTrue(shown(R.id.pb_scan));
    }
}

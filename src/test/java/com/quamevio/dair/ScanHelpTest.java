/*
 * Checks the scan help screen reached after an empty scan. Feedback opens a bundled page in a
 * WebView, cancel returns to the scan screen still showing no device, and the help screen's scan
 * button returns to a scan in progress.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.quamevio.dair.data.SPEngine;

import org.junit.Test;

public class ScanHelpTest extends AppTest {

    @Test
    public void feedbackOpensTheLocalPageRescanReturnsOkAndCancelJustCloses() {
        SPEngine.getSPEngine().setGuideVersion(1);
        host.launch();
        host.run(1100);
        // Skipping 10 s ends the first scan with nothing found.
        host.skip(10000);
        tap(R.id.btn_help);
        host.top(ScanHelpActivity.class);

        tap(R.id.btn_feedback);
        WebActivity web = host.top(WebActivity.class);
        // Robolectric records the last URL loaded into the WebView, and it must be the page from
        // the app's assets.
        assertEquals("file:///android_asset/feedback.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.onBackPressed();
        host.follow();

        tap(R.id.iv_cancel);
        host.top(ScanDeviceActivity.class);
        assertEquals(string(R.string.no_device), text(R.id.tv_state));

        tap(R.id.btn_help);
        tap(R.id.btn_scan);
        host.top(ScanDeviceActivity.class);
        assertTrue(shown(R.id.pb_scan));
        assertEquals(string(R.string.searching_air), text(R.id.tv_state));
    }
}

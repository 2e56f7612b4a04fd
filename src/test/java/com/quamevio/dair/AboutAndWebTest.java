/*
 * Robolectric tests that drive the app from its settings screen. They check that the About page
 * shows the localised app name and version, that ApplicationUtil returns another installed app's
 * label, and that the FAQ and feedback entries open WebActivity with the expected title and URLs
 * for the saved language.
 */
package com.quamevio.dair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.quamevio.dair.data.SPEngine;
import com.quamevio.dair.utils.ApplicationUtil;

import org.junit.Test;

public class AboutAndWebTest extends AppTest {

    private String loadedUrl() {
        // Reads the URL the WebView last loaded from its Robolectric shadow; no page is actually
        // fetched.
        return shadowOf((WebView) host.top(WebActivity.class).findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void aboutShowsTheAppNameAndVersion() {
        openSettings();
        tap(R.id.tv_about);
        host.top(AboutActivity.class);
        assertEquals(string(R.string.app_name), text(R.id.tv_app_name));
        // Only checks that the version number appears, because the words around it depend on the
        // language.
        assertTrue(text(R.id.tv_version).contains("1.0.4"));

        // A language other than the phone's names the app in that language too.
        SPEngine.getSPEngine().setCurrentLanguage("ja");
        // Going back and tapping About again creates a new screen, which reads the newly saved
        // language.
        host.top().onBackPressed();
        host.follow();
        tap(R.id.tv_about);
        assertEquals("アロマランプ", text(R.id.tv_app_name));
        assertEquals("バージョン 1.0.4", text(R.id.tv_version));
    }

    @Test
    public void anotherAppsNameIsItsOwnLabel() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        // A non-localised label is what the test expects back, unchanged.
        other.applicationInfo.nonLocalizedLabel = "Other";
        shadowOf(host.app.getPackageManager()).installPackage(other);
        assertEquals("Other", ApplicationUtil.getAppName(host.app, "com.example.other"));
    }

    @Test
    public void faqAndFeedbackPagesFollowTheLanguage() {
        SPEngine.getSPEngine().setCurrentLanguage("en");
        openSettings();
        tap(R.id.tv_wenti);
        assertEquals(string(R.string.question), text(R.id.titlebar_tv_title));
        // The FAQ address includes the language code, "en" here.
        assertEquals("http://help.example/xxj/en/list.html", loadedUrl());
        host.top().onBackPressed();
        host.follow();

        SPEngine.getSPEngine().setCurrentLanguage("th");
        tap(R.id.tv_feedback);
        // After switching to Thai, the feedback address is expected to be this fixed one with no
        // language part.
        assertEquals("http://device.example/index.php/Web/opinion", loadedUrl());
    }
}

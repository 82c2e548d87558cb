/*
 * Checks that Navigator.openUrl starts WebViewActivity for a link, and that the page then loads
 * that address with JavaScript on and UTF-8 as its default text encoding. With
 * checkActivities(true) Robolectric rejects intents that no registered activity resolves, so the
 * in-app page is what opens.
 */
package com.miladex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.cybrook.trackview.R;
import app.navigation.Navigator;

/** The in-app web page: Navigator.openUrl falls back to it when no browser can open the link. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void linkWithoutBrowserOpensInTheAppAndLoads() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AppCompatActivity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The shadow WebView only records loaded URLs, so nothing is fetched from this loopback
        // address.
        Navigator.openUrl(from, "http://127.0.0.1:8/faq/");
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());

        // The started intent is replayed into a real activity build, so the URL reaches the page
        // through that intent's extras.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.tips_webview);
        assertEquals("http://127.0.0.1:8/faq/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("UTF-8", web.getSettings().getDefaultTextEncodingName());
    }
}

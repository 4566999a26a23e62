/*
 * Checks MainActivity's start-up and the WebView's link handling. After setup, the site URL is
 * loaded, both JavaScript interfaces are attached, the cache is cleared on the first start only,
 * and a messaging token is saved. The splash hides once page progress reaches 100. Links on the
 * site stay in the WebView; others open in an outside activity.
 */
package com.telmetec.telmetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

import app.webbridge.NativeBridge;
import com.telmetec.telmetec.Web.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheSiteWithBothInterfacesAndClearsTheCacheOnce() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The file is created in the cache before setup runs, so it is onCreate's first-start
        // cleanup that must remove it.
        File stale = new File(controller.get().getApplication().getCacheDir(), "stale");
        assertTrue(stale.createNewFile());

        MainActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(stale.exists());
        // After the first start, the first-start check must report false.
        assertFalse(activity.util.isFirstInit());
        ShadowWebView webView = shadowOf(activity.myWebView);
        assertEquals("https://orders.example/", webView.getLastLoadedUrl());
        assertTrue(webView.getJavascriptInterface("Pizzagest") instanceof WebAppInterface);
        assertTrue(webView.getJavascriptInterface("NativeBridge") instanceof NativeBridge);
        assertFalse(activity.util.getToken().isEmpty());
        assertFalse(activity.myWebView.isLongClickable());

        assertEquals(View.VISIBLE, activity.splash.getVisibility());
        // Progress 100 is what must make the splash invisible.
        webView.getWebChromeClient().onProgressChanged(activity.myWebView, 100);
        assertEquals(View.INVISIBLE, activity.splash.getVisibility());
    }

    @Test
    public void onlyTheSiteLoadsInTheWebViewOtherPagesOpenOutside() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebViewClient client = shadowOf(activity.myWebView).getWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(activity.myWebView, "https://orders.example/menu"));
        // The site's host appearing only in the query string does not count, so this link is
        // overridden and opened outside.
        assertTrue(client.shouldOverrideUrlLoading(activity.myWebView, "https://other.example/?orders.example"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/?orders.example", opened.getDataString());
    }
}

/*
 * Each printed line reads something MainActivity set up: the last loaded URL, each interface name
 * with its class or "none", the saved messaging token and whether the splash is still visible.
 * Nothing is asserted, so the run passes whatever it prints.
 */
package com.telmetec.telmetec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** Not a test: starts the app as the host does and prints what it shows. mvn test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling lets the token fetch complete before the token is printed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView webView = shadowOf(activity.myWebView);
        System.out.println("URL loaded: " + webView.getLastLoadedUrl());
        for (String name : new String[] {"Pizzagest", "NativeBridge"}) {
            Object bridge = webView.getJavascriptInterface(name);
            System.out.println("JavaScript interface " + name + ": " + (bridge == null ? "none" : bridge.getClass().getName()));
        }
        System.out.println("Token saved: " + activity.util.getToken());
        System.out.println("Splash visible: " + (activity.splash.getVisibility() == View.VISIBLE));
    }
}

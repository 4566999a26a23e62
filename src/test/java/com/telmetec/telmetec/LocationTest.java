/*
 * Robolectric tests of the location flow, from the page's call to the answer it receives. Each
 * test starts MainActivity with location and GPS on and simulates a GPS fix at fixed coordinates.
 * It then compares the last URL the WebView loaded with the expected handleAsyncTaskResult call.
 * The three cases are a granted request, the settings detour when both providers are off, and a
 * request that must first ask for permission.
 */
package com.telmetec.telmetec;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import app.webbridge.NativeBridge;
import com.telmetec.telmetec.Web.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowLocationManager gps;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so all of onCreate's wiring
        // is in place.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gps = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // The master switch and GPS are both on, so isLocationEnabled is true until a test turns
        // the providers off.
        gps.setLocationEnabled(true);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    private NativeBridge bridge() {
        // The bridge comes from the WebView under the name onCreate registered, so the test calls
        // the same object the page would.
        return (NativeBridge) shadowOf(activity.myWebView).getJavascriptInterface("NativeBridge");
    }

    /** A fix at Madrid on the GPS provider; returns what the page was sent. */
    private String fix() {
        Location madrid = new Location(LocationManager.GPS_PROVIDER);
        madrid.setLatitude(40.4168);
        madrid.setLongitude(-3.7038);
        gps.simulateLocation(madrid);
        // Idling the main looper delivers the fix and runs the answer's loadUrl before the last
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    private static String answer(String id) {
        // The coordinates appear exactly as Java prints the doubles 40.4168 and -3.7038.
        return "javascript:window.handleAsyncTaskResult({ identifier: \"" + id + "\", data: { 'latitude': 40.4168, 'longitude': -3.7038 } });";
    }

    @Test
    public void aFixAnswersThePageAndStopsTheUpdates() {
        grant();
        bridge().performAsyncTaskAndReturn("cb2", "getLocation", "");

        assertEquals(answer("cb2"), fix());
        // Once the fix is answered, no listener may remain on the location manager.
        assertEquals(0, gps.getLocationUpdateListeners().size());
    }

    @Test
    public void gpsOffAsksForTheSettingsAndGoesOnWhenBack() {
        grant();
        // With both providers off, isLocationEnabled is false, so the request must end in the
        // settings dialog instead of a fix.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        bridge().performAsyncTaskAndReturn("cb4", "getLocation", "");

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pause and resume run onResume, which finds the flag the button set and retries under the
        // id the page used, cb4.
        controller.pause().resume();
        assertEquals(answer("cb4"), fix());
    }

    @Test
    public void withoutPermissionBothAreAskedAndTheFlowGoesOnOnceGranted() {
        WebAppInterface pizzagest = (WebAppInterface) shadowOf(activity.myWebView).getJavascriptInterface("Pizzagest");
        pizzagest.getLocation();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, request.requestedPermissions);
        // Before permission is granted, a fix must not reach the page.
        assertNotEquals(answer("getLocation"), fix());

        grant();
        // The request's own code and permissions are passed back with both granted, which makes
        // the activity retry.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(answer("getLocation"), fix());
    }
}

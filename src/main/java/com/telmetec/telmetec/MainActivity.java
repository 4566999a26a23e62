/*
 * Hosts the site in a WebView and attaches a NativeBridge as its "NativeBridge" interface; the
 * bridge answers the page through this activity. onCreate wires the parts in order: Utils, the
 * WebView setup, the bridge, Firebase and Google sign-in, a receiver for "NewLocation" broadcasts,
 * and the messaging token, then loads the site URL. Location answers reach the page under
 * NativeBridge.locationCallbackId. The flow is restarted after a permission grant, or on the first
 * resume after the GPS settings dialog sent the user away.
 */
package com.telmetec.telmetec;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.braze.Braze;
import com.braze.models.outgoing.BrazeProperties;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telmetec.telmetec.Location.MyLocation;
import com.telmetec.telmetec.Utils.Utils;
import com.telmetec.telmetec.Web.WebViewCustom;

import app.webbridge.GoogleLoginTask;
import app.webbridge.NativeBridge;
import tracking.BrazeHelper;

public class MainActivity extends ComponentActivity {

    public static final int LOCATION_PERMISSION_REQUEST = 1;

    public WebView myWebView;
    public View splash;
    public Utils util;
    public BrazeHelper activityHelper;
    public NativeBridge bridge;

    public boolean useGoogleSignIn;
    public FirebaseAuth firebaseAuth;
    public GoogleSignInClient googleClient;
    public GoogleLoginTask googleLoginTask;
    public ActivityResultLauncher<Intent> googleSignInLauncher;

    /**
     * Each broadcast's extras become the answer text. A missing extra reads as 0, so a broadcast
     * without coordinates answers latitude 0, longitude 0. The doubles are joined as Java prints
     * them, e.g. 40.4168 and -3.7038.
     */
    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double lat = intent.getDoubleExtra("Latitude", 0);
            double lng = intent.getDoubleExtra("Longitude", 0);
            bridge.sendAsyncResult(NativeBridge.locationCallbackId, "{ 'latitude': " + lat + ", 'longitude': " + lng + " }");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myWebView = findViewById(R.id.myWebView);
        splash = findViewById(R.id.splash);

        util = new Utils(this);
        // The cache is cleared only when Utils reports a first start.
        if (util.isFirstInit()) {
            util.deleteCache();
        }

        new WebViewCustom(this);
        activityHelper = new BrazeHelper(this);
        bridge = new NativeBridge();
        // JsEvalRunnable reaches the WebView through bridge.activity, so this must be set before
        // the page can call the bridge.
        bridge.activity = this;
        myWebView.addJavascriptInterface(bridge, "NativeBridge");

        firebaseAuth = FirebaseAuth.getInstance();
        googleClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        useGoogleSignIn = true;
        // The launcher must be registered here, before the activity is started, or
        // registerForActivityResult throws. googleLoginTask is read only when the sign-in screen
        // returns, so it must be set before the launcher is started, or the callback throws
        // NullPointerException.
        googleSignInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> googleLoginTask.onSignInResult(result.getData()));

        IntentFilter filter = new IntentFilter("NewLocation");
        // The exported flag exists only from API 33 (TIRAMISU). RECEIVER_NOT_EXPORTED keeps other
        // apps' broadcasts out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter);
        }

        // The token is saved whenever the fetch completes, not before onCreate returns. A failed
        // fetch saves nothing.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                util.SaveData("token", task.getResult());
            }
        });

        myWebView.loadUrl(getString(R.string.site_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested() is the flag showGpsSettingsDialog sets before opening the settings. Clearing
        // it before the retry means only the first resume after that visit restarts the location
        // flow.
        if (util.Requested()) {
            util.removeRequested();
            bridge.handleGetLocation(NativeBridge.locationCallbackId);
        }
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(locationReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked, the first permission asked for. An empty array, which
        // Android gives when the request is interrupted, or a denial sends nothing from here.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bridge.handleGetLocation(NativeBridge.locationCallbackId);
        }
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough, so the network provider alone counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public void requestLocationUpdates() {
        new MyLocation(this);
    }

    public void showGpsSettingsDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.gps_disabled)
                .setPositiveButton(R.string.gps_settings, (dialog, which) -> {
                    // The flag is set before leaving for the settings, so that onResume can go on
                    // when the user comes back. The dialog has no other button, so dismissing it
                    // sets nothing.
                    util.setRequested();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                })
                .show();
    }

    public void startFlowGeolocation() {
        // The answer goes under the fixed id "getLocation", not one chosen by the page.
        bridge.handleGetLocation("getLocation");
    }

    public void loginSocial(String social_name) {
        // "loginSocial" serves as both the callback id and the function name, so the page's answer
        // arrives under identifier "loginSocial".
        bridge.performAsyncTaskAndReturn("loginSocial", "loginSocial", social_name);
    }

    public void EventTracking(String product, boolean isMainScreen, String url) {
        Braze.getInstance(this).logCustomEvent("EventTracking", new BrazeProperties()
                .addProperty("product", product)
                .addProperty("isMainScreen", isMainScreen)
                .addProperty("url", url));
    }

    public void OrderEvent(String full_url, String token, String order, String resume_order) {
        Braze.getInstance(this).logCustomEvent("OrderEvent", new BrazeProperties()
                .addProperty("full_url", full_url)
                .addProperty("token", token)
                .addProperty("order", order)
                .addProperty("resume_order", resume_order));
    }

    public void openAppStore(String share) {
        try {
            // The argument is a package name. If no activity can open the market: link,
            // startActivity throws ActivityNotFoundException, which is swallowed, so nothing
            // happens.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + share)));
        } catch (Exception ignored) {
        }
    }
}

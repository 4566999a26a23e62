/*
 * Exposes methods to JavaScript running in the web view, each marked @JavascriptInterface, and
 * forwards most of them to the MainActivity it was built with. getVersion and isAndroid answer
 * from this object alone, so the page can detect the native shell and its version string.
 */
package com.telmetec.telmetec.Web;

import android.webkit.JavascriptInterface;

import com.telmetec.telmetec.MainActivity;

public class WebAppInterface {

    private MainActivity padre;
    private String version = "2.003"; //string version

    public WebAppInterface(MainActivity padre) {

        this.padre = padre;
    }

    @JavascriptInterface
    public void loginSocial(String social_name) {
        this.padre.loginSocial(social_name);
    }

    @JavascriptInterface
    public String getToken() {
        // Reads through MainActivity's util field, so the page gets the stored token or an empty
        // string.
        return this.padre.util.getToken();
    }

    @JavascriptInterface
    public void getLocation() {
        // Returns nothing to the page directly; it only starts the activity's geolocation flow.
        this.padre.startFlowGeolocation();
    }

    @JavascriptInterface
    public void EventTracking(String product, boolean isMainScreen, String url) {
        this.padre.EventTracking(product, isMainScreen, url);
    }

    @JavascriptInterface
    public void OrderEvent(String full_url, String token, String order, String resume_order) {
        this.padre.OrderEvent(full_url, token, order, resume_order);
    }

    @JavascriptInterface
    public String getVersion() {
        return version;
    }

    @JavascriptInterface
    public void openAppStore(String share) {
        this.padre.openAppStore(share);
    }

    @JavascriptInterface
    public boolean isAndroid() {
        return true;
    }


}

/*
 * Drives the Google sign-in path from a page call to the page's answer. The page call starts the
 * sign-in screen, and the test hands that screen a result. The last URL the WebView loaded then
 * shows what the page got. A result carrying an id token must give that token; a cancelled one
 * must give the 'Login failed' error under the "loginSocial" id.
 */
package com.telmetec.telmetec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.webbridge.NativeBridge;
import com.telmetec.telmetec.Web.WebAppInterface;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** The sign-in screen that was started answers with this result; returns what the page was sent. */
    private String signInReturns(int resultCode, Intent data) {
        // The started activity must be the Google sign-in intent. The same intent is what
        // receiveResult matches to route the result back to the waiting launcher.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadowOf(activity).receiveResult(signIn, resultCode, data);
        // Idling runs both task listeners, account then Firebase, before the answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.myWebView).getLastLoadedUrl();
    }

    @Test
    public void googleSignInAnswersTheIdToken() {
        NativeBridge bridge = (NativeBridge) shadowOf(activity.myWebView).getJavascriptInterface("NativeBridge");
        bridge.performAsyncTaskAndReturn("cb3", "loginSocial", "google");

        assertEquals("javascript:window.handleAsyncTaskResult({ identifier: \"cb3\", data: { 'token': \"id-token-1\" } });",
                signInReturns(Activity.RESULT_OK, new Intent().putExtra("idToken", "id-token-1")));
    }

    @Test
    public void aCancelledSignInAnswersLoginFailed() {
        WebAppInterface pizzagest = (WebAppInterface) shadowOf(activity.myWebView).getJavascriptInterface("Pizzagest");
        pizzagest.loginSocial("google");

        assertEquals("javascript:window.handleAsyncTaskResult({ identifier: \"loginSocial\", data: { 'error': 'Login failed' } });",
                signInReturns(Activity.RESULT_CANCELED, null));
    }
}

/*
 * Finishes a Google sign-in in two asynchronous steps. It reads the account from the sign-in
 * screen's result, then signs that account's id token in to Firebase. If either step fails, the
 * page gets the same 'Login failed' error under callbackId. All three public fields must be set
 * before onSignInResult runs.
 */
package app.webbridge;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.telmetec.telmetec.MainActivity;

import org.json.JSONObject;

/** The pending Google sign-in: takes the sign-in screen's result and answers the page under callbackId. */
public final class GoogleLoginTask {
    public FirebaseAuth firebaseAuth;
    public String callbackId;
    public MainActivity activity;

    public final void onSignInResult(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(accountTask -> {
            if (!accountTask.isSuccessful()) {
                activity.bridge.sendAsyncResult(callbackId, "{ 'error': 'Login failed' }");
                return;
            }
            String idToken = accountTask.getResult().getIdToken();
            // The credential is built from the id token alone; null takes the access token's
            // place.
            firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).addOnCompleteListener(authTask -> {
                if (authTask.isSuccessful()) {
                    // JSONObject.quote adds double quotes and escapes the token, so id-token-1
                    // reaches the page as { 'token': "id-token-1" }.
                    activity.bridge.sendAsyncResult(callbackId, "{ 'token': " + JSONObject.quote(idToken) + " }");
                } else {
                    activity.bridge.sendAsyncResult(callbackId, "{ 'error': 'Login failed' }");
                }
            });
        });
    }
}

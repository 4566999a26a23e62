package N2;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.telmetec.telmetec.MainActivity;

import org.json.JSONObject;

/** The pending Google sign-in: takes the sign-in screen's result and answers the page under callback id c. */
public final class b_2 {
    public FirebaseAuth b;
    public String c;
    public MainActivity d;

    public b_2(int kind) {
    }

    public final void a(Intent data) {
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(accountTask -> {
            if (!accountTask.isSuccessful()) {
                d.bridge.sendAsyncResult(c, "{ 'error': 'Login failed' }");
                return;
            }
            String idToken = accountTask.getResult().getIdToken();
            b.signInWithCredential(GoogleAuthProvider.getCredential(idToken, null)).addOnCompleteListener(authTask -> {
                if (authTask.isSuccessful()) {
                    d.bridge.sendAsyncResult(c, "{ 'token': " + JSONObject.quote(idToken) + " }");
                } else {
                    d.bridge.sendAsyncResult(c, "{ 'error': 'Login failed' }");
                }
            });
        });
    }
}

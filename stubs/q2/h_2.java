// Stand-in for Google sign-in, a sign-in service that these machines lack: its log and its sign-in intent.
package q2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public final class h_2 {
    public static final h_2 a = new h_2();

    public final void d(String message, Object... args) {
        Log.d("GoogleSignIn", String.format(message, args));
    }

    public static Intent a(Context context, GoogleSignInOptions options) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}

// Stand-in for Google sign-in, a sign-in service that these machines lack.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions extends t2.b_2 {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();
}

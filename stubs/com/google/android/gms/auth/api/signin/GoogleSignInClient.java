// Stand-in for Google sign-in's client, a sign-in service that these machines lack.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Context getApplicationContext() {
        return context;
    }

    public GoogleSignInOptions getApiOptions() {
        return options;
    }

    /** Which sign-in intent applies: 4 is the standard one. */
    public int getImplementation() {
        return 4;
    }
}

// Stand-in for Google sign-in's client, a sign-in service that these machines lack.
package N2;

import android.content.Context;

public final class a_2 {
    public final Context a;
    public final t2.b_2 d;

    public a_2(Context context, t2.b_2 options) {
        this.a = context;
        this.d = options;
    }

    /** Which sign-in intent applies: 4 is the standard one. */
    public final int d() {
        return 4;
    }
}

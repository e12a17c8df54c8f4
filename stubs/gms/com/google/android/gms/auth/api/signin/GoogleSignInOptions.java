// Stand-in for Google Sign-In's GoogleSignInOptions (sign-in needs Google Play services on the
// device, which this machine has not).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}

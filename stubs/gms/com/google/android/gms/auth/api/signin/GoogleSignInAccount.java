// Stand-in for Google Sign-In's GoogleSignInAccount (sign-in needs Google Play services on the
// device, which this machine has not).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;

    GoogleSignInAccount(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }
}

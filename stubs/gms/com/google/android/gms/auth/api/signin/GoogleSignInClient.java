// Stand-in for Google Sign-In's GoogleSignInClient (sign-in needs Google Play services on the
// device, which this machine has not).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final int SIGN_IN_REQUIRED = 4;

    private final Context mContext;

    GoogleSignInClient(Context context) {
        mContext = context;
    }

    /** Succeeds only when an account is kept from an earlier sign-in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED, "sign-in required"));
        }
        return Task.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(mContext).edit().remove(GoogleSignIn.EXTRA_ACCOUNT).apply();
        return Task.forResult(null);
    }
}

// Stand-in for Google Sign-In (sign-in needs Google Play services on the device, which this
// machine has not). The signed-in account is kept in the app's own preferences, so it lasts like a
// real sign-in; the sign-in screen answers with the account it signed in as, or with nothing.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** The sign-in screen's action, and the extra in which its answer names the account. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ACCOUNT = "account";
    static final String PREFERENCES = "GoogleSignInStandIn";
    static final int SIGN_IN_CANCELLED = 12501;

    private static Context sContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        sContext = context.getApplicationContext();
        return new GoogleSignInClient(sContext);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = preferences(context).getString(EXTRA_ACCOUNT, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
        if (email == null || email.isEmpty()) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED, "sign-in cancelled"));
        }
        preferences(sContext).edit().putString(EXTRA_ACCOUNT, email).apply();
        return Task.forResult(new GoogleSignInAccount(email));
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

/*
 * Connects the game to Google Play Games leaderboards. signInSilently stores the context and
 * activity in static fields, and every later call relies on them. startSignInIntent either
 * launches the interactive sign-in, whose result the host activity passes to onActivityResult, or,
 * when an account is already cached, goes straight to the board. Both routes end in
 * showLeaderboardsRequested, which first submits the high score kept in shared preferences and
 * then opens the leaderboard screen for a result.
 */
package com.quasavo.a10blocks.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.quasavo.a10blocks.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class ScoreController {

    private static final ScoreController mInstance = new ScoreController();
    /**
     * Shared by all calls; each signInSilently call replaces them, and later calls use the latest
     * pair.
     */
    private static Context mContext;
    private static Activity mActivity;

    public static ScoreController getInstance() {
        return mInstance;
    }

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;

    // Request code used to show the leaderboard UI.
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * Reads the stored best score from the same preferences file that holds the mute flag, and
     * returns 0 when none has been saved.
     */
    private int getHighScore(@NonNull Context inContext){
        final String KEY = "HighScore";
        final String NAME = "10BlocksInformation";
        SharedPreferences pref =
                inContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        return pref.getInt(KEY, 0);
    }

    /**
     * Tries sign-in without any UI. The outcome is only logged and never opens the leaderboard.
     */
    public void signInSilently(@NonNull Context inContext, @NonNull Activity inActivity) {
        Logger.d("");
        mContext = inContext;
        mActivity = inActivity;

        GoogleSignInClient signInClient = getGoogleClient();
        signInClient.silentSignIn().addOnCompleteListener(mActivity,
                task -> {
                    boolean isAuthenticated = (task.isSuccessful());
                    Logger.d(String.format(Locale.US, "silentSignIn is %b.", isAuthenticated));
                }
        );
    }

    /**
     * Reached only after the interactive sign-in returns an account; it checks the cached account
     * again before opening the board.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Logger.d("get leaderboard");
        // レーダーボードの取得
        if (isSignedIn()) {
            LeaderboardsClient client = Games.getLeaderboardsClient(mContext, googleSignInAccount);
            showLeaderboardsRequested(client);
        }
    }

    /**
     * Only the sign-in request code is acted on; the return from the leaderboard screen is just
     * logged.
     */
    public void onActivityResult(int requestCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            Logger.d("RC_SIGN_IN");
            Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = getAccountTask.getResult(ApiException.class);
                getInstance().onConnected(account);
            } catch (ApiException apiException) {
                // A failed sign-in shows the exception text in a dialog built on mContext, and no
                // leaderboard opens.
                Logger.d(String.format(Locale.US, "failed:%s", apiException.toString()));

                // Bring up an error dialog to alert the user that sign-in
                // failed.
                new AlertDialog.Builder(mContext)
                        .setMessage(apiException.toString())
                        .setNeutralButton(android.R.string.ok, null)
                        .show();
            }
        } else if( requestCode == RC_LEADERBOARD_UI) {
            Logger.d("RC_LEADERBOARD_UI");
        }
    }

    private void showLeaderboardsRequested(@NonNull LeaderboardsClient leaderboardsClient) {
        Logger.d("showLeaderboardsRequested");

        // The saved high score is sent every time the board is opened, so the local best reaches
        // the server even if it was never submitted elsewhere.
        sendToLeaderboard(getHighScore(mContext));

        leaderboardsClient.getLeaderboardIntent(mContext.getString(R.string.leaderboard_10_blocks))
            .addOnSuccessListener(intent -> {
                Logger.d("getLeaderboardIntent");
                // Started for a result, so the return arrives in onActivityResult with
                // RC_LEADERBOARD_UI.
                mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
            })
            .addOnFailureListener(e -> Logger.e(e.toString()));
    }

    private GoogleSignInClient getGoogleClient() {
        return GoogleSignIn.getClient(mContext, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    /**
     * Without a cached account this launches the sign-in screen, which continues through
     * onActivityResult and onConnected; with one, it opens the board directly.
     */
    public void startSignInIntent() {
        if (!isSignedIn()) {
            GoogleSignInClient signInClient = getGoogleClient();
            mActivity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN);
        } else {
            // レーダーボードの再表示
            LeaderboardsClient client = Games.getLeaderboardsClient(mContext,
                    GoogleSignIn.getLastSignedInAccount(mContext));
            showLeaderboardsRequested(client);
        }
    }

    /**
     * Judged only by whether a last signed-in account is cached; the account is not checked with
     * the server here.
     */
    private boolean isSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        boolean rtn = account != null;
        Logger.d(String.format(Locale.US, "sign in : %b", rtn));
        return rtn;
    }

    /**
     * Only logs when no account is cached; otherwise it signs out asynchronously and logs when
     * that completes.
     */
    public void signOut() {
        Logger.d("signOut");
        if (!isSignedIn()) {
            Logger.d("signOut() called, but was not signed in!");
            return;
        }

        GoogleSignInClient signInClient = getGoogleClient();
        signInClient.signOut().addOnCompleteListener(mActivity,
            task -> Logger.d("signOut completed!"));
    }

    private void sendToLeaderboard(int inScore){
        if (isSignedIn()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
            LeaderboardsClient client;

            // The account is fetched a second time, so it is checked again even though isSignedIn
            // just returned true.
            if(account != null) {
                client = Games.getLeaderboardsClient(mContext,account);
                // The int score widens to the long that submitScore takes.
                long newRanking =  inScore;
                Logger.d(String.format(Locale.US, "sendToLeaderboard : %d", newRanking));
                client.submitScore(mContext.getString(R.string.leaderboard_10_blocks), newRanking);
            } else {
                // TODO: エラー対応
            }
        }
    }
}

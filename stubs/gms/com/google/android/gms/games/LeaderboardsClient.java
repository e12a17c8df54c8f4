// Stand-in for Play Games' LeaderboardsClient (play-services-games is not served here): it keeps
// the best score per leaderboard id and account in the app's own preferences, and its leaderboard
// screen shows the id and that score.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORE = "score";

    private final SharedPreferences mScores;
    private final String mAccount;

    LeaderboardsClient(Context context, GoogleSignInAccount account) {
        mScores = context.getSharedPreferences("LeaderboardsStandIn", Context.MODE_PRIVATE);
        mAccount = account.getEmail();
    }

    public void submitScore(String leaderboardId, long score) {
        String key = mAccount + "/" + leaderboardId;
        if (score > mScores.getLong(key, Long.MIN_VALUE)) {
            mScores.edit().putLong(key, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent(ACTION_SHOW_LEADERBOARD)
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_SCORE, mScores.getLong(mAccount + "/" + leaderboardId, 0)));
    }
}

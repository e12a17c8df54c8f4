/*
 * Measures play time that excludes pauses. first holds the start millis of the running stretch (0
 * while paused), and second holds the milliseconds gathered before it.
 */
package com.quasavo.a10blocks.game.util;

import android.util.Pair;

public class GameTimeManager {

    private Pair<Long, Long> mGameTime = Pair.create(0L, 0L);

    public void start() {
        mGameTime = Pair.create(System.currentTimeMillis(), 0L);
    }

    /**
     * Folds the running stretch into second. A repeated call does nothing, because first is
     * already 0.
     */
    public void pause() {

        if (mGameTime.first != 0) {
            mGameTime = Pair.create(0L, System.currentTimeMillis() - mGameTime.first + mGameTime.second);
        }

    }

    public void resume() {

        if (mGameTime.first == 0) {
            mGameTime = Pair.create(System.currentTimeMillis(), mGameTime.second);
        }

    }

    public int calculateTime() {
        // While paused only the accumulated time counts.
        long time = (mGameTime.first == 0 ? 0 : System.currentTimeMillis() - mGameTime.first) + mGameTime.second;
        return (int) (time / 1000);
    }

}

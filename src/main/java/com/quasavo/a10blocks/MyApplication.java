/*
 * Configures the rating prompt once at app start: AppRate begins counting installs and launches
 * here, and MainActivity later asks it to show the dialog when its conditions are met.
 */
package com.quasavo.a10blocks;

import android.app.Application;

import com.quasavo.a10blocks.util.Logger;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Thresholds: one day since install, five launches, and three days before a "later" choice
        // asks again.
        AppRate.with(getApplicationContext())
                .setInstallDays(1)
                .setLaunchTimes(5)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(mOnClickButtonListener)
                .monitor();
    }

    // 各ボタンのタップ時に実行されるコールバック. AppRate keeps only a weak reference to it, so the
    // application holds it.
    private final OnClickButtonListener mOnClickButtonListener = new OnClickButtonListener() {
        @Override
        public void onClickButton(int which) {
            Logger.d("which: " + which);
        }
    };
}

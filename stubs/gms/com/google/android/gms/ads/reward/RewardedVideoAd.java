// Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads is not served here): a load
// succeeds at once; a shown video is logged and watched to its end, which grants the reward.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {
    private RewardedVideoAdListener mListener;
    private String mAdUnitId;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mAdUnitId = adUnitId;
        if (mListener != null) {
            mListener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return mAdUnitId != null;
    }

    public void show() {
        if (mAdUnitId == null) {
            return;
        }
        Log.i(MobileAds.TAG, "rewarded video " + mAdUnitId + " shown");
        mAdUnitId = null;
        mListener.onRewardedVideoAdOpened();
        mListener.onRewardedVideoStarted();
        mListener.onRewardedVideoCompleted();
        mListener.onRewarded(new RewardItem() {
        });
        mListener.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        mAdUnitId = null;
        mListener = null;
    }
}

// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    /** The log tag under which the ad stand-ins report what they show. */
    public static final String TAG = "Ads";

    /** Nothing to set up on this machine. */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}

// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here): a load
// succeeds at once; a shown ad is logged, and the viewer closes it straight away.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Log.i(MobileAds.TAG, "interstitial " + mAdUnitId + " shown");
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}

// Stand-in for Google Mobile Ads' AdView (play-services-ads is not served here): a load succeeds
// at once, and the banner logs when it is shown or hidden.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdRequest mLoaded;
    private boolean mPaused;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest request) {
        mLoaded = request;
    }

    /** Loading ends as soon as loadAd returns. */
    public boolean isLoading() {
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mLoaded != null && !mPaused) {
            Log.i(MobileAds.TAG, "banner " + mAdUnitId + (visibility == VISIBLE ? " shown" : " hidden"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mAdSize.mHeight * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mLoaded = null;
    }
}

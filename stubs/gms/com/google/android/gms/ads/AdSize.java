// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served here).
package com.google.android.gms.ads;

/** A banner size: the full width and this height in dp. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int mHeight;

    private AdSize(int height) {
        mHeight = height;
    }
}

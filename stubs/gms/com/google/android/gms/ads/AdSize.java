// Stand-in for Google Mobile Ads' AdSize (play-services-ads is not served here).
package com.google.android.gms.ads;

/** A banner size in dp; -1 is the full width. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int mWidth;
    final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}

// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here).
package com.google.android.gms.ads;

/** Receives an ad's events; only the close is sent by this stand-in. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}

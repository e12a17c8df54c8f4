// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served here): the ads here
// load at once, so a request carries nothing they read.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob ad request (the ad service can't be had here): it carries nothing, since
 * the AdView stand-in loads no ad.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

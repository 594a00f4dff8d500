/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad service is not rebuilt
 * here. The banner shows no ad; see stubs/ in README.md.
 */
package com.google.android.gms.ads;

/**
 * No ad service answers, so a request carries nothing.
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

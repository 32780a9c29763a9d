// Stand-in for the ad service's client (Google Mobile Ads), which no registry serves here.
// Only the members this app calls; the request carries nothing, as no ad is ever filled.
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

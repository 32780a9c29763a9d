// Stand-in for the ad service's client (Google Mobile Ads), which no registry serves here.
// Only the members this app calls; no ad is ever filled, so its callbacks never fire.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}

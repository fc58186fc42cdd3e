// Stand-in for Facebook Audience Network (an ad service; the served SDK loads its code from a DEX at run time):
// loadAd reports onAdLoaded, and show logs the placement (tag "InterstitialAd") and reports onInterstitialDisplayed.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoaded(this);
    }

    public boolean show() {
        Log.i("InterstitialAd", "shown: " + placementId);
        listener.onInterstitialDisplayed(this);
        return true;
    }

    public void destroy() {
    }
}

// Stand-in for the ad service's SDK, which is not rebuilt here: there is no ad server to ask, so
// no ad ever loads and show is never reached.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Never calls the stored listener, so no ad callback ever fires.
     */
    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}

/* Stand-in for the Google Mobile Ads SDK, which is not served here: plain behaviour that lets the app run; it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** Loaded once loadAd is called; show() plays it through at once: opened, then closed. */
public class InterstitialAd {
    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}

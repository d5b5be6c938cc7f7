/* Stand-in for the Google Mobile Ads SDK, which is not served here: plain behaviour that lets the app run; it shows no ads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

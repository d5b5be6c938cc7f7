/* Stand-in for the Google Mobile Ads SDK, which is not served here: plain behaviour that lets the app run; it shows no ads. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/** A native ad with no assets. */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public void destroy() {
    }
}

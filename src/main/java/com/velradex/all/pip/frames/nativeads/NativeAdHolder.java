/*
 * Mutable wrapper around one native ad, null until setAd is called.
 */
package com.velradex.all.pip.frames.nativeads;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class NativeAdHolder {
    private UnifiedNativeAd ad;

    public UnifiedNativeAd getAd() {
        return ad;
    }

    public void setAd(UnifiedNativeAd ad) {
        this.ad = ad;
    }
}

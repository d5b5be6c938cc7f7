/*
 * Loads a native ad from the share_native unit with video starting muted, and keeps the latest
 * result in a NativeAdHolder. The constructor records itself and the context in static fields and
 * starts a load only when a network is connected; getInstance returns that last constructed
 * instance. Each loaded ad replaces the holder, and a failed load immediately starts another.
 */
package com.velradex.all.pip.frames.nativeloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velradex.all.pip.frames.R;
import com.velradex.all.pip.frames.nativeads.NativeAdHolder;

public class NativeAdLoader {

    private static NativeAdLoader instance;
    private static Context appContext;
    private NativeAdHolder adHolder;

    /**
     * Every construction overwrites the static instance and context, so getInstance returns the
     * most recent one.
     */
    public NativeAdLoader(Context context) {
        instance = this;
        appContext = context;
        if (isNetworkAvailable(appContext)) {
            loadAd();
        }
    }

    /**
     * If no constructor has run, appContext is still null: isNetworkAvailable catches the
     * NullPointerException and returns false, so the created instance never loads and its holder
     * stays null.
     */
    public static NativeAdLoader getInstance() {
        if (instance == null) {
            instance = new NativeAdLoader(appContext);
        }
        return instance;
    }

    private boolean isNetworkAvailable(Context c) {
        NetworkInfo info = null;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = conMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (info != null && info.isConnected());
    }


    private void loadAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(appContext, appContext.getString(R.string.share_native));
            builder.forUnifiedNativeAd(this::onAdLoaded);
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            // Failure restarts loadAd directly, without a network check, delay or limit.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    loadAd();
                }
            }).build();

            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(appContext.getString(R.string.test_device))
                    .build();

            adLoader.loadAd(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAdLoaded(UnifiedNativeAd ad) {
        // A fresh holder per loaded ad, so a holder obtained earlier keeps the previous ad.
        adHolder = new NativeAdHolder();
        adHolder.setAd(ad);
    }

    /**
     * Null until the first ad finishes loading.
     */
    public NativeAdHolder getAdHolder() {
        return adHolder;
    }
}

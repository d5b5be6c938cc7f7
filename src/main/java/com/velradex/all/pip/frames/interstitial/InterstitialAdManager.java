/*
 * Keeps five interstitial ads, one per category index 0 to 4, with their requests, a show counter
 * and a cooldown flag, all in shared static state. init builds one request and one ad per category
 * and starts each load, so it must run before showAd can find a loaded ad. showAd shows the chosen
 * ad only when the gate passes; closing that ad counts the show, starts a 60-second cooldown and
 * reloads the same ad before notifying the caller. reset cancels the cooldown, drops the ads and
 * clears the counters, so init is needed again before another ad can show.
 */
package com.velradex.all.pip.frames.interstitial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velradex.all.pip.frames.R;

public class InterstitialAdManager {
    /**
     * One ad per category: 0 flower, 1 scenery, 2 creative, 3 love, 4 share; null before init and
     * after reset.
     */
    private static InterstitialAd sceneryWallAd, flowerWallAd, creativeWallAd, loveWallAd, shareWallAd;
    private static CountDownTimer cooldownTimer;
    /**
     * True only once a cooldown has run to completion; the timer's ticks hold it false while the
     * cooldown runs.
     */
    private static boolean adAllowed;
    /**
     * Number of ads closed since start or the last reset; zero selects the first-ad clause of the
     * gate in showAd.
     */
    private static int showCount;
    /**
     * Kept after reset and reused for every reload of the matching ad.
     */
    private static AdRequest sceneryWallRequest, flowerWallRequest, creativeWallRequest, loveWallRequest, shareWallRequest;

    public static void init(Context context) {
        // 60 * 1000 = 60000 ms cooldown ticking every 50 ms; each tick sets the flag false, so the
        // gate stays shut until onFinish, and restarting the timer after the next close shuts it
        // again.
        cooldownTimer = new CountDownTimer(60 * 1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                adAllowed = false;
            }

            @Override
            public void onFinish() {
                adAllowed = true;
            }
        };
        // Each request registers the device id from resources as a test device; one request per
        // category is kept for later reloads.
        flowerWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        sceneryWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        loveWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        creativeWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();
        shareWallRequest = new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build();

        // Loading starts here without any listener from this class, so a failed first load is not
        // retried here; retries come only from the listener that showAd attaches.
        flowerWallAd = new InterstitialAd(context);
        flowerWallAd.setAdUnitId(context.getResources().getString(R.string.flower_wall_id));
        flowerWallAd.loadAd(flowerWallRequest);

        sceneryWallAd = new InterstitialAd(context);
        sceneryWallAd.setAdUnitId(context.getResources().getString(R.string.scenery_wall_id));
        sceneryWallAd.loadAd(sceneryWallRequest);

        creativeWallAd = new InterstitialAd(context);
        creativeWallAd.setAdUnitId(context.getResources().getString(R.string.creative_wall_id));
        creativeWallAd.loadAd(creativeWallRequest);

        loveWallAd = new InterstitialAd(context);
        loveWallAd.setAdUnitId(context.getResources().getString(R.string.love_wall_id));
        loveWallAd.loadAd(loveWallRequest);

        shareWallAd = new InterstitialAd(context);
        shareWallAd.setAdUnitId(context.getResources().getString(R.string.share_wall_id));
        shareWallAd.loadAd(shareWallRequest);
    }

    /**
     * Shows the ad for the given category, or posts the listener callback when the gate is shut or
     * that ad is missing or not loaded. Example: fresh state (adAllowed false, showCount 0)
     * passes; after one close showCount is 1, and calls are refused for 60 seconds until onFinish
     * sets adAllowed true.
     */
    public static void showAd(Context context, AdClosedListener listener, int category) {
        try {
            // The first ad may show at once; later ones only once the cooldown has finished.
            if ((!adAllowed && showCount == 0) || (adAllowed && showCount > 0)) {

                // A category outside 0 to 4 passes the gate but matches no branch, so nothing
                // shows and the listener is not called.
                if (category == 0) {
                    if (flowerWallAd != null && flowerWallAd.isLoaded()) {
                        // The listener is replaced on each show, so it captures this call's
                        // context and listener; its callbacks serve this show and later reloads of
                        // the same ad.
                        flowerWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // Counting the show first moves later calls off the first-ad
                                // clause and onto the cooldown clause.
                                showCount++;
                                cooldownTimer.start();
                                // Reloads the same ad unit so it can show again after the
                                // cooldown; without a connection no reload is requested here.
                                if (isNetworkAvailable(context) && flowerWallAd != null && flowerWallRequest != null) {
                                    flowerWallAd.loadAd(flowerWallRequest);
                                }
                                // Notification comes last, after the counter, cooldown and reload
                                // are already set up.
                                if (listener != null)
                                    listener.onAdClosedListener();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Retries at once on every failure while a connection is reported,
                                // with no delay or retry limit.
                                if (isNetworkAvailable(context) && flowerWallAd != null && flowerWallRequest != null) {
                                    flowerWallAd.loadAd(flowerWallRequest);
                                }
                            }
                        });
                        flowerWallAd.show();
                    } else {
                        if (listener != null) {
                            // When no ad is ready, the callback still fires, posted to the main
                            // thread, so it runs after showAd returns.
                            new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                        }
                    }
                } else if (category == 1) {
                    // Same gate-passed sequence as category 0 (show, count, cooldown, reload,
                    // notify), for the scenery ad.
                    if (sceneryWallAd != null && sceneryWallAd.isLoaded()) {
                        sceneryWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                showCount++;
                                cooldownTimer.start();
                                if (isNetworkAvailable(context) && sceneryWallAd != null && sceneryWallRequest != null) {
                                    sceneryWallAd.loadAd(sceneryWallRequest);
                                }
                                if (listener != null)
                                    listener.onAdClosedListener();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (isNetworkAvailable(context) && sceneryWallAd != null && sceneryWallRequest != null) {
                                    sceneryWallAd.loadAd(sceneryWallRequest);
                                }
                            }
                        });
                        sceneryWallAd.show();
                    } else {
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                        }
                    }
                } else if (category == 2) {
                    // Same sequence as category 0, for the creative ad.
                    if (creativeWallAd != null && creativeWallAd.isLoaded()) {
                        creativeWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                showCount++;
                                cooldownTimer.start();
                                if (isNetworkAvailable(context) && creativeWallAd != null && creativeWallRequest != null) {
                                    creativeWallAd.loadAd(creativeWallRequest);
                                }
                                if (listener != null)
                                    listener.onAdClosedListener();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (isNetworkAvailable(context) && creativeWallAd != null && creativeWallRequest != null) {
                                    creativeWallAd.loadAd(creativeWallRequest);
                                }
                            }
                        });
                        creativeWallAd.show();
                    } else {
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                        }
                    }
                } else if (category == 3) {
                    // Same sequence as category 0, for the love ad.
                    if (loveWallAd != null && loveWallAd.isLoaded()) {
                        loveWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                showCount++;
                                cooldownTimer.start();
                                if (isNetworkAvailable(context) && loveWallAd != null && loveWallRequest != null) {
                                    loveWallAd.loadAd(loveWallRequest);
                                }
                                if (listener != null)
                                    listener.onAdClosedListener();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (isNetworkAvailable(context) && loveWallAd != null && loveWallRequest != null) {
                                    loveWallAd.loadAd(loveWallRequest);
                                }
                            }
                        });
                        loveWallAd.show();
                    } else {
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                        }
                    }
                } else if (category == 4) {
                    // Same sequence as category 0, for the share ad.
                    if (shareWallAd != null && shareWallAd.isLoaded()) {
                        shareWallAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                showCount++;
                                cooldownTimer.start();
                                if (isNetworkAvailable(context) && shareWallAd != null && shareWallRequest != null) {
                                    shareWallAd.loadAd(shareWallRequest);
                                }
                                if (listener != null)
                                    listener.onAdClosedListener();
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                if (isNetworkAvailable(context) && shareWallAd != null && shareWallRequest != null) {
                                    shareWallAd.loadAd(shareWallRequest);
                                }
                            }
                        });
                        shareWallAd.show();
                    } else {
                        if (listener != null) {
                            new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                        }
                    }
                }
            } else {
                if (listener != null) {
                    // Calls made during the cooldown get the same posted callback, so callers
                    // always hear back exactly once per accepted call.
                    new Handler(Looper.getMainLooper()).post(listener::onAdClosedListener);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed; if it occurs before a callback is posted or
            // the ad is shown, the listener is not called for this request.
            e.printStackTrace();
        }
    }


    /**
     * Cancelling the timer stops a pending onFinish from reopening the gate; with the ads nulled,
     * every showAd posts the callback until init runs again, and the counters return to the
     * first-ad state.
     */
    public static void reset() {
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        flowerWallAd = null;
        sceneryWallAd = null;
        creativeWallAd = null;
        loveWallAd = null;
        shareWallAd = null;
        adAllowed = false;
        showCount = 0;
    }


    /**
     * Returns false when the connectivity service lookup throws or when there is no active,
     * connected network.
     */
    private static boolean isNetworkAvailable(Context c) {
        NetworkInfo info = null;
        try {
            ConnectivityManager conMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = conMgr.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (info != null && info.isConnected());
    }

    /**
     * Invoked on the main thread: from the ad's close callback, or posted there when no ad shows.
     */
    public interface AdClosedListener {
        void onAdClosedListener();
    }
}

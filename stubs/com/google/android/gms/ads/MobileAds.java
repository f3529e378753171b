// Stand-in for the Mobile Ads SDK entry point. No ad is ever fetched: every load (banner,
// interstitial or rewarded) completes 1 s later, as a network load would, on the main thread
// and reports loaded to the listener set at that time, or reports failure with FAIL_CODE while a
// test has called setLoadsFail(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    static final int LOAD_DELAY_MS = 1000;
    static final int FAIL_CODE = 3;
    private static boolean loadsFail;

    // Test only: makes every load that completes from now on fail (or succeed again).
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new Rewarded();
    }

    // Runs a load's completion later on the main thread, telling it whether the load failed.
    static void completeLoad(final LoadResult result) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> result.done(loadsFail), LOAD_DELAY_MS);
    }

    interface LoadResult {
        void done(boolean failed);
    }

    // The rewarded ad: show() runs the whole video at once and rewards 100.
    private static class Rewarded implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;
        private boolean destroyed;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            completeLoad(failed -> {
                if (destroyed) {
                    return;
                }
                loaded = !failed;
                if (listener == null) {
                    return;
                }
                if (failed) {
                    listener.onRewardedVideoAdFailedToLoad(FAIL_CODE);
                } else {
                    listener.onRewardedVideoAdLoaded();
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded || destroyed) {
                return;
            }
            loaded = false;
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewarded(() -> 100);
            listener.onRewardedVideoCompleted();
            listener.onRewardedVideoAdClosed();
        }

        @Override
        public void destroy(Context context) {
            destroyed = true;
            loaded = false;
        }

        // Nothing plays in the background, so there is nothing to pause.
        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }
    }
}

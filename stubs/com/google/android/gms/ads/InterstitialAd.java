// Stand-in for the Mobile Ads SDK's interstitial ad. Loads complete as MobileAds describes;
// show() takes a loaded ad and reports it closed at once, as if the user closed it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.completeLoad(failed -> {
            loaded = !failed;
            if (listener == null) {
                return;
            }
            if (failed) {
                listener.onAdFailedToLoad(MobileAds.FAIL_CODE);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}

// Stand-in for the Mobile Ads SDK's banner view: a FrameLayout showing a plain "Ad" text. Loads
// complete as MobileAds describes.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.completeLoad(failed -> {
            if (destroyed || listener == null) {
                return;
            }
            if (failed) {
                listener.onAdFailedToLoad(MobileAds.FAIL_CODE);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    // Loads still pending are not reported once destroyed.
    public void destroy() {
        destroyed = true;
    }

    // The placeholder never refreshes, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }
}

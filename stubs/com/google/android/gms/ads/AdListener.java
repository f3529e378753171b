// Stand-in for the Mobile Ads SDK's ad listener: every callback does nothing unless overridden.
package com.google.android.gms.ads;

public class AdListener {

    // Closed.
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    // Loaded.
    public void d() {
    }
}

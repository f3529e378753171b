/*
 * Keeps all ad state in static fields shared across activities: an interstitial, a rewarded ad
 * reference, and a medium-rectangle exit banner that ExitDialogFragment embeds. Interstitials are
 * gated by a click counter, by exitAdEnabled and by a count of consecutive load failures.
 * incrementUserClicks raises the counter and showing an ad resets it, while loadInterstitialAd's
 * listener raises and clears the failure count. tryShowInterstitial runs these checks before
 * showing or reloading, and can finish the activity on a back press. showBannerAd sizes and loads
 * an inline banner, and releaseAds drops or destroys the held ads.
 */
package com.galnonia.justriddles.utils;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.galnonia.justriddles.R;

public class AdManager {

	static InterstitialAd interstitialAd;
    public static RewardedVideoAd rewardedAd;
	public static AdView exitBannerAd;
	public static boolean exitAdEnabled=false;
	public static boolean bannerEnabled=false;  
	/**
	 * Set only by the exit banner's listener; ExitDialogFragment checks it before embedding the
	 * ad.
	 */
	public static boolean exitAdLoaded=false;  
	static int maxFailedAttempts=4;
	/**
	 * Incremented by each interstitial onAdFailedToLoad and reset to 0 by onAdLoaded, so it counts
	 * failures in a row. Once it reaches maxFailedAttempts, the show methods request no further
	 * reloads.
	 */
	static int failedAttempts=0;
	/**
	 * Raised by incrementUserClicks and CommonUtils.countUserClick. shouldShowInterstitial needs
	 * more than 12, and showing an interstitial resets it to 0.
	 */
	public static int userClicks=0;

	/**
	 * Converts the display width from pixels to dp, e.g. 1080 px at density 3.0 gives 360, and
	 * asks the SDK for an anchored adaptive banner of that width. Returns null if anything throws,
	 * which makes showBannerAd skip the load.
	 */
	public static AdSize getAdSize(Activity activity) {

		// Determine the screen width (less decorations) to use for the ad width.
		try {

			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			float widthPixels = outMetrics.widthPixels;
			float density = outMetrics.density;
			int adWidth = (int) (widthPixels / density);        

			// Get adaptive ad size and return for setting on the ad view.
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

		}catch (Exception e){
			CommonUtils.logException(e);
			return null;
		}
	}

	/**
	 * Only the exit banner is destroyed; the interstitial and rewarded references are just
	 * cleared, so later calls see a null interstitial.
	 */
	public static void releaseAds(){
		try { 
			if(interstitialAd!=null){interstitialAd=null;}
			if(rewardedAd!=null){rewardedAd=null;}
			if(exitBannerAd!=null){
				exitBannerAd.destroy();
				exitBannerAd=null;
			} 

		}catch (Exception e){
			CommonUtils.logException(e);
		}
	}

	/**
	 * Does nothing without a connection or a non-null view. The container is emptied first so
	 * repeated calls do not stack banners. Tablets, meaning a 7-inch diagonal or more per
	 * CommonUtils.isTablet, get a fixed leaderboard size instead of an adaptive one.
	 */
	public static void showBannerAd(final Activity activity, final FrameLayout container, final AdView bannerAdView) {
		try{
			CommonUtils.logDebug("showAdmobBannerAd++++++++");
			if( CommonUtils.isNetworkAvailable(activity) && bannerAdView!=null){

				bannerAdView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));

				// Remove the banner ad view if it already exists
				container.removeAllViews();

				container.addView(bannerAdView);

				// Initiate a generic request to load it with an ad
				final AdRequest adRequest = new AdRequest.Builder().build();

				// Get the adaptive ad size.
				final AdSize adSize = CommonUtils.isTablet(activity) ? AdSize.LEADERBOARD : getAdSize(activity);

				// Set the adSize (width and height) appropriate for the screen's width.
				if(adSize!=null){
					bannerAdView.setAdSize(adSize);
					bannerAdView.loadAd(adRequest);

					// Set the adListener.
					bannerAdView.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							CommonUtils.logDebug("AdmobBanner onAdClosed!");
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
							super.onAdFailedToLoad(errorCode);
							// INVISIBLE hides the banner area but keeps its space in the layout.
							container.setVisibility(View.INVISIBLE);
							CommonUtils.logDebug("AdmobBanner onAdFailedToLoad: "+errorCode);
						}

						@Override
						public void onAdLoaded() {
							super.onAdLoaded();
							// Ensure banner view is VISIBLE when successful
							container.setVisibility(View.VISIBLE);
							CommonUtils.logDebug("AdmobBanner onAdLoaded");
						}
					});
				} 
			}
		}catch (Exception e){
			CommonUtils.logException(e);
		} 
	}

	/** Show interstitial ad after a short delay if it is loaded.
	 * Otherwise finish the activity when finishAfter is true and load the ad again.
	 */
	public static void showInterstitialAd(final Activity activity, final boolean finishAfter) {		
		try{
			CommonUtils.logDebug("showAdmobInterestialAd+++++");
			// When the ad is ready, the click counter restarts and the show is posted 1000 ms
			// later on the calling thread's looper. finishAfter is not applied on this path.
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				resetUserClicks();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-checked because releaseAds may clear the field during the delay.
						if (interstitialAd != null) {
							interstitialAd.show();
						}
					}
				}, 1000);	
			}else{
				// Without a ready ad, the activity is finished first, then a reload is requested
				// while fewer than 4 loads have failed in a row.
				if(finishAfter){
					activity.finish();
				}
				if(failedAttempts<maxFailedAttempts) {
					CommonUtils.logDebug("showAdmobInterestialAd loadAD");
					interstitialAd.loadAd(new AdRequest.Builder().build());//again load interestialad
				}
			}
		}catch (Exception e){
			CommonUtils.logException(e);
		}
	}

	public static void resetUserClicks(){
		userClicks=0;
		CommonUtils.logDebug("resetUserClicks:"+userClicks);
	}
  
	public static void loadExitBannerAd(final Activity activity) {
		try{
			// Does nothing unless exitAdEnabled. Otherwise each call replaces exitBannerAd with a
			// fresh view, and exitAdLoaded changes only when that view's listener reports.
			if(!exitAdEnabled){
				return;
			}
			CommonUtils.logDebug("loadExitBottomSheetAd"); 
			exitBannerAd= new AdView(activity); 
			exitBannerAd.setAdUnitId(activity.getResources().getString(R.string.banner_ad_unit_id));
			exitBannerAd.setAdSize(AdSize.MEDIUM_RECTANGLE); 

			final AdRequest adRequest = new AdRequest.Builder().build();
			exitBannerAd.loadAd(adRequest);
			exitBannerAd.setAdListener(new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					CommonUtils.logDebug("loadExitBottom: Admob onAdLoaded: "+errorCode);
					exitAdLoaded=false;
				}
				@Override
				public void onAdLoaded() {
					CommonUtils.logDebug("loadExitBottom: Admob onAdLoaded");
					exitAdLoaded=true;
				}
			});
		}catch (Exception e){
			CommonUtils.logException(e);
		}
	}

	/** Show interstitial ad in back pressed.
	 *  Try loading if it's not loaded
	 */
	public static void  tryShowInterstitial(final Activity activity, boolean isBackPressed) {
		try{ 
			CommonUtils.logDebug("showInterestialAds isBackPressed: "+isBackPressed +"::: noOfTries: "+failedAttempts);

			// The call ends before any ad work if there are fewer than 13 clicks, 4 or more
			// failures in a row, or exit ads are disabled; a back press still finishes the
			// activity.
			boolean canShow = shouldShowInterstitial();
			if( !canShow || failedAttempts>=maxFailedAttempts || !exitAdEnabled){
				if(isBackPressed){
					activity.finish();
				}
				return;
			} 

			if(interstitialAd!=null){
				CommonUtils.logDebug("showInterestialAds mInterstitialAd: "+interstitialAd.isLoaded());
			}

			// No connection ends the call the same way.
			if(!canShow ||!CommonUtils.isNetworkAvailable(activity)){
				if(isBackPressed){
					activity.finish();
				}
				return;
			}
			// Example: with 13 clicks, a loaded ad and a back press, the ad is shown, clicks reset
			// and the activity keeps running. With no ad object yet, one is created and the
			// activity finishes at once.
			if (interstitialAd != null && interstitialAd.isLoaded()){
				showInterstitialAd(activity,isBackPressed);
			} 
			else if(interstitialAd ==null){
				loadInterstitialAd(activity);
				if(isBackPressed){
					activity.finish();
				}
			}
			else {
				// An existing but unloaded ad is asked to load again, and a back press still
				// finishes the activity.
				if(failedAttempts<maxFailedAttempts) {
					CommonUtils.logDebug("showAdmobInterestialAd loadAD+++");
					interstitialAd.loadAd(new AdRequest.Builder().build());//again load ad
					if(isBackPressed){
						activity.finish();
					}
				}
			}

		}catch (Exception e){
			CommonUtils.logException(e);
		}
	}

	/** Load interstitial ad
	 */
	public static void loadInterstitialAd(final Activity activity) {
		try{
			CommonUtils.logDebug("setAdmobInterstialAd+++++");

			// Replaces any existing interstitial and requests its ad.
			interstitialAd= new InterstitialAd(activity);
			interstitialAd.setAdUnitId(activity.getResources().getString(R.string.interstitial_ad_id));
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() { 
					CommonUtils.logDebug("Admob InterstialAd ad onAdClosed!");
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					CommonUtils.logDebug("Admob InterstialAd ad onAdFailedToLoad: "+errorCode);
					// Four failures in a row bring this to maxFailedAttempts. After that,
					// tryShowInterstitial stops trying and only finishes on a back press.
					failedAttempts++;

				}
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					CommonUtils.logDebug("Admob InterstialAd ad onAdLoaded!");
					// A successful load clears the run of failures.
					failedAttempts=0;			 
				} 
			});
			interstitialAd.loadAd(new AdRequest.Builder().build());

		}catch (Exception e){
			CommonUtils.logException(e);
		}
	}

	/** Decide whether interstitial ad to show or not based on various checks
	 */
	public static boolean shouldShowInterstitial() {
		if(!exitAdEnabled)
			return false;

		// The comparison is strict, so the 13th counted click is the first that allows an ad.
		boolean showAd = (userClicks > 12);
		CommonUtils.logDebug("showInterstitialAd showAd:" + showAd + "::: clicks: " + userClicks);
		return showAd;
	}


	/** updates no. of user clicks
	 */
	public static void incrementUserClicks() {
		userClicks++;
		CommonUtils.logDebug("updateUserClicks:" + userClicks);
	}
}

/*
 * Static helpers used across the app: unit and screen-size conversion, progress dialogs, app
 * sharing, vibration, network and package checks, analytics and exception logging, and text
 * cleanup. Most take a Context to reach resources, preferences or system services. isTablet and
 * isNetworkAvailable also drive AdManager's banner and interstitial decisions.
 */
package com.galnonia.justriddles.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;

public class CommonUtils {

	/**
	 * Starts as Base64 text. PrefsManager.decodeKey overwrites it with the decoded string when its
	 * length is not 16, so its meaning depends on whether that has run.
	 */
	public static String encodedKey = "Z3ZhcHBzZ3ZhcHBzMTIzNA==";

	/**
	 * Scales by densityDpi over 160, e.g. 16 dp at 480 dpi is 48 px.
	 */
	public static float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
	}


	/**
	 Returns progressDialog.Call progressDialog.dismiss() to dismiss.
	 * */
	public static ProgressDialog showProgressDialog(final Context context){
		
		ProgressDialog progressDialog = new ProgressDialog(context);
		try{
		// show() is wrapped because it throws BadTokenException when the context's window is gone;
		// the dialog is still configured and returned.
		progressDialog.show();
		
		}catch(WindowManager.BadTokenException e){
			CommonUtils.logException(e);
		}
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Set after show(), once the dialog has built its default layout, so this layout replaces
		// it.
		progressDialog.setContentView(R.layout.my_progress);
		return progressDialog;
	}

	public static Uri getAssetIconUri(Context context, String name){
		// The context is not used; the name is resolved inside the app_icons asset folder.
		return Uri.parse("file:///android_asset/" + "app_icons" + "/" + name);
	}

	/**
	 * Same increment as AdManager.incrementUserClicks, feeding the interstitial click threshold.
	 */
	public static void countUserClick(){
		AdManager.userClicks++;
		CommonUtils.logDebug("updateUserClicks:" + AdManager.userClicks);
	}

	public static void showToast(Context context, String msg, int duration){
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * To track "user events" those are not automatically tracked or tracked by ads.
	 * @param mFirebaseAnalytics
	 * @param activityName
	 * @param eventName
	 * @param paramKey
	 * @param paramValue
	 */
    public static void logEvent(FirebaseAnalytics mFirebaseAnalytics , String activityName, String eventName, String paramKey, String paramValue) {

		// The bundle always carries the activity name under ACTIVITY plus one caller-chosen pair.
		// With null analytics, the event is dropped.
		Bundle bundle = new Bundle();
		bundle.putString("ACTIVITY", activityName);
		bundle.putString(paramKey, paramValue);

		if(mFirebaseAnalytics !=null){
			mFirebaseAnalytics.logEvent(eventName, bundle);
		}
	}

    public static void logException(Exception e){
		Log.e("Riddles", "Exception: ", e);
	}

	// Debug logging is disabled.
    public static void logDebug(String str){
	} 
 
	public static boolean isLevelHidden(int levelNum){
        
		CommonUtils.logDebug("isLevelHidden: " + levelNum);

		// Anything up to 50 counts as shown; 51 and above is hidden.
		return levelNum > 50;
	}
	
	public static boolean isPackageInstalled(String packagename, Activity context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        // Only whether the lookup succeeds matters; NameNotFoundException means the package is
	        // absent.
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	public static String replaceHtmlBreaks( String input ) {
		
		if(input!=null){
			// Replaces four exact lowercase spellings of the break tag, e.g. "a<br/>b" becomes
			// "a\nb". "<BR>" is left as is, and null yields an empty string.
			return input.replaceAll("(<br />)", "\n").replaceAll("(<br/>)", "\n").replaceAll("(<br>)", "\n").replaceAll("(<br >)", "\n");
		}else{
			return "";
		}
	    
	}
	
	/**Check whether device online or off*/
	public static boolean isNetworkAvailable(Context context) {
		   ConnectivityManager connectivityManager 
		         = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // Returns true only when an active network exists and reports itself connected.
		    return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
	}
	
	/**Check whether the device is tablet or not  */
	public static boolean isTablet(Context context) {
		// The context must be an Activity, or the cast throws.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		  display.getMetrics(outMetrics);

	    // Physical size is pixels over dots per inch. For example, 1200 x 1920 px at 240 dpi is 5
	    // x 8 inches, a diagonal of about 9.43, so it counts as a tablet; exactly 7 inches also
	    // counts.
	    float widthInches = outMetrics.widthPixels / outMetrics.xdpi;
        float heightInches = outMetrics.heightPixels / outMetrics.ydpi;

        // Pythagoras theorem
        double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        return (diagonalInches >= 7) ? true : false;
}

	/**Share the app's store link through a chooser. */
	public static void shareApp(Context context) {
		
		// Any exception while building or starting the share is logged and reported with an error
		// toast.
		try{
		
		showToast(context, context.getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
		
		String subject=context.getString(R.string.app_name)+" App in town!";
		String shareString="https://play.google.com/store/apps/details?id="+context.getPackageName();
		
		final String shareMessage="Hi! Take a look at this amazing app "+context.getResources().getString(R.string.app_name)+
				". It's a great app and Its free!! You should get it too.\n\n"+shareString;
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		context.startActivity(Intent.createChooser(shareIntent,context.getResources().getString(R.string.share_via)));
		
		}catch (Exception e) {
			Toast.makeText(context,context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			CommonUtils.logException(e); 
		}
	}

	/** provide vibration is it is enabled in the settings
	 */
	public static void vibrate(Context context) {     
		// Vibration defaults to on when the preference was never set; each call buzzes for 25 ms.
		boolean isVibrationOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_vibrate), true);
		if(isVibrationOn){
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE );
			v.vibrate(25);
		}  
	}

}

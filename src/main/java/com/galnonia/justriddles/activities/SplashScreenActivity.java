/*
 * Launch screen that counts app starts and records the installed version name in preferences, then
 * opens DashboardActivity after splashDelay milliseconds and finishes. onCreate reads the saved
 * version and launch count before calling checkAppVersion, which compares the current version
 * against that saved value. The delayed runnable is posted on handler and removed in onDestroy.
 */
package com.galnonia.justriddles.activities;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;

public class SplashScreenActivity extends AppCompatActivity{

    /**
     * Delay in milliseconds before the dashboard opens; 2000 means two seconds.
     */
    long splashDelay = 2000;
    int launchCount = 0;
    String savedVersion;
    PrefsManager prefs = null;
    private final Handler handler = new Handler();

    /**
     * Relies on onCreate having set prefs and savedVersion first. It stores the current version
     * name only when it differs from the saved one, which defaults to "1.0".
     */
    public void checkAppVersion(){
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        if(!savedVersion.equals(version)) {
            prefs.putString("VERSION_NAME", version);
            CommonUtils.logDebug("New version: "+version);

        }

        else
            CommonUtils.logDebug("version: "+version);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(options);

            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }

        setContentView(R.layout.activity_splash);

        prefs = PrefsManager.getInstance(getApplicationContext());
        savedVersion = prefs.getString("VERSION_NAME", "1.0");
        launchCount = prefs.getInt("KEY_APP_LAUNCH_COUNT", 0);
        // A first launch reads 0 and stores 1.
        launchCount++;
        prefs.putInt("KEY_APP_LAUNCH_COUNT", launchCount);

        checkAppVersion();

        CommonUtils.logDebug("Packagename :"+getPackageName()+"; appLaunchCount: "+launchCount);

        CommonUtils.logDebug("old version: "+savedVersion);

        // The runnable finishes the splash screen, so going back from the dashboard does not
        // return here.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent launchActivity = new Intent(SplashScreenActivity.this, DashboardActivity.class);
                startActivity(launchActivity);
                finish();
            }
        }, splashDelay);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume(){ super.onResume();}

    @Override
    public void onDestroy() {
        // Back or a re-creation before the delay: this splash opens no dashboard.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

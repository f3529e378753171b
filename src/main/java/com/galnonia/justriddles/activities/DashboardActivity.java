/*
 * Runs the riddle app's home screen. On create it fixes the font scale, makes the status bar
 * transparent, reads saved settings, starts the remote config fetch that turns ads on, schedules
 * the daily reminder, wires the four buttons and opens a pending notification. It must call
 * initSettings before initButtons and handleNotificationIntent, because initSettings creates
 * progressDialog and prefs. Back presses go through handleExit. It picks a rate dialog, an exit-ad
 * dialog, a trending-apps dialog, or press-twice-to-exit. The trending list is parsed from an
 * asset on a background task and shared through a static volatile field.
 */
package com.galnonia.justriddles.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.adapter.OnItemClickListener;
import com.galnonia.justriddles.adapter.TrendingAppAdapter;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.fragments.ExitDialogFragment;
import com.galnonia.justriddles.models.RiddleText;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;
import com.galnonia.justriddles.scheduling.AlarmReceiver;
import com.galnonia.justriddles.scheduling.AlarmScheduler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity
        extends AppCompatActivity
        implements View.OnClickListener {
    /**
     * Stays null until remote config enables ads and loadAds creates it, so every lifecycle call
     * on it checks for null first.
     */
    AdView adView;
    /**
     * Null until a remote config fetch succeeds, then holds MORE_APPS_ALERT_ENABLED.
     */
    Boolean moreAppsAlertEnabled;
    boolean appRated;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Read from preferences in initSettings, where it decides whether the rate dialog is due on
     * this launch.
     */
    public static int launchCount;
    /**
     * Written by loadStoreApps on a background thread and read on the main thread by handleExit
     * and the trending dialog. It is null until the first load, and volatile so the main thread
     * sees the finished list once it is assigned.
     */
    public static volatile ArrayList<RiddleText> trendingApps;
    /**
     * Created in initSettings and dismissed by initButtons, so it only covers the synchronous
     * setup in onCreate.
     */
    ProgressDialog progressDialog = null;
    private FrameLayout adContainer;
    private AdHelper adHelper = null;
    PrefsManager prefs = null;
    private String tag = DashboardActivity.class.getSimpleName();
    private FirebaseAnalytics analytics;
    Button playButton = null;
    Button settingsButton = null;
    Button rateButton = null;
    Button allRiddlesButton = null;
    /**
     * Set by the first fallback back press and cleared three seconds later. A second press while
     * it is true finishes the activity.
     */
    private boolean backPressedOnce = false;
    /**
     * Cleared once the user taps a trending app or cancels that dialog, so later back presses on
     * this instance skip the trending dialog.
     */
    Boolean notificationEnabled = true, showTrending = true;
    String notificationTime = null;
    /**
     * Set by initSettings on some launches and cleared once the user chooses to rate. While true,
     * back presses show the rate dialog first and loadAds skips the exit banner.
     */
    boolean showRateDialog = false;
    ExitDialogFragment exitDialog = null;

    /**
     * Moves loadStoreApps off the main thread. Its result is always false and is only logged.
     */
    private class StoreAppsLoader extends AsyncTask<String,Void,Boolean> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(String... params) {

            loadStoreApps();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            CommonUtils.logDebug("onPostExecute:" + result);
        }
    }

    /**
     * Builds the rating prompt that handleExit shows on a back press. The title takes the app
     * name, so an app_name of "Riddles" gives "Rate Riddles Game !!!".
     */
    private AlertDialog buildRateDialog() {
        Resources res = getResources();
        String title = "Rate " + res.getString(R.string.app_name) + " Game !!!";
        String message = res.getString(R.string.rate_heading_text);
        final String APP_PACKAGE_NAME = getPackageName();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rate = inflater.inflate(R.layout.rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this)
                .setNeutralButton(getString(R.string.rate_neutral_text),
                                  new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog,int id) {
                                          CommonUtils.vibrate(DashboardActivity.this);
                                          CommonUtils.logEvent(analytics,tag,"EVENT","RATING_TAP","LATER");
                                          dialog.dismiss();
                                          // The dialog comes from a back press, so choosing later
                                          // also closes the screen.
                                          DashboardActivity.this.finish();
                                      }
                }).setPositiveButton(getString(R.string.rate_positive_text),
                                     new DialogInterface.OnClickListener() {
                                         @Override
                                         public void onClick(DialogInterface dialog,int which) {
                                             CommonUtils.vibrate(DashboardActivity.this);
                                             openStore(APP_PACKAGE_NAME);
                                             // Storing the rating keeps initSettings from setting
                                             // showRateDialog on later launches, and clearing it
                                             // stops asking on this one. The activity stays open
                                             // after the store is opened.
                                             prefs.putBoolean("KEY_APP_RATING",true);
                                             appRated = true;
                                             showRateDialog = false;
                                         }
                }).setMessage(message).setTitle(title).setView(rate);

        return builder.create();

    }



    /**
     * Checks the branches in priority order: rate dialog, then the exit-ad dialog, then trending
     * apps. Each of the first three needs a network connection at the moment of the press. Offline
     * presses always fall through to the press-twice rule.
     */
    private void handleExit() {
        try {
            boolean isOnline = CommonUtils.isNetworkAvailable(this);

            if (showRateDialog && isOnline) {
                AlertDialog dialog = buildRateDialog();

                dialog.show();

            } else if (isOnline && AdManager.exitAdLoaded) {

                showExitDialog();

            } else if (isOnline && showTrending && trendingApps != null && trendingApps.size() > 0) {

                showTrendingAppsDialog();

            } else {

                // The first fallback press only shows a toast, and a second press within three
                // seconds finishes.
                if (backPressedOnce) {
                    this.finish();
                } else {
                    this.backPressedOnce = true;
                    Toast.makeText(this, getString(R.string.exit_toast_msg), Toast.LENGTH_SHORT)
                         .show();
                }
                // Every fallback press posts its own reset. For example, presses at 0 s and 2 s
                // exit, but presses at 0 s and 4 s show the toast again, because the flag was
                // cleared at 3 s.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000);
            }

        } catch (Exception e) {
            // Any failure shows a generic error toast and leaves the activity open.
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
        }
    }

    /**
     * Shows a full-width dialog listing trendingApps. Tapping an app opens its store page, Exit
     * finishes the activity, and Cancel just closes the dialog.
     */
    private void showTrendingAppsDialog() {

        final Dialog dialog = new Dialog(this);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_trending_apps_dialog,null);

        Button exit = view.findViewById(R.id.exit_button);
        Button cancel = view.findViewById(R.id.cancel_button);

        RecyclerView recyclerView = view.findViewById(R.id.trending_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        TrendingAppAdapter trendingAppAdapter =
                new TrendingAppAdapter(this,trendingApps);
        recyclerView.setAdapter(trendingAppAdapter);

        trendingAppAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view,int position) {
                CommonUtils.logDebug("Click Position+++++++: " + position);
                dialog.dismiss();
                // Reads the static field again at click time rather than the list handed to the
                // adapter.
                if (trendingApps != null && trendingApps.size() > 0) {

                    if (trendingApps.get(position) != null) {
                        RiddleText app = trendingApps.get(position);
                        // loadStoreApps stores the package name in the explanation field.
                        openStore(app.getExplanation());
                        // Takes the last dot-separated part of the package name as the analytics
                        // value, so "com.example.wordgame" logs "wordgame".
                        String appName = app.getExplanation().split("\\.")[app
                                                                             .getExplanation()
                                                                                   .split("\\.").length - 1];
                        CommonUtils.logDebug("appName: " + appName);
                        CommonUtils.logEvent(analytics,tag,"EVENT","TRENDING_APP",appName);
                        // Stops this dialog from being offered again on later back presses.
                        showTrending = false;
                        CommonUtils.vibrate(DashboardActivity.this);
                    }
                }
            }
        });

        dialog.setContentView(view);
        // Copies the dialog window's current attributes and overrides only the size, so the dialog
        // spans the screen width and fits its content height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtils.vibrate(DashboardActivity.this);
                CommonUtils.logEvent(analytics,tag,"EVENT","TRENDING_APP","EXIT");
                dialog.dismiss();
                finish();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtils.vibrate(DashboardActivity.this);
                CommonUtils.logEvent(analytics,tag,"EVENT","TRENDING_APP","CANCEL");
                showTrending = false;
                dialog.dismiss();
            }
        });
    }

    /**
     * Tries the Play Store app's market scheme first. If no activity can handle that,
     * startActivity throws ActivityNotFoundException and the web store URL is opened instead.
     */
    public void openStore(String packageName) {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse("market://details?id=" + packageName));

        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Overrides the user's system font size so sp text is sized as at scale 1. For example, at
     * density 2.0 scaledDensity becomes 2.0, so 16sp text draws 32 px. onCreate calls it before
     * setContentView so the inflated layout uses it.
     */
    public void resetFontScale() {

        try {
            Configuration configuration = getResources().getConfiguration();
            configuration.fontScale = (float) 1; //0.85 small size, 1 normal size, 1,15 bigger etc
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration,metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Values are cached for at least 3600 seconds between fetches, and the XML defaults apply
     * until a fetch activates.
     */
    public void fetchRemoteConfig() {
        try {
            CommonUtils.logDebug("fetchRemoteConfigValues++++++++++");
            this.remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
            builder.setMinimumFetchIntervalInSeconds(3600L);
            FirebaseRemoteConfigSettings configSettings = builder.build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // The listener is tied to this activity, so it runs on the main thread and is dropped
            // if the activity stops first.
            this.remoteConfig.fetchAndActivate().addOnCompleteListener(this,new OnCompleteListener<Boolean>() {

                @Override
                public void onComplete(Task<Boolean> task) {
                    // A fetch can succeed without activating new values (a result of false). The
                    // flags below are then read from the cached or default config.
                    if (task.isSuccessful()) {
                        CommonUtils.logDebug("firebase Config params updated: " + task.getResult());
                        boolean enableAd = remoteConfig.getBoolean("ADMOB_ENABLED");
                        Boolean moreAppsAlertEnabled = remoteConfig
                                .getBoolean("MORE_APPS_ALERT_ENABLED");
                        Boolean isRewardedVideoAdsEnabled = remoteConfig
                                .getBoolean("REWARDED_ADS_ENABLED");
                        AdManager.exitAdEnabled = enableAd;
                        DashboardActivity.this.moreAppsAlertEnabled = moreAppsAlertEnabled;
                        // REWARDED_ADS_ENABLED is what sets AdManager.bannerEnabled here.
                        AdManager.bannerEnabled = isRewardedVideoAdsEnabled;
                        CommonUtils.logDebug("enableAd AAAAA: " + enableAd);
                        CommonUtils
                                .logDebug("isRewardedVideoAdsEnabled AAAAA: " + isRewardedVideoAdsEnabled);

                        // Ads are only set up once this callback confirms ADMOB_ENABLED. If the
                        // fetch fails, no ads are loaded on this launch.
                        if (enableAd) {
                            loadAds();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            CommonUtils.logException(ex);
        }
    }

    @Override
    public void onBackPressed() {
        // Skips super, so the activity never closes by default. It only closes through the finish
        // calls reached from handleExit.
        try {
            SoundPlayer.playSound(this,"TAP");
            handleExit();
        } catch (Exception e) {
            CommonUtils.logException(e);
        }
    }

    /**
     * Each button opens its screen or the store. Afterwards AdManager may show an interstitial,
     * and the tap is logged.
     */
    @Override
    public void onClick(View view) {
        CommonUtils.countUserClick();
        CommonUtils.vibrate(this);
        SoundPlayer.playSound(this,"TAP");
        // Stays empty for any view id not matched below, and the event is still logged with an
        // empty value.
        String eventValue = "";
        switch (view.getId()) {
            case R.id.play_button:
                startActivity(new Intent(this,WhatAmIActivity.class));
                eventValue = "PLAY";
                break;
            case R.id.settings_button:
                startActivity(new Intent(this,SettingsPrefActivity.class));
                eventValue = "SETTINGS";
                break;
            case R.id.rate_button:
                openStore(getPackageName());
                eventValue = "RATE";
                break;
            case R.id.all_riddles_button:
                Intent intent = new Intent(this,DetailActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME","Riddles");
                startActivity(intent);
                eventValue = "ALL_RIDDLES";
                break;
        }
        AdManager.tryShowInterstitial(this,false);
        CommonUtils.logEvent(analytics,tag,"EVENT","DASHBOARD",eventValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout inflates with the fixed font scale.
        resetFontScale();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // let the content draw behind a transparent status bar
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        setContentView(R.layout.activity_dashboard);
        SoundPlayer.loadSounds(getApplicationContext());
        initSettings();
        initButtons();
        handleNotificationIntent();
        // Network is checked only here at create time. Ten seconds later the trending apps are
        // loaded as the exit fallback, but only if no exit ad has loaded by then.
        if (CommonUtils.isNetworkAvailable(this)) {
            Handler loader = new Handler();
            loader.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (!AdManager.exitAdLoaded) {
                        new StoreAppsLoader().execute();
                    }
                }
            },10000L);
        }
    }

    /**
     * Releases the banner, the ad helper and the container here, then the shared AdManager and
     * SoundPlayer resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (adHelper != null) {
            adHelper.close();
            adHelper = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        AdManager.releaseAds();
        SoundPlayer.release();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.logDebug("MainActivity onResume++++");
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Forwards a tapped notification's riddle to DetailActivity under the "NOTIFICATION_OF_DAY"
     * category.
     */
    public void handleNotificationIntent() {
        try {

            // This code only ever sets the flag to true. While it is true, the extras are ignored.
            boolean isNotificationOpened = prefs.getBoolean("IS_NOTIFICATION_OPENED",
                                                            false
                                                           );

            if (getIntent().getExtras() != null && getIntent()
                                                        .hasExtra("STORY_DESCRIPTION") && !isNotificationOpened) {

                Intent notificationIntent = getIntent();

                String id = notificationIntent.getStringExtra("STORY_ID");
                String storyDescription = notificationIntent
                        .getStringExtra("STORY_DESCRIPTION");
                String isRead = notificationIntent.getStringExtra("STORY_READ");
                String isFavourite = notificationIntent
                        .getStringExtra("STORY_FAVOURITE");
                String riddleAnswer = notificationIntent
                        .getStringExtra("STORY_ANSWER");

                Intent intent = new Intent(this,DetailActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME",
                                "NOTIFICATION_OF_DAY"
                               );
                intent.putExtra("STORY_DESCRIPTION",storyDescription);
                intent.putExtra("STORY_ANSWER",riddleAnswer);
                intent.putExtra("STORY_ID",id);
                intent.putExtra("STORY_READ",isRead);
                intent.putExtra("STORY_FAVOURITE",isFavourite);

                startActivity(intent);
                prefs.putBoolean("IS_NOTIFICATION_OPENED",true);
                CommonUtils.logEvent(analytics,tag,"EVENT","NOTIFICATION_TAP","TRUE");
            }
        } catch (Exception e) {
            CommonUtils.logException(e);
        }

    }

    /**
     * The remote config fetch starts before showRateDialog is set. Its callback runs on the main
     * thread after onCreate returns, so loadAds always sees the final value.
     */
    public void initSettings() {
        try {
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();
            adHelper = new AdHelper(this);
            fetchRemoteConfig();

            prefs = PrefsManager.getInstance(getApplicationContext());
            // The count defaults to 0 when nothing is stored.
            launchCount = prefs.getInt("KEY_APP_LAUNCH_COUNT",0);
            appRated = prefs.getBoolean("KEY_APP_RATING",false);
            // The default "08:00" is the reminder time when the user has not chosen one.
            notificationTime = prefs
                    .getString("KEY_NOTIFICATION_DATE_TIME","08:00");
            prefs.decodeKey(getApplicationContext());
            SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            notificationEnabled = sharedPreferences
                    .getBoolean(getResources().getString(R.string.key_notification_enable),true);
            CommonUtils.logDebug("isNotificationEnabled : " + notificationEnabled);
            analytics = FirebaseAnalytics.getInstance(this);
            // This comes from the default shared preferences, not PrefsManager. With the setting
            // absent, reminders are on.
            if (notificationEnabled) {
                scheduleNotification();
            }
            // The rate dialog is due on every fourth launch once the user has not rated. For
            // example, launch counts 4, 8 and 12 qualify, while 6 does not. The >2 test excludes a
            // count of 0, which would pass the modulo check.
            if (launchCount > 2 && launchCount % 4 == 0 && !appRated) {
                showRateDialog = true;
            }
        } catch (Exception e) {
            // If scheduling or preference reads throw, the user sees an error toast and setup
            // stops at that step.
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }
    }

    /**
     * Relies on the layout already being set and progressDialog created by initSettings. On
     * success it ends the setup spinner.
     */
    public void initButtons() {
        try {

            playButton = (android.widget.Button) findViewById(R.id.play_button);
            settingsButton = (android.widget.Button) findViewById(R.id.settings_button);
            rateButton = (android.widget.Button) findViewById(R.id.rate_button);
            allRiddlesButton = (android.widget.Button) findViewById(R.id.all_riddles_button);

            playButton.setOnClickListener(this);
            settingsButton.setOnClickListener(this);
            rateButton.setOnClickListener(this);
            allRiddlesButton.setOnClickListener(this);
            progressDialog.dismiss();
        } catch (Exception e) {
            CommonUtils
                    .showToast(this,getResources().getString(R.string.error_msg),Toast.LENGTH_LONG);
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }
    }

    /**
     * Runs on the StoreAppsLoader background thread. It reads the bundled store_apps.json into
     * memory one byte at a time and builds the list.
     */
    public void loadStoreApps() {

        try {
            // The list is replaced before parsing, and filled apart so the main thread never
            // reads it while it changes. If parsing fails, it stays empty rather than keeping an
            // older list.
            trendingApps = new ArrayList<>();
            ArrayList<RiddleText> apps = new ArrayList<>();

            AssetManager manager = getAssets();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                InputStream inputStream = manager.open("store_apps.json");
                int i;
                while ((i = inputStream.read()) != -1) {
                    stream.write(i);
                }
                inputStream.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            JSONArray jsonArray = new JSONArray(stream.toString());


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Every entry must have all five keys, or getString throws and the whole list is
                // left empty.
                String title = obj.getString("NAME");
                String desc = obj.getString("DESCRIPTION");
                String packageName = obj.getString("PACKAGE_NAME");
                String iconName = obj.getString("ICON_NAME");
                String rating = obj.getString("RATING");

                // The fields are reused for app data: name→title, description→question,
                // package→explanation, icon name→answer, rating→hint.
                RiddleText app = new RiddleText();
                app.setTitle(title);
                app.setQuestion(desc);
                app.setExplanation(packageName);
                app.setAnswer(iconName);
                app.setHint(rating);
                // Apps already installed on the device are left out.
                if (!CommonUtils.isPackageInstalled(packageName,this)) {
                    apps.add(app);
                }
            }
            if (apps.size() > 0) {
                // Shuffling gives a new order on each load.
                Collections.shuffle(apps);
            }
            trendingApps = apps;
        } catch (JSONException e) {
            CommonUtils.logDebug("Json parsing error: " + e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the banner view and starts loading the banner, the exit ad and the interstitial that
     * onClick may show.
     */
    public void loadAds() {
        try {
            adContainer = (FrameLayout) findViewById(R.id.adView_dashboard);
            adView = new AdView(this);
            AdManager.showBannerAd(this,adContainer,adView);
            // While a rate dialog is pending, handleExit shows it before any exit ad, so the exit
            // banner is not loaded.
            if (!showRateDialog) {
                AdManager.loadExitBannerAd(this);
            }
            AdManager.loadInterstitialAd(this);
        } catch (Exception e) {
            CommonUtils.logException(e);
        }
    }

    /**
     * Parses the stored time as hour:minutes, so "21:45" gives 21 and 45. The minutes part needs
     * at least two characters, or substring throws and initSettings' catch handles it.
     */
    public void scheduleNotification() {
        String[] time = this.notificationTime.split(":");
        int start_hour = Integer.parseInt(time[0]);
        int start_min = Integer.parseInt(time[1].substring(0,2));
        AlarmScheduler.setReminder(this,AlarmReceiver.class,start_hour,start_min);
    }

    /**
     * If the fragment cannot be shown, the activity finishes, so the back press still exits.
     */
    public void showExitDialog() {
        try {

            exitDialog = ExitDialogFragment.newInstance();
            exitDialog.show(getSupportFragmentManager(),"add_exit_dialog_fragment");
        } catch (Exception e) {
            CommonUtils.logException(e);
            finish();
        }
    }
}

/*
 * Shows a four-column grid of riddle levels and opens the chosen unlocked level in
 * WhatAmIActivity. onCreate sets the layout, and loadLevels then shows a progress dialog and
 * requests the riddle list from an AdHelper. The callback stores the list and runs initViews,
 * which sets up the grid and calls setupAdapter, and setupAdapter dismisses the dialog after 250
 * ms. Each riddle's hint string decides whether its cell is locked. The cell position is passed to
 * WhatAmIActivity as the level name.
 */
package com.galnonia.justriddles.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.adapter.OnItemClickListener;
import com.galnonia.justriddles.adapter.SpacingItemDecoration;
import com.galnonia.justriddles.adapter.WhatAmiLevelAdapter;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;

public class LevelsWhatAMIActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView = null;
    WhatAmiLevelAdapter adapter = null;
    PrefsManager preferences = null;
    String categoryName = "";
    /**
     * Holds Riddle items, one per grid cell. It is empty until the callback fills it and null
     * after onDestroy.
     */
    public ArrayList<Riddle> levels = null;
    /**
     * Created in loadLevels and closed and cleared in onDestroy.
     */
    private AdHelper levelLoader = null;
    private String logTag = LevelsWhatAMIActivity.class.getSimpleName();

    AppCompatImageButton backButton = null;
    TextView headingView = null;
    AdView adView;
    private FrameLayout adViewContainer;

    /**
     * Dismissed by the delayed runnable, by any catch block, or by onDestroy, whichever comes
     * first.
     */
    ProgressDialog progressDialog;

    private FirebaseAnalytics firebaseAnalytics;

    public void loadLevels() {
        try {
            levels = new ArrayList<>();

            // Shown before the request so the user sees progress until the grid is ready.
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();

            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            String categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            String PACKAGE_NAME = getApplicationContext().getPackageName();

            preferences = PrefsManager.getInstance(getApplicationContext());
            boolean isToast = preferences.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);

            levelLoader = new AdHelper(this);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Unlike the quiz screen, this request takes no argument. The views are built only
            // once deliver receives the list.
            levelLoader.loadRiddleLevels(new MainThreadCallback<ArrayList<Riddle>>() {
                @Override
                protected void deliver(ArrayList<Riddle> response) {
                    CommonUtils.logDebug("onResponse normal:" + response.size());
                    levels = response;
                    initViews();
                }

            });


        } catch (Exception exception) {
            // If the load cannot start, this shows the generic error toast and dismisses the
            // dialog.
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(exception);
            progressDialog.dismiss();
        }
    }

    public void initViews() {
        try {
            recyclerView = (RecyclerView) findViewById(R.id.recycler_detail_view);
            headingView = (TextView) findViewById(R.id.levelHeading);
            backButton = (AppCompatImageButton) findViewById(R.id.backLevelsbutton);
            backButton.setOnClickListener(this);

            headingView.setText(categoryName);
            // Overrides the category name, so the heading always shows "Select Level".
            headingView.setText("Select Level");

            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setHasFixedSize(true);

            // Must match the four columns of the layout manager above so the spacing lines up per
            // column.
            int spanCount = 4;
            int spacing = 16;
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spanCount));
            // Runs after recyclerView is assigned, because setupAdapter attaches the adapter to
            // it.
            setupAdapter();
            AdManager.tryShowInterstitial(LevelsWhatAMIActivity.this,false );
        } catch (Exception exception) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(exception);
            progressDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        // Plays the tap sound, then either finishes at once when exit ads are off, or counts a
        // user click and leaves the exit to AdManager.tryShowInterstitial without calling finish
        // here.
        CommonUtils.countUserClick();
        try {
            SoundPlayer.playSound(this, "TAP");

            if (!AdManager.exitAdEnabled) {
                finish();
                return;
            }

            AdManager.incrementUserClicks();

            // Try show interstitial
            AdManager.tryShowInterstitial(this, true );
        } catch (Exception e) {
            // Closes the screen even when the ad path throws.
            finish();
            CommonUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtils.countUserClick();

        CommonUtils.vibrate(this);
        // Only the back button uses this listener, and it reuses the back-press logic.
        if (v.getId() == R.id.backLevelsbutton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // API 21 or later is needed for the transparent status bar call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw the layout behind a transparent status bar
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }


        // Views are looked up from this layout by initAds now and by initViews once levels arrive.
        setContentView(R.layout.activity_levels);

        loadLevels();
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (levelLoader != null) {
            levelLoader.close();
            levelLoader = null;
        }
        // A cleared list makes late item clicks fail the null check.
        if (levels != null) {
            levels = null;
        }

        if (lib.resources.core.ResourceHolder.get(this) != null) {
            lib.resources.core.ResourceHolder.get(this).clear();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses; onResume resumes it.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        CommonUtils.logDebug("onResume+++++++: ");
        // Rebinds all cells so lock states read from the riddle data are redrawn after returning.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    public void initAds() {
        try {
            // Load banner if allowed by AdManager flags
            if (AdManager.exitAdEnabled) {
                adViewContainer = (FrameLayout) findViewById(R.id.adView_levels);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adViewContainer, adView);

            }
        } catch (Exception e) {
            e.printStackTrace(); //ignore
        }
    }

    public void setupAdapter() {

        try {

            // Built from the list delivered by the callback; clicks read the levels field
            // directly.
            adapter = new WhatAmiLevelAdapter(this, levels);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    CommonUtils.logDebug("Click Position+++++++: " + position);

                    CommonUtils.countUserClick();

                    CommonUtils.vibrate(LevelsWhatAMIActivity.this);

                    String TYPE = "";
                    if (levels != null && levels.get(position) != null) {

                        CommonUtils.logDebug("Click read+++++++: " + levels.get(position).hint);
                        // The check is a string comparison, so only exactly "1" unlocks. For
                        // example, "01" or " 1" takes the locked branch.
                        if (levels.get(position).hint.equals("1")) { //"1" = unlocked
                            SoundPlayer.playSound(LevelsWhatAMIActivity.this, "TAP"); //play sound

                            CommonUtils.logDebug("Click levelPosition+++++++: " + position);

                            Intent intent = new Intent(LevelsWhatAMIActivity.this, WhatAmIActivity.class);
                            // Sends the zero-based cell index as text, so the third cell sends
                            // "2". This differs from the quiz screen, which parses the level
                            // title.
                            intent.putExtra("LEVEL_NAME", position + "");
                            // Always "1" here, because only an unlocked riddle reaches this
                            // branch.
                            intent.putExtra("READ", levels.get(position).hint + "");
                            // CLEAR_TOP reuses an existing WhatAmIActivity in the task and closes
                            // any activities above it, instead of stacking a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish(); //finish current activity to not show again for back button press

                            // Remains empty for locked or missing items, so the analytics event
                            // shows whether the tap opened a level.
                            TYPE = "OPEN DETAIL VIEW";

                        } else {
                            SoundPlayer.playSound(LevelsWhatAMIActivity.this, "WRONG"); //play sound
                            CommonUtils.showToast(LevelsWhatAMIActivity.this, getResources().getString(R.string.level_locked), Toast.LENGTH_LONG);

                        }
                    }
                    // Sent for every tap, whether or not a level opened.
                    CommonUtils.logEvent(firebaseAnalytics, logTag,
                            "EVENT", "LEVELS_VIEW", TYPE);
                }
            });

            // The 250 ms delay lets the grid draw before the dialog is dismissed.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 250);
        } catch (Exception exception) {
            // Shows a long error toast and dismisses the dialog if building the adapter fails.
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(exception);
            progressDialog.dismiss();
        }
    }


}

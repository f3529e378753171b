/*
 * Shows a four-column grid of quiz levels and opens the chosen unlocked level in
 * DetailQuizActivity. onCreate sets the layout, and loadLevels then shows a progress dialog and
 * asks an AdHelper for the level list. When the callback delivers the list, initViews builds the
 * grid and setupAdapter attaches the adapter and click handling, dismissing the dialog 250 ms
 * later. The levels, progressDialog and firebaseAnalytics fields are set in loadLevels and read by
 * the later steps, so that order is required. onDestroy releases the banner, the dialog and the
 * loader.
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
import com.galnonia.justriddles.adapter.QuizLevelAdapter;
import com.galnonia.justriddles.adapter.SpacingItemDecoration;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Level;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;

public class LevelsQuizActivity extends AppCompatActivity implements View.OnClickListener{
    RecyclerView recyclerView = null;
    QuizLevelAdapter adapter = null;
    PrefsManager preferences = null;
    String categoryName = "";
    /**
     * Starts as an empty list in loadLevels, is replaced by the delivered list, and is set to null
     * in onDestroy. The click handler checks for null before reading it.
     */
    public ArrayList<Level> levels = null;
    /**
     * Created by each loadLevels call and closed and cleared in onDestroy.
     */
    private AdHelper levelLoader = null;
    private String logTag = LevelsQuizActivity.class.getSimpleName();

    AppCompatImageButton backButton = null;
    TextView headingView = null;
    AdView adView;
    private FrameLayout adViewContainer;

    /**
     * Shown in loadLevels and dismissed by the delayed runnable in setupAdapter, by any of the
     * catch blocks, or by onDestroy.
     */
    ProgressDialog progressDialog;

    private FirebaseAnalytics firebaseAnalytics;

    public void loadLevels() {
        try {
            // Keeps levels non-null between now and the moment the callback swaps in the loaded
            // list.
            levels = new ArrayList<>();

            // Shown before the load starts, so the screen shows progress until setupAdapter's
            // delayed dismiss runs.
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();

            Intent intent = getIntent();
            // getStringExtra returns null when the launching intent has no such extra.
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            String categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");
            String PACKAGE_NAME = getApplicationContext().getPackageName();

            preferences = PrefsManager.getInstance(getApplicationContext());
            boolean isToast = preferences.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);

            levelLoader = new AdHelper(this);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // The grid is built only inside deliver, once the list has arrived, so initViews and
            // setupAdapter always work on the loaded levels rather than the empty placeholder.
            levelLoader.loadQuizLevels("22", new MainThreadCallback<ArrayList<Level>>() {
                @Override
                protected void deliver(ArrayList<Level> response) {
                    CommonUtils.logDebug("onResponse normal:" + response.size());
                    levels = response;
                    initViews();
                }

            });


        } catch (Exception exception) {
            // A failure while starting the load shows the generic error toast and dismisses the
            // dialog so it does not stay on screen.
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
            // This fixed text replaces the category name set just before, so the heading always
            // reads "Select Level".
            headingView.setText("Select Level");

            // Four columns, scrolling vertically, not reversed.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);

            recyclerView.setLayoutManager(mGridLayoutManager);
            recyclerView.setHasFixedSize(true);

            // spanCount matches the layout manager's four columns, so the decoration spaces each
            // row's cells as a grid of four.
            int spanCount = 4;
            int spacing = 16;
            recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spanCount));
            // Needs recyclerView assigned above, because setupAdapter attaches the adapter to it.
            setupAdapter();
            // Passes false here, while the back path passes true.
            AdManager.tryShowInterstitial(LevelsQuizActivity.this,false );
        } catch (Exception exception) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(exception);
            progressDialog.dismiss();
        }
    }


    @Override
    public void onBackPressed() {

        // Counts the click and plays the tap sound before the exit path is chosen. When exit ads
        // are off the activity finishes at once. Otherwise it adds one more user click and hands
        // the exit to AdManager.tryShowInterstitial, and this method does not call finish itself
        // on that path.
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
            // Any exception on the back path still closes the screen, so back is never left
            // without effect.
            finish();
            CommonUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtils.countUserClick();

        CommonUtils.vibrate(this);
        // Only the back button is given this listener, in initViews. It goes through
        // onBackPressed, so the sound and ad rules apply to it as well.
        if (v.getId() == R.id.backLevelsbutton) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStatusBarColor needs API 21 (Lollipop), so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // draw the layout behind a transparent status bar
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            // Alpha 00 makes the status bar fully transparent.
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }

        // Must come before initAds and the later initViews, because both look up views from this
        // layout.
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
        // With levels null, any click that arrives late fails the handler's null check and opens
        // nothing.
        if (levels != null) {
            levels = null;
        }

        // Clears the holder returned for this activity, if there is one.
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
        // Rebinds every cell, so the grid reflects any change to the level data made while this
        // screen was in the background.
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

            // The adapter receives the current levels list; later clicks read the field, not the
            // adapter.
            adapter = new QuizLevelAdapter(this, levels);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    CommonUtils.logDebug("Click Position+++++++: " + position);

                    CommonUtils.countUserClick();

                    CommonUtils.vibrate(LevelsQuizActivity.this);

                    String TYPE = "";
                    // Skips the whole branch once onDestroy has cleared the list, leaving TYPE
                    // empty.
                    if (levels != null && levels.get(position) != null) {

                        CommonUtils.logDebug("Click catname+++++++: " + levels.get(position).title);
                        CommonUtils.logDebug("Click status+++++++: " + levels.get(position).bestScore);
                        // Any other value, such as 0, takes the locked branch and plays the wrong
                        // sound.
                        if (levels.get(position).bestScore == 1) { //status 1 = unlocked
                            SoundPlayer.playSound(LevelsQuizActivity.this, "TAP"); //play sound

                            String levelName = levels.get(position).title;
                            CommonUtils.logDebug("Click levelName+++++++: " + levelName);

                            // The title must be an integer string. For example, the title "5"
                            // sends LEVEL = 5 to DetailQuizActivity.
                            int levelPosition = Integer.parseInt(levelName);
                            CommonUtils.logDebug("Click levelPosition+++++++: " + levelPosition);

                            Intent intent = new Intent(LevelsQuizActivity.this, DetailQuizActivity.class);
                            // CLEAR_TOP reuses an existing DetailQuizActivity in the task and
                            // closes any activities above it, instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("LEVEL", levelPosition);

                            startActivity(intent);
                            finish(); //finish current activity to not show again for back button press

                            // Set only on a successful open, so locked taps log an empty type.
                            TYPE = "OPEN DETAIL VIEW";

                        } else {
                            SoundPlayer.playSound(LevelsQuizActivity.this, "WRONG"); //play sound
                            CommonUtils.showToast(LevelsQuizActivity.this, getResources().getString(R.string.level_locked), Toast.LENGTH_LONG);

                        }
                    }
                    // Logged on every tap, whichever branch was taken.
                    CommonUtils.logEvent(firebaseAnalytics, logTag,
                            "EVENT", "LEVELS_VIEW", TYPE);
                }
            });

            // The Handler is bound to this thread's looper. The 250 ms delay gives the grid time
            // to lay out before the dialog disappears.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 250);
        } catch (Exception exception) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(exception);
            progressDialog.dismiss();
        }
    }


}

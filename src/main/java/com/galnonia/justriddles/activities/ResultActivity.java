/*
 * Shows the outcome of a finished quiz level and sends the player onward. onCreate first runs
 * recordProgress, which reads the LEVEL and SCORE extras, marks the level cleared when the score
 * passes 5, unlocks the next level and saves the score through AdHelper. It then runs showResult,
 * which fills the heading, star row, rating text and points from those same fields. The progress
 * dialog opened in recordProgress is closed at the end of showResult or in either catch block. The
 * three buttons open the levels list, a replay or the next level and then finish this screen,
 * while AdManager decides when interstitial and banner ads appear.
 */
package com.galnonia.justriddles.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import lib.resources.core.ResourceHolder;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {
    PrefsManager prefs = null;
    private FrameLayout adContainer;
    AdView adView;
    ProgressDialog progressDialog;


    /**
     * String flag that recordProgress sets to "1" on a passing score and otherwise leaves at "0";
     * showResult compares it to pick the heading and the sound, and to decide whether the next
     * button stays visible.
     */
    String levelCleared = "0";
    /**
     * Created in recordProgress and used only there, to unlock the next level and to store this
     * level's score.
     */
    private AdHelper progressTracker = null;
    TextView headingView = null,
            ratingView = null,
            fullScoreView = null
             ;
    AppCompatImageView star1View,
            star2View,
            star3View,
            star4View,
            star5View,
                    allLevelsButton,
            replayButton,
            nextButton;
    /**
     * Both come from the launching intent in recordProgress. Score drives the star row and points
     * in showResult, and level is the base for replay and next in onClick.
     */
    int
           score = 0, level = 1;

    /**
     * Indexed by score band in showResult: scores 1 to 3 use index 0, 4 and 5 use 1, 6 and 7 use
     * 2, 8 and 9 use 3, and 10 uses 4.
     */
    String [] ratingLabels= {"Very Poor","Poor","Good","Very Good","Excellent"};


    /**
     * Must run before showResult, because it sets score, level and levelCleared, which showResult
     * reads, and it opens the progress dialog that showResult later dismisses.
     */
    public void recordProgress() {
        try {
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();

            Intent intent = getIntent();

            // Missing extras fall back to level 1 and score 0, so a bare intent shows a failed
            // level 1.
            level = intent.getIntExtra("LEVEL", 1);
            score = intent.getIntExtra("SCORE", 0);
            CommonUtils.logDebug("currentLevel: "+level);
            CommonUtils.logDebug("currentLevelScore2: "+score);

            String packageName = getApplicationContext().getPackageName();
            prefs = PrefsManager.getInstance(getApplicationContext());
            boolean isFullscreenMode = prefs.getBoolean("KEY_FULL_SCREEN_MODE_TOAST", false);

            progressTracker = new AdHelper(ResultActivity.this);

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // A score above 5 clears the level and unlocks the next one
            if (score > 5) {
                levelCleared = "1";
                int nextlevel = level + 1;
                // For example, level 12 with score 7 sets the flag and unlocks level 13, passed as
                // the string "13".
                progressTracker.unlockLevel(String.valueOf(nextlevel), levelCleared);
            }

            // Runs whether or not the level was cleared, so a failing score is stored too; level
            // and score are passed as strings, for example "12" and "7".
            progressTracker.saveLevelScore(String.valueOf(level), String.valueOf(score), "");

        }

        catch (Exception e){
            // A failure while reading extras or saving shows the generic error toast and closes
            // the dialog; onCreate still calls showResult afterwards.
            Toast.makeText(this, getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }

    }


    /**
     * Fills the result layout from score and levelCleared and wires the three buttons to this
     * activity's onClick. The views exist only after setContentView, which onCreate calls first.
     */
    public void showResult(){
        try {
            headingView = (TextView) findViewById(R.id.levelendHeading);
            ratingView = (TextView) findViewById(R.id.ratingDesc);
            fullScoreView = (TextView) findViewById(R.id.fullScoreDesc);

            star1View = (AppCompatImageView) findViewById(R.id.level_end_star1);
            star2View = (AppCompatImageView) findViewById(R.id.level_end_star2);
            star3View = (AppCompatImageView) findViewById(R.id.level_end_star3);
            star4View = (AppCompatImageView) findViewById(R.id.level_end_star4);
            star5View = (AppCompatImageView) findViewById(R.id.level_end_star5);

            allLevelsButton = (AppCompatImageView) findViewById(R.id.level_end_alllevels);
            replayButton = (AppCompatImageView) findViewById(R.id.level_end_replay);
            nextButton = (AppCompatImageView) findViewById(R.id.level_end_next);

            allLevelsButton.setOnClickListener(this);
            replayButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);


            if (levelCleared.equals("1")) {
                headingView.setText("LEVEL CLEARED!");

                SoundPlayer.playSound(this, "TAP");

            } else {
                headingView.setText("LEVEL FAILED!");
                // A failed level leaves only the levels list and replay buttons.
                nextButton.setVisibility(View.GONE);

                SoundPlayer.playSound(this, "WRONG");

            }

            // This default color is kept for a score of 0 or any value outside 1 to 10. Such
            // scores match no case, so the stars and the empty rating also stay as the layout
            // defines them.
            int color = getResources().getColor(R.color.color1);
            String rating = "";

            // Each case fills stars from the left and blanks the rest: 1 to 3 give one star, 4 and
            // 5 two, 6 and 7 three, 8 and 9 four, and 10 all five. Colors are color1 for 1 and 2,
            // color2 for 3 to 7, and color3 for 8 to 10.
            switch (score) {
                case 0:
                    break;
                case 1:
                    rating = ratingLabels[0];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_no_icon);
                    star3View.setImageResource(R.drawable.level_star_no_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color1);
                    break;

                case 2:
                    rating = ratingLabels[0];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_no_icon);
                    star3View.setImageResource(R.drawable.level_star_no_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color1);
                    break;

                case 3:
                    rating = ratingLabels[0];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_no_icon);
                    star3View.setImageResource(R.drawable.level_star_no_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color2);
                    break;

                case 4:
                    rating = ratingLabels[1];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_no_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color2);
                    break;

                case 5:
                    rating = ratingLabels[1];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_no_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color2);
                    break;

                case 6:
                    rating = ratingLabels[2];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color2);
                    break;

                case 7:
                    rating = ratingLabels[2];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_icon);
                    star4View.setImageResource(R.drawable.level_star_no_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color2);
                    break;

                case 8:
                    rating = ratingLabels[3];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_icon);
                    star4View.setImageResource(R.drawable.level_star_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color3);
                    break;

                case 9:
                    rating = ratingLabels[3];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_icon);
                    star4View.setImageResource(R.drawable.level_star_icon);
                    star5View.setImageResource(R.drawable.level_star_no_icon);
                    color = getResources().getColor(R.color.color3);
                    break;

                case 10:
                    rating = ratingLabels[4];
                    star1View.setImageResource(R.drawable.level_star_icon);
                    star2View.setImageResource(R.drawable.level_star_icon);
                    star3View.setImageResource(R.drawable.level_star_icon);
                    star4View.setImageResource(R.drawable.level_star_icon);
                    star5View.setImageResource(R.drawable.level_star_icon);
                    color = getResources().getColor(R.color.color3);
                    break;
            }

            ratingView.setText(rating);
            ratingView.setTextColor(color);
            // Points shown are the score times 1000, so a score of 7 reads "7000".
            fullScoreView.setText("" + score*1000);


            // The dialog is dismissed only after the ad attempt, on the success path as on the
            // error path.
            AdManager.tryShowInterstitial(this,false);
            progressDialog.dismiss();
        }

        catch (Exception e){
            Toast.makeText(this, getString(R.string.error_msg),Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }

    }

    /**
     * With exit ads off, the screen just closes. Otherwise the click is counted and an
     * interstitial is requested with the flag set to true, and this method does not call finish
     * itself on that path. Any exception still closes the screen.
     */
    @Override
    public void onBackPressed() {

        CommonUtils.countUserClick();
        try {

            SoundPlayer.playSound(this, "TAP");

            if (!AdManager.exitAdEnabled){
                finish();

                return;
            }

            AdManager.incrementUserClicks();
            AdManager.tryShowInterstitial(this, true);

        } catch (Exception e) {
            finish();
            CommonUtils.logException(e);
        }
    }

    /**
     * Each branch starts the next screen and finishes this one. The levels button opens
     * LevelsQuizActivity, replay reopens DetailQuizActivity with the same level, and next opens it
     * with the following level. A view with any other id starts nothing but still reaches the
     * interstitial attempt at the end.
     */
    @Override
    public void onClick(View v) {
        CommonUtils.countUserClick();
        Intent intent = null;

        CommonUtils.vibrate(this);
        SoundPlayer.playSound(this, "TAP");

        int pos;
        switch(v.getId()) {
            case R.id.level_end_alllevels:
                intent = new Intent(this, LevelsQuizActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.level_end_replay:
                intent = new Intent(this, DetailQuizActivity.class);
                pos = level;
                intent.putExtra("LEVEL", pos);
                startActivity(intent);
                finish();
                break;

            case R.id.level_end_next:
                CommonUtils.logDebug("currentLevel: "+level);
                // Level 12 gives 13; the check below turns level 50 into 1.
                pos = (level + 1);
                // Wrap around to the first level after level 50
                if (level == 50) {
                    pos = 1;
                }
                CommonUtils.logDebug("pos: "+pos);
                intent = new Intent(this, DetailQuizActivity.class);
                intent.putExtra("LEVEL", pos);
                startActivity(intent);
                finish();
                break;
        }

        AdManager.tryShowInterstitial(this,false);
    }



    /**
     * Order matters here: the window flags and layout come first, recordProgress then sets the
     * fields that showResult draws, and the banner is set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From API 21, content is laid out behind the status bar, which is given the parsed color
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(options);

            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }

        setContentView(R.layout.activity_level_end);

        recordProgress();

        showResult();


        setupAdView();



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Destroys the banner if setupAdView created one, and clears whatever ResourceHolder keeps for
     * this context.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        if (ResourceHolder.get(this) != null) {
            ResourceHolder.get(this).clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * The banner is paused and resumed along with the activity; the null check covers the case
     * where exit ads were off and no banner was made.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.logDebug("onResume+++++++: ");

        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Creates a banner only when AdManager.exitAdEnabled is set, so adView stays null otherwise.
     * AdManager.showBannerAd receives the container and the new view, and any exception is printed
     * rather than stopping the activity.
     */
    public void setupAdView() {
        try {
            if (AdManager.exitAdEnabled) {
                adContainer = (FrameLayout) findViewById(R.id.adView_level_end);

                adView = new AdView(this);

                AdManager.showBannerAd(this, adContainer, adView);

            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

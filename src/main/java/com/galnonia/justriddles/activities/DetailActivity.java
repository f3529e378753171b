/*
 * Shows riddles one at a time from a list chosen by the MAIN_CATEGORY_NAME extra: the saved
 * favourites, a single riddle-of-the-day rebuilt from intent extras, or one category's riddles.
 * onCreate sets the layout and calls loadRiddles, which fills riddles (directly or in a callback),
 * picks the first unread position and then calls initViews to bind views and show that riddle.
 * Swipes go through changeRiddle, which moves currentPosition with wrap-around and then redraws
 * through showRiddle. The label of showAnswerButton doubles as the answer-visible state read by
 * toggleAnswer and shareRiddle. Banner and interstitial ads and analytics events are driven
 * through AdManager and CommonUtils.
 */
package com.galnonia.justriddles.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.adapter.OnSwipeTouchListener;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;

/**
 * One onClick handler serves the share, show-answer and back buttons, which initViews registers
 * with this listener.
 */
public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * View fields stay null until initViews runs after the riddles arrive, so showRiddle,
     * toggleAnswer and changeRiddle must not run before then.
     */
    TextView storyContent = null;
    TextView answerView = null;
    TextView answerStaticView = null;
    TextView headingView = null;
    TextView riddleNumberView = null;
    Button showAnswerButton = null;

    /**
     * Shown at the start of loadRiddles and dismissed by initViews on each of its paths, or by a
     * catch block when loading fails.
     */
    ProgressDialog progressDialog = null;
    private AdHelper riddleLoader = null;

    /**
     * Index into riddles, set by findUnreadPosition on load and by onActivityResult; changeRiddle
     * wraps it so it stays within 0 to size-1.
     */
    int currentPosition = 0;
    PrefsManager preferences = null;
    /**
     * Read once from preferences in loadRiddles and never set in memory, so every swipe in this
     * instance rewrites the preference until the activity is recreated.
     */
    boolean swipeToastShown = false;
    private String className = DetailActivity.class.getSimpleName();

    String categoryName = "";
    String categoryId = "";
    /**
     * Starts as an empty list in loadRiddles and is replaced wholesale by the loader callbacks.
     */
    public ArrayList<Riddle> riddles = null;
    AdView adView;

    RelativeLayout detailLayout;

    AppCompatImageButton backButton = null;
    AppCompatImageButton shareButton = null;
    private FirebaseAnalytics firebaseAnalytics;
    String riddleText;
    /**
     * The same code is passed to startActivityForResult in onClick and checked in
     * onActivityResult.
     */
    int levelsRequestCode = 111;
    private FrameLayout adContainer;

    // region Methods

    private void shareRiddle() {
        // The toast comes first because building the chooser can take a moment; any failure below,
        // such as an out-of-range position, ends in the error toast.
        try {
            CommonUtils.showToast(this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);

            // When riddles is null the text from the last riddle shown is shared instead.
            if (riddles != null) {
                riddleText = riddles.get(currentPosition).getQuestion();
            }

            String shareText = "Solve this Riddle:\n" + CommonUtils.replaceHtmlBreaks(riddleText);
            String answerLabel = showAnswerButton.getText().toString();

            // The answer is added only while it is revealed, that is while the button reads
            // anything other than Show Answer, e.g. Hide Answer.
            if (!answerLabel.equalsIgnoreCase("Show Answer")) {
                shareText += "\nAnswer: " + riddles.get(currentPosition).getAnswer();
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via)));

        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    private void toggleAnswer() {
        try {

            String answerLabel = showAnswerButton.getText().toString();

            // The button label is the only record of whether the answer is visible; the comparison
            // is upper-cased so letter case does not matter.
            if (answerLabel.toUpperCase().equals("SHOW ANSWER")) {
                String answer = "";
                if (riddles != null) {
                    answer = riddles.get(currentPosition).getAnswer();
                }
                answerView.setText(answer);
                showAnswerButton.setText("Hide Answer");
                YoYo.with(Techniques.StandUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(answerView);
            } else {
                // Hiding puts back the question-mark placeholder that showRiddle also uses.
                answerView.setText("?");
                showAnswerButton.setText("Show Answer");
            }

        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Longer texts get a smaller size so they fit. Tracing the chain: 450 characters gives 14, 390
     * gives 16, 370 gives 17, 350 stays at the default 18, 330 gives 19, and 320 or fewer, or
     * null, gives 18.
     */
    public float calculateTextSize(String storyText) {

        float textSize = 18;

        try {

            if (storyText != null && storyText.length() > 400) {
                textSize = 14;
            } else if (storyText != null && storyText.length() > 380) {
                textSize = 16;
            } else if (storyText != null && storyText.length() > 360) {
                textSize = 17;
            } else if (storyText != null && storyText.length() > 340) {

            } else if (storyText != null && storyText.length() > 320) {
                textSize = 19;
            }

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
        }

        return textSize;

    }

    public void showRiddle(String direction) {

        // No bounds check here: callers must ensure riddles holds an element at currentPosition.
        Riddle riddle = riddles.get(currentPosition);

        CommonUtils.logDebug("setRiddleDataView:" + currentPosition);
        if (riddle != null) {

            riddleText = riddle.question;

            CommonUtils.logDebug("setRiddleDataView:" + riddleText);

            // Turns literal backslash-n sequences stored in the text into real line breaks before
            // display and before sizing, so the length passed to calculateTextSize counts each
            // break as the separator's length.
            riddleText = riddleText.replace("\\n", System.getProperty("line.separator"));
            storyContent.setText(riddleText);
            float size = calculateTextSize(riddleText);

            // The same size goes to the question and both answer views so they stay visually
            // consistent.
            storyContent.setTextSize(size);
            answerView.setTextSize(size);
            answerStaticView.setTextSize(size);

            Animation swipeAnimation;

            // LEFT selects the left-to-right animation; any other value, including RIGHT, selects
            // right-to-left.
            if (direction.equals("LEFT")) {
                swipeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_left_right);
            } else {
                swipeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right_left);
            }

            // Overrides whatever duration the animation resource declares.
            swipeAnimation.setDuration(300);

            storyContent.startAnimation(swipeAnimation);

            // Resets the answer to the placeholder; callers set the button label back to Show
            // Answer so label and view agree.
            answerView.setText("?");
            showAnswerButton.setVisibility(View.VISIBLE);
            updateRiddleNumber();

            CommonUtils.countUserClick();
        }
    }

    /**
     * Swiping left moves forward and right moves back, both wrapping: with 5 riddles, LEFT at
     * position 4 goes to 0 and RIGHT at position 0 goes to 4.
     */
    public void changeRiddle(String direction) {
        try {
            if (riddles != null) {
                // Reset before redrawing so a revealed answer from the previous riddle does not
                // leave the button reading Hide Answer.
                showAnswerButton.setText("Show Answer");
                if (direction.equals("LEFT")) {
                    currentPosition++;
                    int maxPosition = riddles.size() - 1;
                    if (currentPosition > maxPosition) {
                        currentPosition = 0;
                    }
                } else {
                    currentPosition--;
                    if (currentPosition < 0) {
                        currentPosition = riddles.size() - 1;
                    }
                }

                showRiddle(direction);
            }

            if (!swipeToastShown) {
                // Stored so that later loads skip the swipe hint toast in initViews.
                preferences.putBoolean("KEY_SWIPE_QUOTE_TOAST", true);
            }

        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    // Position of the first riddle not yet read, or 0 if all are read
    public int findUnreadPosition() {
        int position = 0;
        int size = riddles.size();
        for (int i = 0; i < size; i++) {
            String read = riddles.get(i).read;
            // The read flag is compared as the string "0"; with flags 1, 1, 0, 0 the result is 2.
            // A null flag throws here.
            if (read.equals("0")) {
                position = i;
                break;
            }
        }
        return position;
    }

    public void loadRiddles() {

        try {

            // Shown before any loading starts; initViews or the catch block below dismisses it.
            progressDialog = CommonUtils.showProgressDialog(this);
            progressDialog.show();
            // An empty list is needed for the riddle-of-the-day branch, which adds to it instead
            // of replacing it.
            riddles = new ArrayList<>();
            Intent intent = getIntent();
            categoryName = intent.getStringExtra("MAIN_CATEGORY_NAME");
            categoryId = intent.getStringExtra("MAIN_CATEGORY_ID");

            CommonUtils.logDebug("levelName:" + categoryName);
            CommonUtils.logDebug("currentLevel:" + categoryId);

            riddleLoader = new AdHelper(this);

            preferences = PrefsManager.getInstance(getApplicationContext());
            swipeToastShown = preferences.getBoolean("KEY_SWIPE_QUOTE_TOAST", false);

            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

            // Three sources: favourites and the category's riddles (all riddles when no
            // MAIN_CATEGORY_ID is given) arrive through callbacks, while the
            // riddle-of-the-day is built from intent extras. A missing MAIN_CATEGORY_NAME throws
            // here and ends in the catch.
            if (categoryName.equals("FAVOURITE")) {

                // The callback replaces the list, picks the first unread position and only then
                // builds the views, since showRiddle needs both.
                riddleLoader.getFavouriteRiddles(new MainThreadCallback<ArrayList<Riddle>>() {
                    @Override
                    protected void deliver(ArrayList<Riddle> response) {

                        CommonUtils.logDebug("onResponse FAVOURITE:" + response.size());

                        riddles = response;
                        currentPosition = findUnreadPosition();
                        initViews();
                    }
                });

            } else if (categoryName.equals("NOTIFICATION_OF_DAY")) {

                Riddle riddle = new Riddle();
                // A missing or non-numeric STORY_ID throws here and is handled by the catch below.
                riddle.id = Integer.parseInt(intent.getStringExtra("STORY_ID"));
                riddle.answer = intent.getStringExtra("STORY_ANSWER");
                riddle.read = intent.getStringExtra("STORY_READ");
                riddle.favourite = intent.getStringExtra("STORY_FAVOURITE");
                riddle.question = intent.getStringExtra("STORY_DESCRIPTION");
                riddles.add(riddle);
                currentPosition = findUnreadPosition();
                initViews();
            } else {

                riddleLoader.getRiddles(categoryId, new MainThreadCallback<ArrayList<Riddle>>() {
                    @Override
                    protected void deliver(ArrayList<Riddle> response) {

                        CommonUtils.logDebug("onResponse normal:" + response.size());

                        riddles = response;
                        currentPosition = findUnreadPosition();
                        initViews();
                    }
                });

            }
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
            // Without this the dialog would stay up, since initViews never runs on this path.
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == levelsRequestCode) {
            if (resultCode == RESULT_OK) {
                // The chosen position comes back from LevelsWhatAMIActivity under "pos", defaulting to 0.
                currentPosition = data.getIntExtra("pos", 0);
                // showRiddle resets the answer to the placeholder, and the next line matches the
                // button label to it.
                showRiddle("LEFT");
                showAnswerButton.setText("Show Answer");
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Counted whether or not an exit ad is involved.
        CommonUtils.countUserClick();

        try {
            // With exit ads disabled the activity simply finishes; otherwise this method does not
            // call finish itself and leaves the next step to AdManager.
            if (!AdManager.exitAdEnabled) {
                finish();
                return;
            }
            AdManager.incrementUserClicks();
            AdManager.tryShowInterstitial(this, true);

        } catch (Exception e) {
            // Any failure in the ad path still lets the user leave.
            finish();
            CommonUtils.logException(e);
        }
    }

    @Override
    public void onClick(final View v) {

        // Click counting, vibration and tap sound happen for every click before the button is
        // identified.
        CommonUtils.countUserClick();
        CommonUtils.vibrate(this);
        SoundPlayer.playSound(this, "TAP");

        // Stays empty for the back button and any unmatched id, so the analytics event is then
        // logged with an empty value.
        String buttonClicked = "";

        switch (v.getId()) {

            case R.id.backdetailbutton:

                finish();
                break;

            case R.id.button_shareid:
                shareRiddle();
                buttonClicked = "SHARE";
                break;

            case R.id.detaillevelsbutton:
                Intent intent = new Intent(this, LevelsWhatAMIActivity.class);
                intent.putExtra("MAIN_CATEGORY_NAME", categoryName);
                intent.putExtra("MAIN_CATEGORY_ID", categoryId);

                this.startActivityForResult(intent, levelsRequestCode);
                buttonClicked = "LEVELS";
                break;

            case R.id.show_ans_button:
                toggleAnswer();
                buttonClicked = "SHOW ANSWER";
                break;

        }

        // Runs after the switch for every click, including back after finish has been called.
        AdManager.tryShowInterstitial(this, false);
        CommonUtils.logEvent(firebaseAnalytics, className, "EVENT", "DETAILS_VIEW", buttonClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int currentApiVersion = android.os.Build.VERSION.SDK_INT;

        if (currentApiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Lays content under a transparent status bar on Lollipop and later.
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }

        // Keeps the screen on while this activity's window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_detail);

        // Must follow setContentView, because initViews, possibly called synchronously from here,
        // looks up views in this layout.
        loadRiddles();

        loadAdView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // adView exists only when loadAdView created it, hence the null checks here and in onPause
        // and onResume.
        if (adView != null) {
            adView.destroy();
        }

        if (riddleLoader != null) {
            // Closed and nulled once so no later use reaches a closed loader.
            riddleLoader.close();
            riddleLoader = null;
        }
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
        if (adView != null) {
            adView.resume();
        }
    }

    // endregion Methods

    public void initViews() {
        try {

            detailLayout = (RelativeLayout) findViewById(R.id.detailRelativelayoutid);

            shareButton = (AppCompatImageButton) findViewById(R.id.button_shareid);
            showAnswerButton = (Button) findViewById(R.id.show_ans_button);

            backButton = (AppCompatImageButton) findViewById(R.id.backdetailbutton);

            shareButton.setOnClickListener(this);
            showAnswerButton.setOnClickListener(this);

            backButton.setOnClickListener(this);

            storyContent = (TextView) findViewById(R.id.storyContent);
            storyContent.setMovementMethod(new ScrollingMovementMethod());
            answerView = (TextView) findViewById(R.id.answer_textview);
            answerStaticView = (TextView) findViewById(R.id.answer_static_textview);
            headingView = (TextView) findViewById(R.id.detailHeading);
            riddleNumberView = (TextView) findViewById(R.id.detail_riddle_no);

            // An empty favourites list shows a placeholder, hides the controls and returns before
            // showRiddle, which would throw on an empty list.
            if (categoryName.equals("FAVOURITE")) {
                if (riddles != null && riddles.size() == 0) {
                    headingView.setText("Favourites");
                    riddleNumberView.setText("No Favourites Added");
                    showAnswerButton.setVisibility(View.GONE);
                    shareButton.setVisibility(View.GONE);
                    findViewById(R.id.detail_line).setVisibility(View.GONE);
                    progressDialog.dismiss();
                    return;
                } else {
                    headingView.setText("Favourites");
                }
            } else if (categoryName.equals("NOTIFICATION_OF_DAY")) {
                headingView.setText("Riddle of the Day");
                // The riddle of the day is a single item, so no number is shown.
                riddleNumberView.setVisibility(View.GONE);
            } else {
                headingView.setText(categoryName);
            }

            showRiddle("LEFT");

            // The hint appears on every load until a swipe stores the preference in changeRiddle.
            if (!swipeToastShown) {
                if (riddles != null)
                    CommonUtils.showToast(this, getResources().getString(R.string.swipe_toast), Toast.LENGTH_LONG);
            }

            // The same handlers go on the layout and the question text so a swipe over either one
            // changes the riddle.
            detailLayout.setOnTouchListener(new OnSwipeTouchListener(DetailActivity.this) {

                @Override
                public void onSwipeLeft() {

                    changeRiddle("LEFT");
                }

                @Override
                public void onSwipeRight() {

                    changeRiddle("RIGHT");
                }

            });

            storyContent.setOnTouchListener(new OnSwipeTouchListener(DetailActivity.this) {

                @Override
                public void onSwipeLeft() {

                    changeRiddle("LEFT");
                }

                @Override
                public void onSwipeRight() {

                    changeRiddle("RIGHT");
                }

            });

            // The dismissal is posted to this thread's Handler and runs 100 milliseconds after the
            // first riddle has been set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            }, 100);

            // Gives AdManager a chance to show an interstitial once the riddles are on screen.
            AdManager.tryShowInterstitial(this, false);

        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
            progressDialog.dismiss();
        }
    }

    public void loadAdView() {

        try {
            // The banner is created only when exit ads are enabled; otherwise adView stays null
            // for the lifecycle methods.
            if (AdManager.exitAdEnabled) {
                adContainer = (FrameLayout) findViewById(R.id.adView_detail);
                adView = new AdView(this);
                AdManager.showBannerAd(this, adContainer, adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateRiddleNumber() {
        // Positions are zero-based but shown from 1, so position 0 reads Riddle #1:.
        int number = currentPosition + 1;
        riddleNumberView.setText("Riddle #" + number + ":");
    }

}

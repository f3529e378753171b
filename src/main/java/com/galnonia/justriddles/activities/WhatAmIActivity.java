/*
 * Runs one riddle-guessing screen: it loads the riddle list asynchronously, shows the current
 * question, a row of blank answer boxes sized to the answer, and twelve letter buttons that hold
 * the answer's letters plus random fillers in shuffled order. Tapping letters fills the boxes left
 * to right. Once every box is filled, the typed word is compared with the upper-cased answer; a
 * match marks the riddle as read, advances currentPosition and credits coins after a delay. Every
 * coin change, whether from a hint, a rewarded video or an in-app purchase, goes through
 * updateCoins, which saves the balance to preferences. onCreate starts loadLevel, and the views
 * only become usable when its callback runs bindViews; billing is built on demand from the hint
 * dialog.
 */
package com.galnonia.justriddles.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.CommonUtils;
import com.galnonia.justriddles.utils.PrefsManager;
import com.galnonia.justriddles.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WhatAmIActivity extends AppCompatActivity implements OnClickListener, PurchasesUpdatedListener {
    /**
     * Bound in bindViews, so these stay null until the riddle list has been delivered.
     */
    TextView storyView = null, headingView = null, coinsView = null;
    Button continueButton = null;
    /**
     * Shown by loadLevel and dismissed 250 ms after bindViews finishes, or at once when loading or
     * binding throws.
     */
    ProgressDialog loadingDialog = null;
    /**
     * Source of the riddle list and the place a solved riddle is recorded through updateRiddle;
     * closed and set to null in onDestroy.
     */
    private AdHelper riddleRepository = null;
    /**
     * Index into riddles of the riddle on screen. It comes from the LEVEL_NAME extra, the first
     * unsolved riddle, or the levels screen result, and it advances with wraparound after a
     * correct answer.
     */
    int currentPosition = 0;
    PrefsManager preferences = null;
    private String logTag = WhatAmIActivity.class.getSimpleName();
    /**
     * Holds the last shuffled letter string from buildOptions, which resets it to empty on every
     * call.
     */
    String optionString = "";
    /**
     * Checked by updateCoins before it grants the 100-coin bonus for a win.
     */
    String bonusFlag = "0";
    /**
     * Empty until the repository callback replaces it with the loaded list; every answer lookup
     * indexes it with currentPosition.
     */
    public ArrayList<Riddle> riddles = null;
    AppCompatImageButton adsButton = null, backButton = null, levelsButton = null;
    ImageView winnerCupView = null;
    /**
     * levelsRequestCode ties the levels screen result back in onActivityResult; optionCount is
     * both the number of letter buttons and the length of the option string built for them.
     */
    int levelsRequestCode = 111, optionCount = 12;
    LinearLayout optionsLayout = null, winLayout = null;
    /**
     * Letters now in the answer boxes. setAnswerOnOptionsTap rebuilds it on each tap from the box
     * texts in order, skipping blanks.
     */
    StringBuilder userAnswer = new StringBuilder();
    /**
     * Filler letters for the option buttons; fillers are drawn only from these 21 letters, so Q,
     * W, X, Y and Z appear only when the answer contains them.
     */
    char[] letterPool = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'R', 'S', 'T', 'U', 'V'};
    /**
     * In-memory balance, loaded from TOTAL_COINS with a default of 100; updateCoins writes it back
     * after every change.
     */
    int coins = 0;
    /**
     * Set when a rewarded video has loaded or the 60-second cooldown ends; it decides whether the
     * hint dialog shows its watch-ad row and whether the ads button plays a video.
     */
    boolean rewardReady = false;
    /**
     * True when the current riddle's hint value is "1", meaning it was solved before; a replayed
     * riddle earns no win bonus.
     */
    boolean riddleSolved = false;
    /**
     * answerRevealed is set by revealAnswer and cleared by showRiddle so that a bought answer
     * earns no bonus; hintToastShown is read once from preferences in loadLevel.
     */
    boolean answerRevealed = false, hintToastShown = false;
    private FirebaseAnalytics firebaseAnalytics;
    BillingClient billingClient;
    /**
     * Assigned in setupBilling and passed to acknowledgePurchase in handlePurchase.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener;
    ProgressDialog billingDialog = null;
    AdView bannerAd;
    private RewardedVideoAd rewardedAd;
    /**
     * Cooldown timer started after a reward is paid; cancelled in onDestroy so its onFinish cannot
     * touch the views afterwards.
     */
    private CountDownTimer adTimer;
    private FrameLayout adContainer;
    TextView congratsHeading;
    AppCompatImageButton resetOptionsButton, hintButton;
    RelativeLayout detailLayout;
    Button optionButton1, optionButton2, optionButton3, optionButton4, optionButton5, optionButton6, optionButton7, optionButton8,
            optionButton9, optionButton10, optionButton11, optionButton12;
    /**
     * Copied from the current riddle in showRiddle; riddleId is the key that a correct answer
     * marks as read, and riddleStatus holds the hint value.
     */
    String riddleId, riddleText, riddleStatus;
    /**
     * Side length in pixels of each answer box, 36dp converted in bindViews; it must be set before
     * showAnswerBlock runs.
     */
    int answerBlockSize;
    Typeface typeface;

    /**
     * Billing callback for the flow opened by launchPurchase. With an OK code and a non-null list,
     * each purchase goes to handlePurchase. Otherwise a failure event is logged with the numeric
     * code appended to FAIL, and the code is mapped to a toast message; ITEM_ALREADY_OWNED also
     * consumes the owned items so the product can be bought again.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        CommonUtils.logDebug("inAppPurchase: onPurchasesUpdated++++" + billingResult.getResponseCode());
        if (purchases != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else {
            CommonUtils.logEvent(firebaseAnalytics, this.logTag, "EVENT",
                    "BUY_COINS_1000", "FAIL" + billingResult.getResponseCode());
            int responseCode = billingResult.getResponseCode();
            int msg;
            switch (responseCode) {
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    msg = R.string.inapp_user_canceled;
                    SoundPlayer.playSound(this, "WRONG");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // Consuming every owned in-app item frees the coin pack for another purchase;
                    // clearPurchases credits no coins for the items it consumes.
                    clearPurchases();
                    msg = R.string.error_msg;
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    msg = R.string.inapp_unavailable;
                    break;
                default:
                    msg = R.string.inapp_unknown_error;
            }
            CommonUtils.showToast(this, getString(msg), Toast.LENGTH_LONG);
        }
    }

    /**
     * Only the PURCHASED state credits coins, and only for the buy_coins_1000 product, which adds
     * 1000 through updateCoins. A purchase that is not yet acknowledged is then both acknowledged
     * and consumed with the same token; consuming lets the one-time product be bought again. A
     * PENDING purchase only shows a toast and credits nothing.
     */
    private void handlePurchase(Purchase purchase) {
        CommonUtils.logDebug("inAppPurchase: handlePurchase++++" + purchase.getPurchaseState());
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (purchase.getSku().equals("buy_coins_1000")) {
                CommonUtils.showToast(this, getString(R.string.BUY_COINS_1000_SUCCESS_MSG), Toast.LENGTH_LONG);
                updateCoins("BUY_COINS_1000");
                CommonUtils.logEvent(firebaseAnalytics, this.logTag, "EVENT",
                        "BUY_COINS_1000", "SUCCESS");
            }
            CommonUtils.logDebug("inAppPurchase: purchase.isAcknowledged()++++" + purchase.isAcknowledged());
            if (!purchase.isAcknowledged()) {
                // Acknowledgement and consumption are both sent asynchronously; their listeners
                // only log, so the coins are already credited whatever they report.
                AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build(), acknowledgeListener);
                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        CommonUtils.logDebug("inAppPurchase: Consume Purchase++++");
                    }
                };
                billingClient.consumeAsync(consumeParams.build(), listener);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "inAppPurchase: Purchase pending",
                    Toast.LENGTH_SHORT).show();
            CommonUtils.logDebug("inAppPurchase: Purchase pending");
        }

    }

    /**
     * Creates one box per answer letter and adds it to the answer layout. Boxes are appended, so
     * clearAnswerBlock has to run first or the old boxes stay. Each box shows "_", the marker
     * every other method uses for an empty box, and its clicks go to onClick, which routes the ids
     * 1 to 10 to setAnswerItemTap. For example, the answer "egg" becomes "EGG" and gets three
     * boxes with the ids 1, 2 and 3.
     */
    public void showAnswerBlock() {
        try {
            LinearLayout answerBlockLayout = (LinearLayout) findViewById(R.id.wami_ans_layout);
            String answerString = riddles.get(currentPosition).getAnswer().toUpperCase();
            Button answerBlockButton;
            CommonUtils.logDebug("setAnswerBlock Ans: " + answerString);
            // answer block buttons use the ids 1..n, n being the answer length
            for (int i = 1; i <= answerString.length(); i++) {
                LinearLayout.LayoutParams answerBtnParams = new LinearLayout.LayoutParams(
                        answerBlockSize, answerBlockSize);
                // A 10-pixel left margin spaces the boxes; they are square at answerBlockSize.
                answerBtnParams.setMargins(10, 0, 0, 0);
                answerBlockButton = new Button(this);
                answerBlockButton.setPadding(5, 5, 5, 5);
                answerBlockButton.setTextSize(22);
                answerBlockButton.setId(i);
                answerBlockButton.setText("_");
                answerBlockButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                answerBlockButton.setBackgroundResource(R.drawable.btn_item_border4);
                answerBlockButton.setTypeface(typeface);
                answerBlockButton.setOnClickListener(this);
                answerBlockLayout.addView(answerBlockButton, answerBtnParams);
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Puts character i-1 of the shuffled option string on the button named wami_btn_optionI, found
     * by resource name. An answer longer than optionCount gets no fillers, and only the first
     * twelve of its shuffled letters get a button. An empty string makes charAt throw, which ends
     * in the error toast.
     */
    public void showOptions() {
        try {
            String str = buildOptions();
            Button optionButton;
            for (int i = 1; i <= optionCount; i++) {
                optionButton = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + i, "id", getPackageName()));
                optionButton.setText("" + str.charAt(i - 1));
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Does nothing when rewardedAd is null, that is, when ads are disabled. A loaded video sets
     * rewardReady and shows the ads button. A rewarded view credits coins through updateCoins,
     * which also starts the 60-second cooldown; the other callbacks only log.
     */
    public void setRewardedAdListener() {
        try {
            if (rewardedAd != null) {
                rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        CommonUtils.logDebug("onRewardedVideoAdLoaded++++");
                        rewardReady = true;
                        adsButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        CommonUtils.logDebug("onRewardedVideoAdOpened++++");
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        // The reward amount is only logged; the credit is the fixed 100 of
                        // WATCH_VIDEO_AD in updateCoins.
                        CommonUtils.logDebug("onRewarded++++" + rewardItem.getAmount());
                        updateCoins("WATCH_VIDEO_AD");
                        CommonUtils.showToast(WhatAmIActivity.this,
                                getString(R.string.REWARD_COINS_100_SUCCESS_MSG), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {
                        CommonUtils.logDebug("onRewardedVideoAdLeftApplication++++");
                    }

                    @Override
                    public void onRewardedVideoStarted() {
                        CommonUtils.logDebug("onRewardedVideoStarted++++");
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        CommonUtils.logDebug("onRewardedVideoAdClosed++++");
                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        CommonUtils.logDebug("onRewardedVideoAdFailedToLoad++++");
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        CommonUtils.logDebug("onRewardedVideoCompleted++++");
                    }

                });
            }
        } catch (Exception e) {
            CommonUtils.logException(e);
        }
    }

    /**
     * Opens the hint menu at 80% of the display width and 50% of its height. Each row dismisses
     * the dialog first, then checks the balance against the row's price before calling updateCoins
     * and the hint action. The prices, 30 to reveal a letter, 80 to remove letters and 100 to
     * reveal the answer, match the deductions in updateCoins. For example, with 90 coins the
     * reveal-answer row only shows a toast, while remove-letters goes ahead and leaves 10.
     */
    public void showHintDialog() {
        try {
            final Dialog dialog = new Dialog(WhatAmIActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_hint);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Set layout in percentages
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = (int) (width * 0.8f);
            lp.height = (int) (height * 0.5f);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.hint_dialog_bg);
            dialog.show();

            final RelativeLayout
                    rowWatchAdsLayout = dialog.findViewById(R.id.dialog_row5_id),
                    rowRevealALetterLayout = dialog.findViewById(R.id.dialog_row1_id),
                    rowRemoveLettersLayout = dialog.findViewById(R.id.dialog_row2_id),
                    rowRevealAnswerLayout = dialog.findViewById(R.id.dialog_row3_id),
                    rowInAppPurchaseLayout = dialog.findViewById(R.id.dialog_row4_id);
            final AppCompatImageButton closeDialog = dialog
                    .findViewById(R.id.dialog_close);

            // The watch-ad row is hidden until a video is ready or the cooldown has ended.
            if (rewardReady) {
                rowWatchAdsLayout.setVisibility(View.VISIBLE);
            } else {
                rowWatchAdsLayout.setVisibility(View.GONE);
            }

            if (rowRevealALetterLayout != null) {
                rowRevealALetterLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.vibrate(WhatAmIActivity.this);
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                        dialog.dismiss();
                        CommonUtils.logDebug("revealALetter+++ " + coins);
                        // A balance of exactly 30 is accepted and drops to 0; updateCoins does not
                        // check for a negative balance, so this check is the only guard.
                        if (coins >= 30) {
                            // The coins are deducted before the letter is revealed, so if
                            // revealLetter throws, the deduction stays.
                            updateCoins("REVEAL_A_LETTER");
                            revealLetter();
                        } else {
                            CommonUtils.showToast(WhatAmIActivity.this, getResources()
                                    .getString(R.string.NOT_ENOUGH_COINS), Toast.LENGTH_LONG);
                        }

                    }
                });
            }

            if (rowRemoveLettersLayout != null) {
                rowRemoveLettersLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.vibrate(WhatAmIActivity.this);
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                        dialog.dismiss();
                        CommonUtils.logDebug("removeLetters+++ " + coins);
                        if (coins >= 80) {
                            updateCoins("REMOVE_LETTER");
                            removeWrongOptions();
                        } else {
                            CommonUtils.showToast(WhatAmIActivity.this, "Not enough Coins. Purchase coins or watch a Video to get coins",
                                    Toast.LENGTH_LONG);
                        }

                    }
                });
            }

            if (rowRevealAnswerLayout != null) {
                rowRevealAnswerLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.vibrate(WhatAmIActivity.this);
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                        dialog.dismiss();
                        CommonUtils.logDebug("revealAnswer+++ " + coins);
                        if (coins >= 100) {
                            updateCoins("REVEAL_ANSWER");
                            revealAnswer();
                        } else {
                            CommonUtils.showToast(WhatAmIActivity.this, "Not enough Coins. Purchase coins or watch a Video to get coins",
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
            }

            if (rowInAppPurchaseLayout != null) {
                rowInAppPurchaseLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.vibrate(WhatAmIActivity.this);
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                        dialog.dismiss();

                        CommonUtils.logDebug("inAppPurchaseSetup+++ " + coins);
                        if (CommonUtils.isNetworkAvailable(WhatAmIActivity.this)) {
                            // Each tap builds a new billing client through setupBilling, which
                            // then leads on to the purchase sheet.
                            setupBilling();
                        } else {
                            CommonUtils.showToast(WhatAmIActivity.this, getResources().getString(R.string.no_network_msg),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
            }

            if (rowWatchAdsLayout != null) {
                rowWatchAdsLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.vibrate(WhatAmIActivity.this);
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                        dialog.dismiss();
                        // Plays the video when it has loaded; otherwise it only starts a load, and
                        // the user has to tap again later.
                        showRewardedAd();
                        CommonUtils.logDebug("rowWatchAdsLayout+++ ");
                    }
                });
            }

            if (closeDialog != null) {
                closeDialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        SoundPlayer.playSound(WhatAmIActivity.this, "TAP");
                    }
                });
            }
            // Stores the seen flag so a later load of this screen skips the hint toast in
            // bindViews; the hintToastShown field itself is not changed here.
            if (!hintToastShown) {
                preferences.putBoolean("KEY_HINT_TOAST", true);
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Falls back to loading a new video when none is ready; the loaded callback then shows the ads
     * button again.
     */
    public void showRewardedAd() {
        try {
            if (rewardedAd != null && rewardedAd.isLoaded()) {
                rewardedAd.show();
            } else {
                loadRewardedAd();
            }
        } catch (Exception e) {
            CommonUtils.logException(e);
        }


    }

    /**
     * The order matters. clearAnswerBlock removes the old boxes before showAnswerBlock creates new
     * ones with the same ids 1 to n. resetAnswer then blanks the boxes, shows all twelve options
     * again and empties userAnswer, and showRiddle shows the new text. The continue button calls
     * this after a win, when currentPosition has already advanced, and so does the levels screen
     * result.
     */
    public void nextRiddle() {
        try {
            winLayout.setVisibility(View.GONE);
            optionsLayout.setVisibility(View.VISIBLE);
            clearAnswerBlock();
            showOptions();
            showAnswerBlock();
            resetAnswer();
            showRiddle("LEFT");
            AdManager.tryShowInterstitial(this, false);
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * The label is 1-based, so position 0 shows "Level 1".
     */
    public void updateLevelLabel() {
        headingView.setText("Level " + (currentPosition + 1));
    }

    /**
     * Longer texts get a smaller font in steps of 20 characters: 321 to 340 characters give 23,
     * 341 to 360 give 22, 361 to 380 give 21, 381 to 400 give 20, and over 400 gives 19. Texts of
     * 320 characters or fewer, and null, keep the default 19. For example, a 350-character
     * question gets 22.
     */
    public float textSizeFor(String content) {
        float textSize = 19f;
        try {
            if (content != null && content.length() > 400) {
                textSize = 19.0f;
            } else if (content != null && content.length() > 380) {
                textSize = 20.0f;
            } else if (content != null && content.length() > 360) {
                textSize = 21.0f;
            } else if (content != null && content.length() > 340) {
                textSize = 22.0f;
            } else if (content != null && content.length() > 320) {
                textSize = 23.0f;
            }
            CommonUtils.logDebug("getTextSize: " + textSize);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            CommonUtils.logException(e);
        }
        return textSize;
    }

    /**
     * Opens the purchase sheet for the given product details; the outcome arrives in
     * onPurchasesUpdated, because setupBilling registered this activity as the listener.
     */
    public void launchPurchase(BillingFlowParams purchase) {
        try {
            CommonUtils.logDebug("inAppPurchase: onPurchaseTap++++");
            billingClient.launchBillingFlow(this, purchase);
            CommonUtils.logEvent(firebaseAnalytics, this.logTag, "EVENT",
                    "BUY_COINS_1000", "onPurchaseTap");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the riddle at currentPosition into riddleText, riddleStatus and riddleId, shows the
     * question with a slide-in and a length-based text size, and recomputes riddleSolved and
     * answerRevealed for this riddle. Five seconds later it shakes the hint button. The label
     * update and the click count also happen here, so every path that shows a riddle gets them.
     */
    public void showRiddle(String animation) {
        try {
            Riddle riddle = riddles.get(currentPosition);
            CommonUtils.logDebug("setRiddleDataView:" + currentPosition);
            if (riddle != null) {
                riddleText = riddle.question;
                riddleStatus = riddle.getHint();
                riddleId = String.valueOf(riddle.id);
                String ruleStr = riddle.rule;
                CommonUtils.logDebug("setRiddleDataView read:" + riddleStatus);
                CommonUtils.logDebug("setRiddleDataView:" + riddleText);

                // Stored questions mark line breaks with the two characters backslash and n; they
                // are turned into the platform line separator before display.
                riddleText = riddleText.replace("\\n", System.getProperty("line.separator"));
                storyView.setText(riddleText);
                float textSize = textSizeFor(riddleText);
                storyView.setTextSize(textSize);

                YoYo.with(Techniques.SlideInLeft)
                        .duration(1000)
                        .repeat(0)
                        .playOn(storyView);

                // The value "1" here is the same value a correct answer passes to updateRiddle, so
                // a riddle that was solved before gets no bonus a second time.
                riddleSolved = riddle.getHint().equals("1") ? true : false;
                CommonUtils.logDebug("setRiddleDataView isRiddleSolved:" + riddleSolved);

                updateLevelLabel();
                answerRevealed = false;

                // One delayed animation is posted for each riddle shown; the hint button is
                // checked for null because this can run before bindViews has bound it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hintButton != null) {
                            YoYo.with(Techniques.Tada)
                                    .duration(1500)
                                    .repeat(4)
                                    .playOn(hintButton);
                        }

                    }
                }, 5 * 1000);

                CommonUtils.countUserClick();
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Builds a random permutation by repeatedly removing a randomly chosen remaining character, so
     * the output keeps every character and its count. For example, "ABC" first picks one of three
     * characters, then one of the two left, then the last one. An empty input returns an empty
     * string.
     */
    public String shuffle(String input) {
        StringBuilder returnValue = new StringBuilder(input.length());
        try {
            List<Character> chars = new ArrayList<>();
            for (char c : input.toCharArray()) {
                chars.add(c);
            }
            while (chars.size() != 0) {
                int randPicker = (int) (Math.random() * chars.size());
                returnValue.append(chars.remove(randPicker));
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
        return returnValue.toString();
    }

    /**
     * The only place the balance changes. Each action adds or subtracts a fixed amount, then the
     * new total is saved under TOTAL_COINS, the label is refreshed, and the label slides down for
     * a gain or up otherwise. For example, 120 coins with REMOVE_LETTER leaves 40. An unknown
     * action changes nothing but still saves and animates. WATCH_VIDEO_AD also starts the cooldown
     * timer.
     */
    public void updateCoins(String action) {
        boolean isPlus = false;
        try {
            CommonUtils.logDebug("coins BEFORE: " + coins);
            // The win bonus of 100 needs three things: the answer was not revealed, the riddle was
            // not solved before, and the bonusFlag check passes.
            if (action.equals("GAME_WON")) {
                if (!answerRevealed) {
                    if (!riddleSolved) {
                        if (bonusFlag == "0") {
                            coins += 100;
                            isPlus = true;
                        }
                    }
                }
            } else if (action.equals("REVEAL_A_LETTER")) {
                coins -= 30;
            } else if (action.equals("REMOVE_LETTER")) {
                coins -= 80;
            } else if (action.equals("REVEAL_ANSWER")) {
                coins -= 100;
            } else if (action.equals("WATCH_VIDEO_AD")) {
                isPlus = true;
                coins += 100;
                SoundPlayer.playSound(this, "CORRECT");
                startRewardTimer();
            } else if (action.equals("BUY_COINS_1000")) {
                CommonUtils.logDebug("BUY_COINS_1000+++");
                SoundPlayer.playSound(this, "CORRECT");
                isPlus = true;
                coins += 1000;
            }
            CommonUtils.logDebug("coins AFTER: " + coins);
            preferences.putInt("TOTAL_COINS", coins);
            coinsView.setText("" + coins);
            if (isPlus) {
                YoYo.with(Techniques.SlideInDown)
                        .duration(1000)
                        .repeat(0)
                        .playOn(coinsView);
            } else {
                YoYo.with(Techniques.SlideInUp)
                        .duration(1000)
                        .repeat(0)
                        .playOn(coinsView);
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Consumes every in-app purchase the client has cached, so the coin pack can be bought again.
     * It runs after billing setup succeeds and when a purchase reports ITEM_ALREADY_OWNED. The
     * consume listener only logs.
     */
    public void clearPurchases() {
        try {

            CommonUtils.logDebug("inAppPurchase: clearPurchases");
            Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            for (Purchase purchase : result.getPurchasesList()) {
                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        CommonUtils.logDebug("inAppPurchase: Consume Purchase");
                    }
                };
                billingClient.consumeAsync(consumeParams.build(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needed before showAnswerBlock, which only appends boxes.
     */
    public void clearAnswerBlock() {
        LinearLayout answerBlockLayout = (LinearLayout) findViewById(R.id.wami_ans_layout);
        answerBlockLayout.removeAllViews();
    }


    /**
     * The levels screen sends back the chosen index as "pos"; a cancelled result leaves the
     * current riddle unchanged, and a missing extra means index 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == levelsRequestCode) {
            if (resultCode == RESULT_OK) {
                currentPosition = data.getIntExtra("pos", 0);
                nextRiddle();
            }
        }
    }

    /**
     * With exit ads disabled the screen finishes straight away; otherwise the click is counted and
     * the exit goes through AdManager's interstitial path. If anything throws, the screen finishes
     * anyway.
     */
    @Override
    public void onBackPressed() {
        CommonUtils.countUserClick();
        try {
            SoundPlayer.playSound(this, "TAP");
            if (!AdManager.exitAdEnabled) {
                finish();
            } else {
                AdManager.incrementUserClicks();
                AdManager.tryShowInterstitial(this, true);
            }
        } catch (Exception e) {
            finish();
            CommonUtils.logException(e);
        }
    }

    /**
     * Dispatches every button tap. Each tap is counted and gets a vibration and a tap sound before
     * it is routed. The chosen event label is then logged to analytics; it stays empty for option,
     * answer-box and reset taps.
     */
    @Override
    public void onClick(View view) {
        try {
            String event = "";
            CommonUtils.countUserClick();
            CommonUtils.vibrate(this);
            SoundPlayer.playSound(this, "TAP");

            switch (view.getId()) {
                case R.id.button_hint:
                    event = "SWAP OPTIONS";
                    showHintDialog();
                    break;

                case R.id.button_continue:
                    nextRiddle();
                    event = "SOLVE ANSWER";
                    break;

                case R.id.button_shareid:
                    event = "SHARE";
                    shareRiddle();
                    break;
                case R.id.detaillevelsbutton:
                    event = "LEVELS";
                    // The levels screen returns its choice through onActivityResult with
                    // levelsRequestCode.
                    startActivityForResult(new Intent(this, LevelsWhatAMIActivity.class), levelsRequestCode);
                    break;

                case R.id.wami_back_button:
                    event = "BACK";
                    // Unlike the system back key, this button always goes through the interstitial
                    // path, without checking AdManager.exitAdEnabled.
                    AdManager.tryShowInterstitial(this, true);
                    break;

                case R.id.wami_ads_button:
                    event = "ADS BUTTON";
                    if (!CommonUtils.isNetworkAvailable(this)) {
                        CommonUtils.showToast(this, getResources().getString(R.string.no_network_msg), Toast.LENGTH_LONG);
                    } else if (rewardReady) {
                        showRewardedAd();
                    } else {
                        CommonUtils.showToast(this, getResources().getString(R.string.REWARDED_VIDEO_OFF), Toast.LENGTH_LONG);
                    }
                    break;

                case R.id.wami_btn_option1:
                case R.id.wami_btn_option2:
                case R.id.wami_btn_option3:
                case R.id.wami_btn_option4:
                case R.id.wami_btn_option5:
                case R.id.wami_btn_option6:
                case R.id.wami_btn_option7:
                case R.id.wami_btn_option8:
                case R.id.wami_btn_option9:
                case R.id.wami_btn_option10:
                case R.id.wami_btn_option11:
                case R.id.wami_btn_option12:
                    setAnswerOnOptionsTap(view);
                    break;

                // answer block buttons carry the ids 1..10
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    setAnswerItemTap(view);
                    break;

                case R.id.button_reset_options:
                    resetAnswer();
                    break;

            }
            CommonUtils.logEvent(firebaseAnalytics, this.logTag, "EVENT",
                    "DETAILS_VIEW", event);
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Lays the content out behind a transparent status bar on Lollipop and later, and keeps the
     * screen on. The content view is set before loadLevel and setupAds because both look up views.
     * loadLevel returns before the riddles arrive, and bindViews runs later from its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = findViewById(android.R.id.content);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.parseColor("#00FFFFFF"));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_whatami);
        loadLevel();
        setupAds();
    }

    /**
     * Releases the banner and rewarded ads, cancels the cooldown so its onFinish cannot run on a
     * destroyed screen, and closes the repository.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        if (adTimer != null) {
            adTimer.cancel();
        }
        if (riddleRepository != null) {
            riddleRepository.close();
            riddleRepository = null;
        }

    }

    /**
     * Forwards pausing to both ad objects when ads are enabled; onResume does the matching resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
    }

    /**
     * Pads the upper-cased answer with optionCount minus its length random letters from
     * letterPool, then shuffles the result. For example, "EGG" gets 9 fillers, such as
     * "KABRTOMDA", and the 12 letters are mixed. Fillers can repeat and can match answer letters.
     * If anything throws, the method returns whatever optionString held, which is empty when the
     * failure came before the concatenation.
     */
    public String buildOptions() {
        try {
            optionString = "";
            String answerStr = riddles.get(currentPosition).getAnswer().toUpperCase();
            CommonUtils.logDebug("answer: " + answerStr);
            int remainder = optionCount - answerStr.length();
            StringBuilder extraString = new StringBuilder();
            CommonUtils.logDebug("extraOptionsLen: " + remainder);
            for (int i = 0; i < remainder; i++) {
                int randomIndex = new Random().nextInt(letterPool.length);
                char optionLetter = letterPool[randomIndex];
                extraString.append(optionLetter);
            }
            CommonUtils.logDebug("extraString: " + extraString);
            optionString = answerStr + extraString.toString();
            CommonUtils.logDebug("optionString: " + optionString);
            optionString = shuffle(optionString);
            CommonUtils.logDebug("shuffleString: " + optionString);
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }

        return optionString;
    }

    /**
     * Starts the 60-second cooldown after a reward: the ads button is hidden and rewardReady is
     * cleared. On finish the button comes back, a new video load starts and rewardReady is set at
     * once, so a tap before the load completes goes to the load branch of showRewardedAd. onTick
     * does nothing.
     */
    private void startRewardTimer() {
        try {
            CommonUtils.logDebug("createTimerForRewardedAds");
            rewardReady = false;
            adsButton.setVisibility(View.GONE);
            adTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    CommonUtils.logDebug("countDownTimer onFinish+++");
                    adsButton.setVisibility(View.VISIBLE);
                    loadRewardedAd();
                    rewardReady = true;

                    YoYo.with(Techniques.Tada)
                            .duration(1500)
                            .repeat(5)
                            .playOn(adsButton);

                }
            }.start();


        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * The ad unit id comes from a string resource; the outcome arrives in the listener from
     * setRewardedAdListener. This does nothing when ads are disabled.
     */
    private void loadRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.loadAd(getString(R.string.rewarded_ad_id),
                    new AdRequest.Builder().build());
        }
    }

    /**
     * Re-reads the question from the riddle instead of using riddleText, which showRiddle changed
     * with line separators, and passes it through CommonUtils.replaceHtmlBreaks before offering it
     * to any app that takes plain text.
     */
    private void shareRiddle() {
        try {
            CommonUtils.showToast(this, getString(R.string.share_waiting_msg), Toast.LENGTH_SHORT);
            if (riddles != null) {
                riddleText = riddles.get(currentPosition).getQuestion();
            }
            String shareBody = "Solve this Riddle:\n" + CommonUtils.replaceHtmlBreaks(riddleText);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(R.string.share_via)));
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Returns the first index whose hint is "0", the unsolved marker, and 0 when none is unsolved
     * or the list is empty. For example, the hints "1", "1", "0" give 2.
     */
    public int findFirstUnsolved() {
        int pos = 0;
        int len = riddles.size();
        for (int i = 0; i < len; i++) {
            if (riddles.get(i).hint.equals("0")) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Builds a new billing client on each call, with pending purchases enabled and this activity
     * as the purchases listener. When setup is OK, it consumes leftover purchases and then queries
     * the product, which opens the purchase sheet. The progress dialog closes on a setup failure,
     * on a disconnect, on an exception, or one second after the product response.
     */
    public void setupBilling() {
        try {

            CommonUtils.logDebug("inAppPurchaseSetup start");
            billingDialog = new ProgressDialog(this);
            billingDialog.setMessage("Connecting to Google play In-app Billing. Please Wait...");
            billingDialog.show();

            BillingClient.Builder builder = BillingClient.newBuilder(this);
            builder.enablePendingPurchases();
            builder.setListener(this);
            billingClient = builder.build();

            // Start setup. This is asynchronous and the specified listener will be called
            // once setup completes.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The BillingClient is ready.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        clearPurchases();
                        // Query for SKUs
                        queryPurchases();

                    } else {
                        CommonUtils.showToast(WhatAmIActivity.this, getString(R.string.inapp_unavailable), Toast.LENGTH_LONG);
                        CommonUtils.logDebug("inAppPurchase: Problem setting up in-app billing: " + billingResult.getResponseCode());
                        CommonUtils.logEvent(firebaseAnalytics, WhatAmIActivity.this.logTag, "EVENT",
                                "BUY_COINS_1000", "FAIL1");
                        billingDialog.dismiss();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    CommonUtils.logDebug("inAppPurchase: onBillingServiceDisconnected");
                    CommonUtils.logEvent(firebaseAnalytics, WhatAmIActivity.this.logTag, "EVENT",
                            "BUY_COINS_1000", "FAIL2");
                    billingDialog.dismiss();
                }

            });

            // Assigned right after startConnection returns; handlePurchase uses it only after a
            // purchase completes, which needs the connection and the user's input first.
            acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    CommonUtils.logDebug("inAppPurchase: Purchase acknowledged");
                }
            };

        } catch (Exception e) {
            e.printStackTrace();
            if (billingDialog != null) {
                billingDialog.dismiss();
            }
        }
    }

    /**
     * Shows the progress dialog, reads the coin balance, the hint-toast flag and the analytics
     * instance, then asks the repository for the riddles. When the list is delivered,
     * currentPosition becomes LEVEL_NAME parsed as an index, so "4" gives index 4 and the label
     * "Level 5", or the first unsolved riddle when the extra is absent; bindViews then builds the
     * screen.
     */
    public void loadLevel() {
        try {
            loadingDialog = CommonUtils.showProgressDialog(this);
            loadingDialog.show();
            riddles = new ArrayList<>();
            Intent mainActivityIntent = getIntent();
            mainActivityIntent.getStringExtra("MAIN_CATEGORY_NAME");
            final String levelName = mainActivityIntent.getStringExtra("LEVEL_NAME");
            CommonUtils.logDebug("levelName:" + levelName);
            riddleRepository = new AdHelper(this);
            preferences = PrefsManager.getInstance(getApplicationContext());
            coins = preferences.getInt("TOTAL_COINS", 100);
            hintToastShown = preferences.getBoolean("KEY_HINT_TOAST", false);
            // Obtain the FirebaseAnalytics instance.
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            riddleRepository.loadRiddles(new MainThreadCallback<ArrayList<Riddle>>() {
                @Override
                protected void deliver(ArrayList<Riddle> response) {
                    CommonUtils.logDebug("onResponse normal:" + response.size());
                    riddles = response;
                    currentPosition = (levelName != null) ? Integer.parseInt(levelName) : findFirstUnsolved();
                    bindViews();
                }
            });

        } catch (Exception e) {
            CommonUtils.logException(e);
            loadingDialog.dismiss();
        }

    }

    /**
     * A tap on a filled box gives its letter back. The box is blanked, the option button named in
     * its tag (set by setAnswerOnOptionsTap) is shown again, and that position in userAnswer is
     * blanked. For example, box 2 tagged wami_btn_option7 makes option 7 visible again.
     * revealLetter also uses this to take out a wrong letter.
     */
    public void setAnswerItemTap(View view) {
        try {
            Button answerItem = (Button) view;
            // An empty box has no letter to give back.
            if (answerItem.getText().toString().equals("_")) {
                return;
            }
            answerItem.setText("_");

            String buttonTag = (String) answerItem.getTag();

            if (buttonTag != null) {
                CommonUtils.logDebug("setAnswerItemTap: " + buttonTag);
                Button optionBtn = (Button) findViewById(getResources().getIdentifier(buttonTag, "id", getPackageName()));
                optionBtn.setVisibility(View.VISIBLE);
                int posA = answerItem.getId();
                CommonUtils.logDebug("posAAAA: " + posA + ":::userAnswer " + userAnswer.toString());
                if (userAnswer.length() > 0) {
                    userAnswer.setCharAt(posA - 1, '_');
                }
                CommonUtils.logDebug("posBBB: " + posA + ":::userAnswer " + userAnswer.toString());
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Puts the tapped letter into the lowest-numbered blank box, tags that box with the option's
     * resource name and hides the option. INVISIBLE keeps the option's place in the layout.
     * userAnswer is then rebuilt from the filled boxes in order, and it is compared with the
     * answer only once every box is filled. For example, with the answer "EGG" and box 1 holding
     * E, a tap on G fills box 2; userAnswer is "EG", shorter than 3, so the method returns.
     */
    public void setAnswerOnOptionsTap(View view) {
        try {
            Button optionTap = (Button) view;
            String userTapLetter = optionTap.getText().toString();
            userAnswer = new StringBuilder();
            // Answer Progress Dashes
            String answerString = riddles.get(currentPosition).getAnswer().toUpperCase();
            CommonUtils.logDebug("setAnswerOnOptionsTap Letter: " + userTapLetter);
            Button answerButton;
            for (int i = 1; i <= answerString.length(); i++) {
                answerButton = (Button) findViewById(i);
                if (answerButton != null) {
                    if (answerButton.getText().toString().equals("_")) {
                        CommonUtils.logDebug("userTapLetter 111 : " + userTapLetter);
                        answerButton.setText("" + userTapLetter);
                        // Stores a name such as wami_btn_option7; setAnswerItemTap turns it back
                        // into an id with getIdentifier.
                        answerButton.setTag(getResources().getResourceEntryName(optionTap.getId()));
                        optionTap.setVisibility(View.INVISIBLE);
                        YoYo.with(Techniques.StandUp)
                                .duration(250)
                                .repeat(0)
                                .playOn(answerButton);
                        for (int j = 1; j <= answerString.length(); j++) {
                            String str = (String) ((Button) findViewById(j)).getText();
                            if (!str.equals("_")) {
                                userAnswer.append(str);
                            }
                        }
                        CommonUtils.logDebug("userAnswer: " + userAnswer.toString());
                        // user answer built, perform operations
                        if (userAnswer.toString().length() != answerString.length()) {
                            return;
                        }
                        if (userAnswer.toString().length() == answerString.length()) {
                            if (answerString.equals(userAnswer.toString())) {
                                CommonUtils.logDebug("correct answer");
                                SoundPlayer.playSound(this, "CORRECT");
                                optionsLayout.setVisibility(View.GONE);
                                winLayout.setVisibility(View.VISIBLE);
                                // The riddle is recorded as read before the index moves on, so
                                // riddleId still names the riddle that was just solved.
                                riddleRepository.updateRiddle(riddleId, "READ", "1");
                                // Wraps to the first riddle after the last one; with 50 riddles,
                                // position 49 becomes 0.
                                currentPosition = (currentPosition + 1) % riddles.size();
                                YoYo.with(Techniques.Bounce)
                                        .duration(1000)
                                        .repeat(0)
                                        .playOn(findViewById(R.id.wami_ans_layout));

                                YoYo.with(Techniques.ZoomIn)
                                        .duration(1000)
                                        .repeat(0)
                                        .playOn(winnerCupView);
                                // The coins are credited one second later. Until nextRiddle runs
                                // showRiddle, answerRevealed and riddleSolved still describe the
                                // riddle that was just solved, and updateCoins decides the bonus
                                // from them.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateCoins("GAME_WON");
                                    }
                                }, 1000);

                            } else {
                                // A wrong word keeps the boxes filled; after the shake, the reset
                                // button is animated to point the user to it.
                                LinearLayout answerBlockLayout = (LinearLayout) findViewById(R.id.wami_ans_layout);
                                SoundPlayer.playSound(this, "WRONG");
                                CommonUtils.showToast(this, "Wrong Answer", Toast.LENGTH_LONG);
                                YoYo.with(Techniques.Shake)
                                        .duration(1000)
                                        .repeat(1)
                                        .playOn(answerBlockLayout);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resetOptionsButton != null) {
                                            YoYo.with(Techniques.Tada)
                                                    .duration(1500)
                                                    .repeat(2)
                                                    .playOn(resetOptionsButton);
                                        }

                                    }
                                }, 1500);

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Binds the views and registers this activity as the click listener. The typeface and the box
     * size are set before showRiddle, showOptions and showAnswerBlock, because those use them. The
     * hint toast is shown unless it was already seen, and the loading dialog closes 250 ms after
     * binding.
     */
    public void bindViews() {
        try {
            detailLayout = (RelativeLayout) findViewById(R.id.whatamiDetailRelativelayoutid);
            resetOptionsButton = (AppCompatImageButton) findViewById(R.id.button_reset_options);
            hintButton = (AppCompatImageButton) findViewById(R.id.button_hint);
            continueButton = (Button) findViewById(R.id.button_continue);
            adsButton = (AppCompatImageButton) findViewById(R.id.wami_ads_button);
            backButton = (AppCompatImageButton) findViewById(R.id.wami_back_button);
            levelsButton = (AppCompatImageButton) findViewById(R.id.detaillevelsbutton);
            winnerCupView = (ImageView) findViewById(R.id.wami_winner_cup_imageview);

            resetOptionsButton.setOnClickListener(this);
            hintButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);
            adsButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            levelsButton.setOnClickListener(this);

            storyView = (TextView) findViewById(R.id.storyContent);
            storyView.setMovementMethod(new ScrollingMovementMethod());
            headingView = (TextView) findViewById(R.id.detailHeading);
            congratsHeading = (TextView) findViewById(R.id.congratsHeading);
            coinsView = (TextView) findViewById(R.id.wami_coins_textview);
            coinsView.setText("" + coins);
            CommonUtils.logDebug("coins:" + coins);

            optionsLayout = (LinearLayout) findViewById(R.id.options_layout);

            winLayout = (LinearLayout) findViewById(R.id.win_layout);

            riddles.get(currentPosition).getAnswer();
            // showRiddle, called just below, sets riddleSolved again from the same hint value.
            riddleSolved = (riddles.get(currentPosition).getHint() == "1") ? true : false;
            CommonUtils.logDebug("isRiddleSolved:" + riddleSolved);

            // Typeface setting
            typeface = ResourcesCompat.getFont(this, R.font.baloo);
            // 36dp converted to pixels for the current screen density.
            answerBlockSize = Math.round(CommonUtils.dpToPx(36, getApplicationContext()));
            showRiddle("LEFT");

            optionButton1 = (Button) findViewById(R.id.wami_btn_option1);
            optionButton2 = (Button) findViewById(R.id.wami_btn_option2);
            optionButton3 = (Button) findViewById(R.id.wami_btn_option3);
            optionButton4 = (Button) findViewById(R.id.wami_btn_option4);
            optionButton5 = (Button) findViewById(R.id.wami_btn_option5);
            optionButton6 = (Button) findViewById(R.id.wami_btn_option6);
            optionButton7 = (Button) findViewById(R.id.wami_btn_option7);
            optionButton8 = (Button) findViewById(R.id.wami_btn_option8);
            optionButton9 = (Button) findViewById(R.id.wami_btn_option9);
            optionButton10 = (Button) findViewById(R.id.wami_btn_option10);
            optionButton11 = (Button) findViewById(R.id.wami_btn_option11);
            optionButton12 = (Button) findViewById(R.id.wami_btn_option12);

            optionButton1.setOnClickListener(this);
            optionButton2.setOnClickListener(this);
            optionButton3.setOnClickListener(this);
            optionButton4.setOnClickListener(this);
            optionButton5.setOnClickListener(this);
            optionButton6.setOnClickListener(this);
            optionButton7.setOnClickListener(this);
            optionButton8.setOnClickListener(this);
            optionButton9.setOnClickListener(this);
            optionButton10.setOnClickListener(this);
            optionButton11.setOnClickListener(this);
            optionButton12.setOnClickListener(this);

            showOptions();
            showAnswerBlock();

            if (!hintToastShown) {
                CommonUtils.showToast(this, getResources().getString(R.string.hint_toast), Toast.LENGTH_LONG);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 250);
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
            loadingDialog.dismiss();
        }

    }

    /**
     * Despite its name, this asks Play for the details of the buy_coins_1000 product and opens the
     * purchase sheet for each detail returned. A plain ERROR code shows the unavailable toast;
     * other failing codes only log. In every case the billing dialog is dismissed one second after
     * the response.
     */
    public void queryPurchases() {
        try {

            CommonUtils.logDebug("inAppPurchase: queryPurchase");
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("buy_coins_1000");

            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            CommonUtils.logDebug("inAppPurchase: queryPurchase onSkuDetailsResponse responseCode:" + billingResult.getResponseCode());
                            CommonUtils.logDebug("inAppPurchase: queryPurchase onSkuDetailsResponse skuDetailsList size:"
                                    + (skuDetailsList != null ? skuDetailsList.size() : 0));
                            if (skuDetailsList != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                CommonUtils.logDebug("inAppPurchase: queryPurchase onSkuDetailsResponse OK");
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    CommonUtils.logDebug("inAppPurchase: queryPurchase skuDetails:" + skuDetails.getSku()
                                            + "; price:" + skuDetails.getPrice());
                                    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                                    BillingFlowParams flowParams = flowBuilder.build();
                                    launchPurchase(flowParams);
                                }
                            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                                CommonUtils.logDebug("inAppPurchase: queryPurchase onSkuDetailsResponse else++++");
                                CommonUtils.logEvent(firebaseAnalytics, WhatAmIActivity.this.logTag, "EVENT",
                                        "BUY_COINS_1000", "FAIL3");
                                CommonUtils.showToast(WhatAmIActivity.this, getString(R.string.inapp_unavailable), Toast.LENGTH_LONG);
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (billingDialog != null) {
                                        billingDialog.dismiss();
                                    }

                                }
                            }, 1000);

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            if (billingDialog != null) {
                billingDialog.dismiss();
            }
        }

    }

    /**
     * Hides every option whose letter does not appear in the answer; all answer letters stay,
     * including surplus copies. For example, with the answer "EGG", options A, G, G and G leave A
     * hidden and keep all three Gs. resetAnswer brings hidden buttons back.
     */
    public void removeWrongOptions() {
        try {
            String answerStr = riddles.get(currentPosition).getAnswer().toUpperCase();
            CommonUtils.logDebug("removeLetters: " + answerStr);
            Button optionBtn;
            for (int i = 1; i <= optionCount; i++) {
                optionBtn = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + i, "id", getPackageName()));
                if (optionBtn != null) {
                    CommonUtils.logDebug("button.getText(): " + optionBtn.getText().toString());
                    String btnStr = optionBtn.getText().toString().trim();
                    // Each option button holds one letter, so its first character is the whole
                    // letter.
                    char ch = btnStr.charAt(0);
                    CommonUtils.logDebug("ch: " + ch);
                    if (answerStr.indexOf(ch) == -1) {
                        optionBtn.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }

    }

    /**
     * Blanks boxes 1 to n for the current answer, shows all twelve options again, including the
     * ones removeWrongOptions hid, and empties userAnswer.
     */
    public void resetAnswer() {
        try {
            String answerStr = riddles.get(currentPosition).getAnswer().toUpperCase();
            Button resetButton;
            for (int i = 1; i <= answerStr.length(); i++) {
                resetButton = (Button) findViewById(i);
                CommonUtils.logDebug("text333: " + resetButton.getText().toString());
                if (resetButton != null) {
                    resetButton.setText("_");
                }
            }
            Button optionBtn;
            for (int i = 1; i <= optionCount; i++) {
                optionBtn = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + i, "id", getPackageName()));
                if (optionBtn != null) {
                    optionBtn.setVisibility(View.VISIBLE);
                }
            }
            userAnswer = new StringBuilder();
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Fills one correct letter by tapping option buttons in code. With nothing entered, it taps an
     * option showing the answer's first letter. Otherwise it compares userAnswer with the answer
     * position by position and corrects the first mismatch, or, with no mismatch, places the
     * answer letter at index userAnswer.length().
     */
    public void revealLetter() {
        try {
            CommonUtils.logDebug("revealALetter ");
            String answerStr = riddles.get(currentPosition).getAnswer().toUpperCase();
            if (userAnswer.length() == 0) {
                String firstAnsLetter = String.valueOf((answerStr.charAt(0)));
                CommonUtils.logDebug("firstAnsLetter: " + firstAnsLetter);
                Button letterButton = null;
                for (int i = 1; i <= optionCount; i++) {
                    letterButton = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + i, "id", getPackageName()));
                    if (letterButton.getText().toString().equals(firstAnsLetter)) {
                        break;
                    }
                }
                setAnswerOnOptionsTap(letterButton);
            } else {
                CommonUtils.logDebug("userAnswer: " + userAnswer);
                boolean hasError = false;
                for (int i = 0; i < userAnswer.length(); i++) {
                    CommonUtils.logDebug("" + userAnswer.charAt(i) + "::" + answerStr.charAt(i));
                    // For example, with the answer "EGG" and "EA" entered, index 1 differs: box 2
                    // is cleared, which makes A visible again, and a visible G goes in.
                    // setAnswerOnOptionsTap fills the lowest blank box, which is the box just
                    // cleared.
                    if (userAnswer.charAt(i) != answerStr.charAt(i)) {
                        // replace the first wrong letter by the right one
                        hasError = true;
                        String errorChar = "" + answerStr.charAt(i);
                        Button wrongAnsBlock = (Button) findViewById(i + 1);
                        CommonUtils.logDebug("text111: " + wrongAnsBlock.getText().toString());
                        Button wrongAnsBlockOption = null;
                        for (int j = 1; j <= optionCount; j++) {
                            wrongAnsBlockOption = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + j, "id", getPackageName()));
                            if (wrongAnsBlockOption.getText().toString().equals(errorChar)
                                    && wrongAnsBlockOption.getVisibility() == View.VISIBLE) {
                                break;
                            }
                        }
                        setAnswerItemTap(wrongAnsBlock);
                        setAnswerOnOptionsTap(wrongAnsBlockOption);
                        break;
                    }
                }
                if (!hasError) {
                    String ansLetter = String.valueOf((answerStr.charAt(userAnswer.length())));
                    CommonUtils.logDebug("ansLetter: " + ansLetter);
                    Button letterButton = null;
                    for (int i = 1; i <= optionCount; i++) {
                        letterButton = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + i, "id", getPackageName()));
                        if (letterButton.getText().toString().equals(ansLetter)
                                && letterButton.getVisibility() == View.VISIBLE) {
                            break;
                        }
                    }
                    setAnswerOnOptionsTap(letterButton);
                }
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Sets answerRevealed so the coming win pays no bonus, clears everything through resetAnswer,
     * then taps, for each answer letter, the first visible option with that letter. Each tap hides
     * its button, so repeated letters use different buttons. For example, "EGG" taps E, then one
     * G, then another G. The last tap fills the final box and goes through the normal win path.
     */
    public void revealAnswer() {
        try {
            String answerStr = riddles.get(currentPosition).getAnswer().toUpperCase();
            CommonUtils.logDebug("revealAnswer:" + answerStr);
            answerRevealed = true;
            resetAnswer();
            for (int k = 0; k < answerStr.length(); k++) {
                String answerChar = Character.toString(answerStr.charAt(k));
                Button letterButton;
                for (int j = 1; j <= optionCount; j++) {
                    letterButton = (Button) findViewById(getResources().getIdentifier("wami_btn_option" + j, "id", getPackageName()));
                    if (letterButton != null) {
                        CommonUtils.logDebug("revealAnswer letter:" + answerChar + ":" + letterButton.getText().toString());
                        if (letterButton.getText().toString().equals(answerChar)
                                && letterButton.getVisibility() == View.VISIBLE) {
                            setAnswerOnOptionsTap(letterButton);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CommonUtils.showToast(this, getResources().getString(R.string.error_msg), Toast.LENGTH_LONG);
            CommonUtils.logException(e);
        }
    }

    /**
     * Ads are set up only when AdManager.exitAdEnabled is true: a banner goes into its container,
     * and a rewarded video instance gets its listener and a first load. Otherwise the ads button
     * is hidden and rewardedAd stays null, so the reward methods do nothing. adsButton is bound
     * here as well because the loaded callback uses it and can arrive before bindViews.
     */
    public void setupAds() {
        try {
            adsButton = (AppCompatImageButton) findViewById(R.id.wami_ads_button);
            if (AdManager.exitAdEnabled) {
                adContainer = findViewById(R.id.adView_whatami);
                bannerAd = new AdView(this);
                AdManager.showBannerAd(this, adContainer, bannerAd);

                //Rewarded Ad
                rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
                setRewardedAdListener();
                loadRewardedAd();
            } else {
                adsButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

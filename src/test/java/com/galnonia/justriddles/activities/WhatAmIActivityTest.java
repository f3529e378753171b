/*
 * Robolectric tests for the letter-tile riddle screen. The answer is built in wami_ans_layout as
 * buttons with ids 1 to n, and twelve option buttons hold the letters. Tapping an option fills the
 * next empty box and hides that tile, and a full correct answer shows the win layout and pays
 * coins. The hint dialog rows reveal a letter, remove wrong letters, reveal the answer, buy coins
 * or show a rewarded ad, and coins are kept under TOTAL_COINS in PrefsManager. The static helpers
 * read the activity's fields and views directly and are shared by every test here.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.models.Riddle;
import com.galnonia.justriddles.utils.AdManager;
import com.galnonia.justriddles.utils.PrefsManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class WhatAmIActivityTest extends AppTestBase {

    /**
     * The answer boxes are added after the riddles load, so the screen is only usable once a view
     * with id 1, the first box, exists.
     */
    static WhatAmIActivity start(Intent intent) {
        WhatAmIActivity a = Robolectric.buildActivity(WhatAmIActivity.class, intent).setup().get();
        waitFor("answer boxes", () -> a.findViewById(1) != null);
        return a;
    }

    /**
     * Upper-cased because the boxes and tiles compare as upper-case text.
     */
    static String answer(WhatAmIActivity a) {
        return a.riddles.get(a.currentPosition).getAnswer().toUpperCase();
    }

    /**
     * Also checks that box ids run 1, 2, … in child order, which the box clicks in the tests rely
     * on; empty boxes read "_".
     */
    static String boxes(WhatAmIActivity a) {
        LinearLayout layout = a.findViewById(R.id.wami_ans_layout);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            assertEquals(i + 1, layout.getChildAt(i).getId());
            text.append(((Button) layout.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /** The 12 option buttons, in id order. */
    static List<Button> options(WhatAmIActivity a) {
        List<Button> buttons = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            // Resolves wami_btn_option1 to wami_btn_option12 by resource name.
            buttons.add(a.findViewById(a.getResources().getIdentifier("wami_btn_option" + i, "id", a.getPackageName())));
        }
        return buttons;
    }

    /**
     * Used tiles stop being VISIBLE, so a repeated letter, such as the second C of CLOCK, is taken
     * from the next matching tile. No visible match is an assertion failure.
     */
    static Button tap(WhatAmIActivity a, char letter) {
        for (Button b : options(a)) {
            if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals("" + letter)) {
                b.performClick();
                return b;
            }
        }
        throw new AssertionError("no option " + letter);
    }

    static String shown(WhatAmIActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns -1 when TOTAL_COINS was never written. The screen still shows 100 in that case, so
     * -1 means no payout was stored.
     */
    static int coins() {
        return PrefsManager.getInstance(RuntimeEnvironment.getApplication()).getInt("TOTAL_COINS", -1);
    }

    @Test
    public void solvingStoresRiddlePaysOnceAndContinues() {
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        assertEquals("Level 1", shown(a, R.id.detailHeading));
        String answer = answer(a);
        assertEquals("_".repeat(answer.length()), boxes(a));
        // Each answer letter is removed from the pool of twelve as it is found, so a letter that
        // appears twice in the answer needs two tiles.
        StringBuilder pool = new StringBuilder();
        for (Button b : options(a)) {
            pool.append(b.getText());
        }
        assertEquals(12, pool.length());
        for (char c : answer.toCharArray()) {
            int at = pool.indexOf("" + c);
            assertTrue("option " + c, at >= 0);
            pool.deleteCharAt(at);
        }

        for (char c : answer.toCharArray()) {
            tap(a, c);
        }
        assertEquals(answer, boxes(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.options_layout).getVisibility());
        idleFor(1000);
        // With no stored coins the screen starts at 100, so a win pays 100 to reach 200.
        assertEquals(200, coins());
        assertEquals("200", shown(a, R.id.wami_coins_textview));
        List<Riddle> stored = new ArrayList<>();
        AdHelper db = new AdHelper(context);
        db.loadRiddles(new MainThreadCallback<ArrayList<Riddle>>() {
            @Override
            protected void deliver(ArrayList<Riddle> result) {
                stored.addAll(result);
            }
        });
        waitFor("riddles", () -> !stored.isEmpty());
        db.close();
        // After the win, the first stored riddle's hint field is "1" and the second's is still
        // "0".
        assertEquals("1", stored.get(0).hint);
        assertEquals("0", stored.get(1).hint);

        a.findViewById(R.id.button_continue).performClick();
        assertEquals("Level 2", shown(a, R.id.detailHeading));
        assertEquals(View.GONE, a.findViewById(R.id.win_layout).getVisibility());
        // Continue empties the boxes and sizes them to the second riddle's answer.
        assertEquals("_".repeat(stored.get(1).answer.length()), boxes(a));

        // Without extras, a new screen opens at Level 2, after the solved first riddle.
        WhatAmIActivity again = start(new Intent(context, WhatAmIActivity.class));
        assertEquals("Level 2", shown(again, R.id.detailHeading));

        // LEVEL_NAME "0" opens Level 1 again; solving it shows the win but leaves the coins at
        // 200.
        WhatAmIActivity replay = start(new Intent(context, WhatAmIActivity.class).putExtra("LEVEL_NAME", "0"));
        for (char c : answer(replay).toCharArray()) {
            tap(replay, c);
        }
        assertEquals(View.VISIBLE, replay.findViewById(R.id.win_layout).getVisibility());
        idleFor(1000);
        assertEquals("a solved riddle pays once", 200, coins());

        // LEVEL_NAME "28" is the last riddle, Level 29. Continue after it wraps to Level 1, whose
        // five-letter answer gives five empty boxes.
        WhatAmIActivity last = start(new Intent(context, WhatAmIActivity.class).putExtra("LEVEL_NAME", "28"));
        for (char c : answer(last).toCharArray()) {
            tap(last, c);
        }
        last.findViewById(R.id.button_continue).performClick();
        assertEquals("Level 1", shown(last, R.id.detailHeading));
        assertEquals("_____", boxes(last));
    }

    @Test
    public void boxGivesLetterBackResetClearsAndWrongAnswerPaysNothing() {
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        String answer = answer(a);
        Button first = tap(a, answer.charAt(0));
        Button second = tap(a, answer.charAt(1));
        // INVISIBLE rather than GONE, so the other tiles keep their places.
        assertEquals(View.INVISIBLE, first.getVisibility());
        // Emptying box 1 gives its letter back and leaves box 2 where it is; the boxes do not
        // shift.
        a.findViewById(1).performClick();
        assertEquals("_" + answer.charAt(1) + "_".repeat(answer.length() - 2), boxes(a));
        assertEquals(View.VISIBLE, first.getVisibility());
        // After box 2 is emptied, tapping its tile again fills the first empty box, which is box
        // 1.
        a.findViewById(2).performClick();
        second.performClick();
        a.findViewById(2).performClick(); // empty now: nothing to give back
        assertEquals(answer.charAt(1) + "_".repeat(answer.length() - 1), boxes(a));
        assertEquals(View.INVISIBLE, second.getVisibility());

        a.findViewById(R.id.button_reset_options).performClick();
        assertEquals("_".repeat(answer.length()), boxes(a));
        for (Button b : options(a)) {
            assertEquals(View.VISIBLE, b.getVisibility());
        }

        // Rotating the answer by one letter makes a wrong guess of the same letters, for example
        // CLOCK gives LOCKC. This holds as long as the answer's letters are not all the same.
        String wrong = answer.substring(1) + answer.charAt(0);
        for (char c : wrong.toCharArray()) {
            tap(a, c);
        }
        assertEquals("Wrong Answer", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.win_layout).getVisibility());
        idleFor(1000);
        // A wrong answer stores no coins at all, and the screen keeps its 100.
        assertEquals(-1, coins());
        assertEquals("100", shown(a, R.id.wami_coins_textview));
    }

    /**
     * Opens the hint dialog, taps the given row of the latest dialog, then idles 10 ms before the
     * caller checks.
     */
    static void hint(WhatAmIActivity a, int row) {
        a.findViewById(R.id.button_hint).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        idleFor(10);
    }

    @Test
    public void revealLetterAndRevealAnswerCostCoinsAndTheRevealedWinPaysNothing() {
        // Costs traced from 200: each letter reveal costs 30, giving 170 and then 140. The full
        // reveal costs 100, giving 40. The win it causes pays nothing, so 40 remains.
        PrefsManager.getInstance(context).putInt("TOTAL_COINS", 200);
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        String answer = answer(a);
        hint(a, R.id.dialog_row1_id);
        assertEquals(answer.charAt(0) + "_".repeat(answer.length() - 1), boxes(a));
        assertEquals(170, coins());

        // The next letter repeats a placed one: a spare option is used, not the hidden one.
        assertEquals("CLOCK", answer);
        tap(a, 'L');
        tap(a, 'O');
        hint(a, R.id.dialog_row1_id);
        assertEquals("CLOC_", boxes(a));
        // Four tiles are used, the hinted C plus L, O and the second C, leaving 8 of 12 visible.
        assertEquals(8, options(a).stream().filter(b -> b.getVisibility() == View.VISIBLE).count());
        assertEquals(140, coins());

        hint(a, R.id.dialog_row3_id);
        assertEquals(answer, boxes(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        idleFor(1000);
        assertEquals(40, coins());
        assertEquals("40", shown(a, R.id.wami_coins_textview));
    }

    @Test
    public void removeLettersHidesWrongOptionsAndHintsNeedEnoughCoins() {
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        String answer = answer(a);
        // With the default 100 coins, removing letters leaves 20, so it costs 80.
        hint(a, R.id.dialog_row2_id);
        for (Button b : options(a)) {
            boolean inAnswer = answer.contains(b.getText());
            assertEquals(b.getText() + " shown", inAnswer, b.getVisibility() == View.VISIBLE);
        }
        assertEquals(20, coins());

        // With 20 coins both the 30-coin reveal and the 100-coin reveal are refused, and neither
        // boxes nor coins change.
        hint(a, R.id.dialog_row1_id);
        assertEquals(a.getString(R.string.NOT_ENOUGH_COINS), ShadowToast.getTextOfLatestToast());
        // Reset so that the next check reads only the toast from the second refusal.
        ShadowToast.reset();
        hint(a, R.id.dialog_row3_id);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough Coins"));
        assertEquals("_".repeat(answer.length()), boxes(a));
        assertEquals(20, coins());
    }

    @Test
    public void rewardedAdOnlyWithAdsOnAndPays100() {
        WhatAmIActivity noAds = start(new Intent(context, WhatAmIActivity.class));
        // By default, both the ads button and the fifth hint row are gone.
        assertEquals(View.GONE, noAds.findViewById(R.id.wami_ads_button).getVisibility());
        noAds.findViewById(R.id.button_hint).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_row5_id).getVisibility());

        AdManager.exitAdEnabled = true;
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        // The button is checked only after rewardReady turns true.
        waitFor("rewarded ad", () -> a.rewardReady);
        assertEquals(View.VISIBLE, a.findViewById(R.id.wami_ads_button).getVisibility());
        a.findViewById(R.id.wami_ads_button).performClick();
        // The reward adds 100 to the default 100.
        assertEquals(200, coins());
        assertEquals("200", shown(a, R.id.wami_coins_textview));
    }

    @Test
    public void buyingCoinsAddsOnlyWhenPaid() {
        WhatAmIActivity a = start(new Intent(context, WhatAmIActivity.class));
        // With no test purchase set, buying ends as a user cancel and the coins stay at 100.
        hint(a, R.id.dialog_row4_id);
        idleFor(100);
        assertEquals(a.getString(R.string.inapp_user_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals("100", shown(a, R.id.wami_coins_textview));

        // Once a buy_coins_1000 purchase is set, buying adds 1000 to 100, giving 1100.
        BillingClient.setTestPurchase("buy_coins_1000");
        hint(a, R.id.dialog_row4_id);
        idleFor(100);
        assertEquals(1100, coins());
        assertEquals("1100", shown(a, R.id.wami_coins_textview));
    }
}

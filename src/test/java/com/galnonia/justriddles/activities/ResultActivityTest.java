/*
 * Robolectric tests for the end-of-level screen. Each test launches it with a level and score,
 * then checks the heading, the lit stars, the rating and score text, and whether the next button
 * shows. They also check the score stored through AdHelper, the unlock state of the next cell in a
 * freshly built levels grid, and which activity each of the three buttons starts. Database reads
 * come back through a MainThreadCallback, so the helpers wait for the callback before returning.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.common.callbacks.MainThreadCallback;
import com.galnonia.justriddles.data.AdHelper;
import com.galnonia.justriddles.models.Level;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ResultActivityTest extends AppTestBase {

    /**
     * The five star image ids in display order; litStars walks all of them.
     */
    private static final int[] STARS = {R.id.level_end_star1, R.id.level_end_star2,
            R.id.level_end_star3, R.id.level_end_star4, R.id.level_end_star5};

    /**
     * The level and score travel as the LEVEL and SCORE int extras. setup() runs the lifecycle
     * through resume, so the views are filled when this returns.
     */
    private ResultActivity result(int level, int score) {
        return Robolectric.buildActivity(ResultActivity.class, new Intent(context, ResultActivity.class)
                .putExtra("LEVEL", level).putExtra("SCORE", score)).setup().get();
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each star must show one of exactly two drawables, and only the filled one counts. For
     * example, a score of 6 gives 3 and a score of 5 gives 2.
     */
    private static int litStars(ResultActivity activity) {
        int lit = 0;
        for (int id : STARS) {
            int res = shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
            assertTrue(res == R.drawable.level_star_icon || res == R.drawable.level_star_no_icon);
            lit += res == R.drawable.level_star_icon ? 1 : 0;
        }
        return lit;
    }

    /** The levels as the database holds them, after the pending writes. */
    private List<Level> savedLevels() {
        List<Level> levels = new ArrayList<>();
        // The levels arrive in deliver, not as a return value, so the list stays empty until the
        // callback runs.
        new AdHelper(context).loadQuizLevels("", new MainThreadCallback<ArrayList<Level>>() {
            @Override
            protected void deliver(ArrayList<Level> response) {
                levels.addAll(response);
            }
        });
        // Returning before anything is delivered would make get(0) in the tests fail, so this
        // waits until the list holds at least one level.
        waitFor("the levels", () -> !levels.isEmpty());
        return levels;
    }

    /** Whether the levels grid shows the level's cell unlocked. */
    private boolean unlockedInGrid(int level) {
        // A new grid activity reads the stored levels again, so it reflects what ResultActivity
        // has just written.
        LevelsQuizActivity grid = Robolectric.buildActivity(LevelsQuizActivity.class).setup().get();
        View recycler = grid.findViewById(R.id.recycler_detail_view);
        // The grid is treated as filled once some view under the recycler shows "50".
        waitFor("the grid", () -> !findByText(recycler, "50").isEmpty());
        // The level number is a text view inside its cell, so the cell's unlock state is the
        // activated flag of that view's parent.
        return ((View) findByText(recycler, String.valueOf(level)).get(0).getParent()).isActivated();
    }

    @Test
    public void scoreSixClearsTheLevelAndUnlocksTheNext() {
        // On level 1, a score of 6 passes, while a score of 5 in the next test fails.
        ResultActivity activity = result(1, 6);

        assertEquals("LEVEL CLEARED!", text(activity, R.id.levelendHeading));
        assertEquals(3, litStars(activity));
        assertEquals("Good", text(activity, R.id.ratingDesc));
        assertEquals("6000", text(activity, R.id.fullScoreDesc));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.level_end_next).getVisibility());
        // The raw score is stored as the first level's score, not the 6000 shown on screen.
        assertEquals(Integer.valueOf(6), savedLevels().get(0).score);
        assertTrue(unlockedInGrid(2));
    }

    @Test
    public void scoreFiveFailsWithoutNextAndKeepsTheNextLocked() {
        ResultActivity activity = result(1, 5);

        assertEquals("LEVEL FAILED!", text(activity, R.id.levelendHeading));
        assertEquals(2, litStars(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.level_end_next).getVisibility());
        assertEquals(Integer.valueOf(5), savedLevels().get(0).score);
        assertEquals(false, unlockedInGrid(2));
    }

    /**
     * Every button must also finish the result screen; the intent it started is returned for
     * checking, or null if none.
     */
    private Intent click(ResultActivity activity, int button) {
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenNextReplayOrAllLevels() {
        // Next after level 50 wraps round to level 1, while next after level 7 gives 8.
        Intent next = click(result(50, 10), R.id.level_end_next);
        assertEquals(DetailQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("LEVEL", 0));

        assertEquals(8, click(result(7, 8), R.id.level_end_next).getIntExtra("LEVEL", 0));

        Intent replay = click(result(7, 8), R.id.level_end_replay);
        assertEquals(DetailQuizActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(7, replay.getIntExtra("LEVEL", 0));

        Intent all = click(result(7, 8), R.id.level_end_alllevels);
        assertEquals(LevelsQuizActivity.class.getName(), all.getComponent().getClassName());
    }
}

/*
 * Checks the quiz level grid: fifty cells numbered 1 to 50, with only level 1 activated. A click
 * on level 1 opens DetailQuizActivity with LEVEL 1 and finishes the grid. A click on locked level
 * 2 toasts and starts nothing. openGrid runs before each test and waits for the cell showing 50.
 * cell finds a level's item view by its number text.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LevelsQuizActivityTest extends AppTestBase {

    private LevelsQuizActivity activity;

    @Before
    public void openGrid() {
        activity = Robolectric.buildActivity(LevelsQuizActivity.class).setup().get();
        // Waits for the cell showing 50, the last level.
        waitFor("the levels", () -> !findByText(grid(), "50").isEmpty());
    }

    private View grid() {
        return activity.findViewById(R.id.recycler_detail_view);
    }

    /** The grid cell (item view) showing the level's number. */
    private View cell(int level) {
        List<TextView> found = findByText(grid(), String.valueOf(level));
        // Exactly one match is required, so a number shown twice fails rather than clicking the
        // wrong view.
        assertEquals("cells showing " + level, 1, found.size());
        // The number's parent is the item view, whose activated state is checked below.
        return (View) found.get(0).getParent();
    }

    @Test
    public void showsFiftyLevelsWithOnlyTheFirstUnlockedAndOpensIt() {
        for (int level = 1; level <= 50; level++) {
            // Activated marks an unlocked level: true for level 1 alone.
            assertEquals("level " + level + " unlocked", level == 1, cell(level).isActivated());
        }
        // No 51st level is shown.
        assertTrue(findByText(grid(), "51").isEmpty());

        cell(1).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailQuizActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("LEVEL", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedLevelToastsAndOpensNothing() {
        cell(2).performClick();

        assertEquals(activity.getString(R.string.level_locked), ShadowToast.getTextOfLatestToast());
        // Null: the locked tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}

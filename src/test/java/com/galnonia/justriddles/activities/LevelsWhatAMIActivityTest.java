package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.data.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LevelsWhatAMIActivityTest extends AppTestBase {

    private LevelsWhatAMIActivity start() {
        LevelsWhatAMIActivity a = Robolectric.buildActivity(LevelsWhatAMIActivity.class,
                new Intent(context, LevelsWhatAMIActivity.class)).setup().get();
        // The grid fills asynchronously; cell returns null until the first row exists.
        waitFor("grid", () -> cell(a, 0) != null);
        return a;
    }

    /** The grid's cell at a position: the stand-in's rows of 4 item views. */
    private static View cell(LevelsWhatAMIActivity a, int position) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) a.findViewById(R.id.recycler_detail_view)).getChildAt(0);
        // Row index is position / 4 and column position % 4: position 6 is row 1, column 2.
        ViewGroup row = (ViewGroup) rows.getChildAt(position / 4);
        // A missing row gives null, and getChildAt also gives null for a column past a short row's
        // end.
        return row == null ? null : ((ViewGroup) row).getChildAt(position % 4);
    }

    @Test
    public void onlyFirstLevelOpensAtStartAndLockedTapToasts() {
        LevelsWhatAMIActivity a = start();
        // Position 1 shows 2, so the label is position + 1.
        assertEquals("2", ((TextView) cell(a, 1).findViewById(R.id.level_number)).getText().toString());
        assertTrue(cell(a, 0).isActivated());
        assertFalse(cell(a, 1).isActivated());

        cell(a, 1).performClick();
        assertEquals(a.getString(R.string.level_locked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        cell(a, 0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WhatAmIActivity.class.getName(), next.getComponent().getClassName());
        // LEVEL_NAME carries the position as a string, 0 for the first cell.
        assertEquals("0", next.getStringExtra("LEVEL_NAME"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void solvedLevelsAndTheNextUnlockAndOpenTheGameThere() {
        AdHelper db = new AdHelper(context);
        // With riddles 1 and 2 read, both solved levels and the one after them unlock.
        db.updateRiddle("1", "READ", "1");
        db.updateRiddle("2", "READ", "1");
        db.close();
        LevelsWhatAMIActivity a = start();
        for (int i = 0; i < 4; i++) {
            // Positions 0 to 2 are activated, position 3 is not.
            assertEquals("cell " + i, i < 3, cell(a, i).isActivated());
        }

        cell(a, 2).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Position 2 sends LEVEL_NAME 2.
        assertEquals("2", next.getStringExtra("LEVEL_NAME"));
        WhatAmIActivity game = Robolectric.buildActivity(WhatAmIActivity.class, next).setup().get();
        // Waits until some view carries id 1, taken as the sign the game has laid out its riddle.
        waitFor("riddle", () -> game.findViewById(1) != null);
        // The heading is 1-based: LEVEL_NAME 2 is shown as Level 3.
        assertEquals("Level 3", ((TextView) game.findViewById(R.id.detailHeading)).getText().toString());
    }
}

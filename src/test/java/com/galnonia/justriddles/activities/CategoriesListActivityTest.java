/*
 * Opens the categories list, waits for its rows, checks their order with Tricky Riddles first,
 * then clicks two rows. Each click's DetailActivity intent is built into a real DetailActivity.
 * That activity must load only that category's riddles.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoriesListActivityTest extends AppTestBase {

    @Test
    public void listsTrickyFirstAndOpensTappedCategory() {
        CategoriesListActivity activity =
                Robolectric.buildActivity(CategoriesListActivity.class).setup().get();
        // The list's first child holds the row views, which are read from it directly.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dashboard_recycler_view)).getChildAt(0);
        // Categories arrive asynchronously, so rows may be empty right after setup.
        waitFor("categories", () -> rows.getChildCount() > 0);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Tricky Riddles", "Classic Riddles", "Nature Riddles", "Everyday Objects"), names);

        // Each row opens its own category, by name and id, after the reordering, and the
        // browser shows that category's riddles alone: its first riddle and its count.
        String[][] expected = {{"Tricky Riddles", "2", "You can hold me in your left hand", "7"},
                {"Everyday Objects", "4", "The more I dry, the wetter I get", "9"}};
        // Each entry holds the name, the id extra as a string, the first riddle's opening words
        // and the riddle count.
        for (String[] category : expected) {
            ((View) findByText(rows, category[0]).get(0).getParent()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(category[0], intent.getStringExtra("MAIN_CATEGORY_NAME"));
            assertEquals(category[1], intent.getStringExtra("MAIN_CATEGORY_ID"));

            // Built from the captured intent so the extras reach DetailActivity as they would in
            // the app.
            DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            // riddles is read straight off the activity; the wait needs it loaded and non-empty.
            waitFor("riddles", () -> detail.riddles != null && !detail.riddles.isEmpty());
            String riddle = ((TextView) detail.findViewById(R.id.storyContent)).getText().toString();
            assertTrue(riddle, riddle.startsWith(category[2]));
            // Seven for Tricky and nine for Everyday Objects show each list holds one category's
            // riddles.
            assertEquals(Integer.parseInt(category[3]), detail.riddles.size());
        }
    }
}

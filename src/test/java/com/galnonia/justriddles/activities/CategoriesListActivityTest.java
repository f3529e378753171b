package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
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
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.dashboard_recycler_view)).getChildAt(0);
        waitFor("categories", () -> rows.getChildCount() > 0);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.category_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Tricky Riddles", "Classic Riddles", "Nature Riddles", "Everyday Objects"), names);

        // Each row opens its own category, by name and id, after the reordering.
        String[][] expected = {{"Tricky Riddles", "2"}, {"Nature Riddles", "3"}};
        for (String[] category : expected) {
            ((View) findByText(rows, category[0]).get(0).getParent()).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(category[0], intent.getStringExtra("MAIN_CATEGORY_NAME"));
            assertEquals(category[1], intent.getStringExtra("MAIN_CATEGORY_ID"));
        }
    }
}

/*
 * Plays a quiz level end to end against assets/riddles.json. For each of ten questions it checks
 * the number and question text, and that the four options are distinct and include exactly one
 * right answer. It then clicks the right option or a wrong one. After the tenth click it expects a
 * ResultActivity intent carrying the level and score. The tests choose the level, the starting
 * riddle and the outcome.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DetailQuizActivityTest extends AppTestBase {

    private static final int[] OPTIONS =
            {R.id.quiz_option1, R.id.quiz_option2, R.id.quiz_option3, R.id.quiz_option4};

    /** The riddles of assets/riddles.json in id order. */
    private List<JSONObject> riddles() throws Exception {
        try (InputStream in = context.getAssets().open("riddles.json")) {
            // The file is an array of categories, each holding its own RIDDLES array.
            JSONArray categories = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<JSONObject> all = new ArrayList<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONArray riddles = categories.getJSONObject(i).getJSONArray("RIDDLES");
                for (int j = 0; j < riddles.length(); j++) {
                    all.add(riddles.getJSONObject(j));
                }
            }
            // Flattened and sorted by ID, so index k is the k-th riddle in id order; an object
            // without ID sorts as 0 through optInt.
            all.sort(Comparator.comparingInt(riddle -> riddle.optInt("ID")));
            return all;
        }
    }

    /**
     * Plays the level, checking each question against riddle (first + k) of the list (wrapping),
     * picking the right or a wrong answer; returns the intent that the last pick starts.
     */
    private Intent play(int level, int first, boolean right) throws Exception {
        List<JSONObject> riddles = riddles();
        DetailQuizActivity activity = Robolectric.buildActivity(DetailQuizActivity.class,
                new Intent(context, DetailQuizActivity.class).putExtra("LEVEL", level)).setup().get();
        TextView number = activity.findViewById(R.id.quiz_question_no);
        waitFor("the first question", () -> number.getText().length() > 0);

        for (int k = 0; k < 10; k++) {
            // The modulo wraps past the end: with 25 riddles, first = 20 and k = 5 give index 0.
            JSONObject riddle = riddles.get((first + k) % riddles.size());
            assertEquals("Question " + (k + 1) + "/10", number.getText().toString());
            assertEquals(riddle.getString("QUESTION"),
                    ((TextView) activity.findViewById(R.id.quiz_question)).getText().toString());
            String answer = riddle.getString("ANSWER");
            Button pick = null;
            // Counts options whose text equals the answer exactly.
            int shownRight = 0;
            Set<String> shown = new HashSet<>();
            for (int id : OPTIONS) {
                Button option = activity.findViewById(id);
                shown.add(option.getText().toString());
                boolean isRight = answer.equals(option.getText().toString());
                shownRight += isRight ? 1 : 0;
                // Keeps the last option whose rightness matches the wanted outcome: the single
                // right one, or the last wrong one.
                if (isRight == right) {
                    pick = option;
                }
            }
            // A set of the four texts has size 4 only if no option repeats.
            assertEquals("distinct answers shown", 4, shown.size());
            assertEquals("right answers shown for question " + (k + 1), 1, shownRight);
            // pick is null only if no option matched; the checks above ensure one right and three
            // wrong options exist.
            pick.performClick();
        }
        // The first activity the quiz started must be ResultActivity, so none starts in the middle
        // of the level.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return result;
    }

    @Test
    public void levelOneAllRightScoresTen() throws Exception {
        Intent result = play(1, 0, true);
        assertEquals(1, result.getIntExtra("LEVEL", 0));
        assertEquals(10, result.getIntExtra("SCORE", -1));
    }

    @Test
    public void levelPastTheEndWrapsRoundAndAllWrongScoresZero() throws Exception {
        // The wrap-round below depends on the asset's size, so it is checked first.
        int count = riddles().size();
        // Level 3 starts at riddle 20 and, with fewer than 30 riddles, wraps round to the first.
        assertTrue(count > 20 && count < 30);
        // false clicks a wrong option on every question, hence a score of 0.
        Intent result = play(3, 20, false);
        assertEquals(3, result.getIntExtra("LEVEL", 0));
        assertEquals(0, result.getIntExtra("SCORE", -1));
    }
}

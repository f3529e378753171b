/*
 * Drives the riddle browser for the Riddles category: where it opens, showing and hiding the
 * answer, sharing, and swiping by synthetic touch. open starts the activity and waits for its
 * riddles to load. fling replays a straight drag through the layout's dispatchTouchEvent.
 * sharedText unwraps the latest chooser intent. Each fling idles the clock after itself, so
 * gesture times keep increasing.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.data.AdHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailActivityTest extends AppTestBase {

    private DetailActivity activity;

    private void open() {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("MAIN_CATEGORY_NAME", "Riddles");
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // riddles is read straight off the activity; the wait needs it loaded and non-empty.
        waitFor("riddles", () -> activity.riddles != null && !activity.riddles.isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void fling(float dx, float dy) {
        // Default fling: three 10 ms steps, so a 300 px move takes 30 ms.
        fling(dx, dy, 3, 10);
    }

    /**
     * A move by (dx, dy) across the riddle number row, in steps ms apart, then lifted. Under 20
     * events, as Robolectric's VelocityTracker keeps stale samples once its 20-slot history wraps.
     */
    private void fling(float dx, float dy, int steps, int ms) {
        View layout = activity.findViewById(R.id.detailRelativelayoutid);
        View row = activity.findViewById(R.id.detail_riddle_no);
        int[] rowAt = new int[2];
        int[] layoutAt = new int[2];
        row.getLocationInWindow(rowAt);
        layout.getLocationInWindow(layoutAt);
        // Centre of the riddle number row in the layout's coordinates, since the events are
        // dispatched to the layout.
        float x = rowAt[0] - layoutAt[0] + row.getWidth() / 2f;
        float y = rowAt[1] - layoutAt[1] + row.getHeight() / 2f;
        // One downTime for the whole gesture; event i is stamped t + ms × i.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps; i++) {
            // DOWN first, UP last, MOVE between: steps = 3 gives DOWN, MOVE, MOVE, UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Fraction of the way along: with 3 steps, 0, 1/3, 2/3 and 1, so the last point is (x
            // + dx, y + dy).
            float f = (float) i / steps;
            MotionEvent event = MotionEvent.obtain(t, t + ms * i, action, x + dx * f, y + dy * f, 0);
            layout.dispatchTouchEvent(event);
            // Returns the event to the pool once dispatched.
            event.recycle();
        }
        idleFor(ms * steps + 500); // keeps the next gesture's times later
    }

    private String sharedText() {
        // Consumes the next started intent, checks it is a chooser around a SEND, then returns the
        // shared text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void browsesFromFirstUnreadShowsAnswerSharesAndSwipesAround() {
        AdHelper db = new AdHelper(context);
        // Riddle 1 is marked read before opening, so the browser starts at the first unread one,
        // number 2.
        db.updateRiddle("1", "READ", "1");
        // Closed before the activity opens the database itself.
        db.close();
        open();
        View showAnswer = activity.findViewById(R.id.show_ans_button);

        assertEquals("Riddles", text(R.id.detailHeading));
        assertEquals("Riddle #2:", text(R.id.detail_riddle_no));
        assertTrue(text(R.id.storyContent).startsWith("Every time you take one of me"));
        // ? stands in the answer view while the answer is hidden.
        assertEquals("?", text(R.id.answer_textview));

        activity.findViewById(R.id.button_shareid).performClick();
        String shared = sharedText();
        assertTrue(shared.contains("Every time you take one of me"));
        // With the answer hidden, the shared text leaves it out.
        assertFalse(shared.contains("FOOTSTEPS"));

        showAnswer.performClick();
        assertEquals("FOOTSTEPS", text(R.id.answer_textview));
        assertEquals("Hide Answer", text(R.id.show_ans_button));
        activity.findViewById(R.id.button_shareid).performClick();
        assertTrue(sharedText().contains("Answer: FOOTSTEPS"));

        showAnswer.performClick();
        assertEquals("?", text(R.id.answer_textview));
        assertEquals("Show Answer", text(R.id.show_ans_button));

        // A new riddle starts with its answer hidden.
        showAnswer.performClick();
        // A 300 px leftward drag moves forward, from 2 to 3, and hides the answer shown just
        // before.
        fling(-300, 0);
        assertEquals("Riddle #3:", text(R.id.detail_riddle_no));
        assertEquals("?", text(R.id.answer_textview));
        assertEquals("Show Answer", text(R.id.show_ans_button));

        // Rightward drags go back: 3 to 2, then 2 to 1.
        fling(300, 0);
        fling(300, 0);
        assertEquals("Riddle #1:", text(R.id.detail_riddle_no));
        // Back from the first riddle wraps to the last, number 29.
        fling(300, 0);
        assertEquals("Riddle #29:", text(R.id.detail_riddle_no));
        assertTrue(text(R.id.storyContent).startsWith("I have a head and a tail but no body"));
        // Forward from the last wraps to the first.
        fling(-300, 0);
        assertEquals("Riddle #1:", text(R.id.detail_riddle_no));
    }

    @Test
    public void shortSlowOrMostlyVerticalMovesAreNotSwipes() {
        open();
        // Only 90 px: too short.
        fling(-90, 0);
        // The 250 px vertical part outweighs the 200 px horizontal part.
        fling(-200, 250);
        fling(-150, 0, 10, 200); // 75 px/s

        // None of the three moved off the first riddle.
        assertEquals("Riddle #1:", text(R.id.detail_riddle_no));
        // 110 px in 30 ms, about 3667 px/s, counts; so the distance limit falls between 90 and 110
        // px for a fast drag.
        fling(-110, 0);
        assertEquals("Riddle #2:", text(R.id.detail_riddle_no));
    }
}

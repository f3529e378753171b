/*
 * Checks the about screen's version text, that its share, email and rate texts each start the
 * expected intent, and that with no active network the rate text shows a toast and starts nothing.
 * tap clicks a view and returns the next intent the activity started.
 */
package com.galnonia.justriddles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.galnonia.justriddles.AppTestBase;
import com.galnonia.justriddles.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AboutActivityTest extends AppTestBase {

    private static Intent tap(AboutActivity about, int id) {
        // Returns null when the click started nothing; each call consumes the intent it returns,
        // so taps are checked one at a time.
        about.findViewById(id).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void showsVersionAndSharesEmailsAndRates() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("version: 1.2",
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        Intent share = tap(about, R.id.shareTextViewId);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        Intent email = tap(about, R.id.emailTextViewId);
        assertEquals(Intent.ACTION_CHOOSER, email.getAction());
        Intent sendTo = email.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sendTo.getAction());
        // The data is mailto: followed by the developer address resource.
        assertEquals("mailto:" + about.getString(R.string.email_developer), sendTo.getDataString());

        assertEquals("market://details?id=" + context.getPackageName(),
                tap(about, R.id.rateTextViewId).getDataString());
    }

    @Test
    public void rateTextOfflineToastsInsteadOfOpeningStore() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Null means the tap started no activity.
        assertNull(tap(about, R.id.rateTextViewId));
        assertEquals(about.getString(R.string.no_network_msg), ShadowToast.getTextOfLatestToast());
    }
}

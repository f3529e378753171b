package com.galnonia.justriddles.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * A preference screen whose action bar shows the up arrow; the subclass handles the tap on it
 * (android.R.id.home) in onOptionsItemSelected.
 */
@SuppressWarnings("deprecation")
public class BasePreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest gives this screen a theme with an action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}

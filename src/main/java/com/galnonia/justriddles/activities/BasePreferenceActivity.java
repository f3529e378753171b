package com.galnonia.justriddles.activities;

import android.app.ActionBar;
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
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

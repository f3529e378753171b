package com.galnonia.justriddles.adapter;

import android.view.View;

/**
 * Tap on a list or grid row; position is the row's adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}

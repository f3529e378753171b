package com.galnonia.justriddles.adapter;

import android.content.Context;

import com.galnonia.justriddles.models.Riddle;

import java.util.ArrayList;

/**
 * One grid cell per riddle, showing its level number (position + 1). A riddle whose hint is not
 * "1" is locked.
 */
public class WhatAmiLevelAdapter extends LevelGridAdapter<Riddle> {

    public WhatAmiLevelAdapter(Context context, ArrayList<Riddle> riddles) {
        super(riddles);
    }

    @Override
    String getNumber(int position) {
        return String.valueOf(position + 1);
    }

    @Override
    boolean isUnlocked(int position) {
        return "1".equals(items.get(position).getHint());
    }
}

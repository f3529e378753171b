package com.galnonia.justriddles.adapter;

import android.content.Context;

import com.galnonia.justriddles.models.Level;

import java.util.ArrayList;

/**
 * One grid cell per quiz level, showing its number (Level.title). A level whose status
 * (Level.bestScore) is not 1 is locked.
 */
public class QuizLevelAdapter extends LevelGridAdapter<Level> {

    public QuizLevelAdapter(Context context, ArrayList<Level> levels) {
        super(levels);
    }

    @Override
    String getNumber(int position) {
        return items.get(position).getTitle();
    }

    @Override
    boolean isUnlocked(int position) {
        Integer status = items.get(position).getBestScore();
        return status != null && status == 1;
    }
}

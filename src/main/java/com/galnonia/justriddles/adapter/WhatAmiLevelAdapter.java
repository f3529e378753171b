package com.galnonia.justriddles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.models.Riddle;

import java.util.ArrayList;

/**
 * One grid cell per riddle, showing its level number (position + 1). A riddle whose hint is not
 * "1" is locked, and its cell is drawn in the locked colour.
 */
public class WhatAmiLevelAdapter extends RecyclerView.Adapter<WhatAmiLevelAdapter.LevelViewHolder> {

    private ArrayList<Riddle> riddles;
    OnItemClickListener clickListener;

    public WhatAmiLevelAdapter(Context context, ArrayList<Riddle> riddles) {
        this.riddles = riddles;
    }

    @Override
    public int getItemCount() {
        if (riddles != null) {
            return riddles.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.numberView.setText(String.valueOf(position + 1));
        // The cell's background follows the activated state: unlocked or locked.
        holder.itemView.setActivated("1".equals(riddles.get(position).getHint()));
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_grid_item, parent, false);
        return new LevelViewHolder(view);
    }

    public class LevelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView numberView;

        LevelViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.level_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before setOnItemClickListener is called are dropped.
            if (clickListener != null)
                clickListener.onItemClick(v, f());
        }
    }
}

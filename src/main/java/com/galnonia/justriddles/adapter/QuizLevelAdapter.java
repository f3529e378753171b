package com.galnonia.justriddles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.justriddles.R;
import com.galnonia.justriddles.models.Level;

import java.util.ArrayList;

/**
 * One grid cell per quiz level, showing its number (Level.title). A level whose status
 * (Level.bestScore) is not 1 is locked, and its cell is drawn in the locked colour.
 */
public class QuizLevelAdapter extends RecyclerView.Adapter<QuizLevelAdapter.LevelViewHolder> {

    private ArrayList<Level> levels;
    OnItemClickListener clickListener;

    public QuizLevelAdapter(Context context, ArrayList<Level> levels) {
        this.levels = levels;
    }

    @Override
    public int getItemCount() {
        if (levels != null) {
            return levels.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        Level level = levels.get(position);
        holder.numberView.setText(level.getTitle());
        // The cell's background follows the activated state: unlocked or locked.
        holder.itemView.setActivated(level.getBestScore() != null && level.getBestScore() == 1);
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

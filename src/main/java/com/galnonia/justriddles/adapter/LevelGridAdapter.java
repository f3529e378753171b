package com.galnonia.justriddles.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnonia.justriddles.R;

import java.util.ArrayList;

/**
 * One grid cell per level, showing its number. A locked level's cell is drawn in the locked
 * colour. Subclasses say what a level's number is and whether it is unlocked.
 */
public abstract class LevelGridAdapter<T> extends RecyclerView.Adapter<LevelGridAdapter<T>.LevelViewHolder> {

    protected ArrayList<T> items;
    OnItemClickListener clickListener;

    LevelGridAdapter(ArrayList<T> items) {
        this.items = items;
    }

    abstract String getNumber(int position);

    abstract boolean isUnlocked(int position);

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.numberView.setText(getNumber(position));
        // The cell's background follows the activated state: unlocked or locked.
        holder.itemView.setActivated(isUnlocked(position));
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
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}

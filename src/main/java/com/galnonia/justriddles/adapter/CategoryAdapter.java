/*
 * Binds a list of Level categories to RecyclerView rows, with each row's text taken from its
 * number field. Row taps are forwarded, with the tapped row's position, to the OnItemClickListener
 * set by setOnItemClickListener. The list is held by reference, so changes to it show only after
 * the adapter is notified.
 */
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
 * One row per category, showing its name (Level.number).
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    /**
     * May be null; getItemCount then reports no rows.
     */
    private ArrayList<Level> categories;
    OnItemClickListener clickListener;

    public CategoryAdapter(Context context, ArrayList<Level> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        if (categories != null) {
            return categories.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Level.number is shown as is.
        holder.nameView.setText(categories.get(position).getNumber());
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            // The whole row is the tap target, not just the name.
            itemView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed,
         * and that value is passed on as is.
         */
        @Override
        public void onClick(View v) {
            // Taps made before setOnItemClickListener is called are dropped.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }
}

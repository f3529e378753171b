/*
 * A RecyclerView adapter that fills rows of trending_app_row_layout from RiddleText items. Each
 * row shows the title, question and hint as text, plus an icon that Glide loads from an asset URI
 * built from getAnswer(). The whole row and its install button both report taps to one
 * OnItemClickListener, passing the tapped view and the adapter position.
 */
package com.galnonia.justriddles.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.galnonia.justriddles.R;
import com.galnonia.justriddles.models.RiddleText;
import com.galnonia.justriddles.utils.CommonUtils;

import java.util.ArrayList;

public class TrendingAppAdapter extends RecyclerView.Adapter<TrendingAppAdapter.AppViewHolder> {
    
    /**
     * The constructor replaces this initial list with its argument, which may be null.
     * getItemCount then reports zero rows.
     */
    private ArrayList<RiddleText> apps = new ArrayList<RiddleText>();
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called. Until then taps are ignored.
     */
    OnItemClickListener clickListener;

    public TrendingAppAdapter(Context context, ArrayList<RiddleText> apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (apps != null) {
            return apps.size();
        }
        return 0;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // RecyclerView only passes positions below getItemCount, so apps is non-null here.
        RiddleText app = apps.get(position);

        holder.nameView.setText(app.getTitle());
        holder.descriptionView.setText(app.getQuestion());
        holder.ratingView.setText(app.getHint());

        // Fits the image centered, decodes in ARGB_8888 at its original size, and caches both the
        // source and the transformed image on disk.
        RequestOptions options = new RequestOptions();

        options.fitCenter();
        options.format(DecodeFormat.PREFER_ARGB_8888);
        options.override(Target.SIZE_ORIGINAL);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);

        // A new request starts on every bind. Loading into the recycled iconView replaces any
        // earlier request Glide had for that view.
        Glide.with(this.context).load(CommonUtils.getAssetIconUri(this.context, app.getAnswer()))
                .apply(options)
                .into(holder.iconView);


    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trending_app_row_layout, parent, false);
        return new AppViewHolder(view);
    }


    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView descriptionView;
        private AppCompatImageView iconView;
        private TextView ratingView;
        private Button installButton;


        AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            descriptionView = itemView.findViewById(R.id.description);
            iconView = itemView.findViewById(R.id.iconName);
            ratingView = itemView.findViewById(R.id.rating);
            installButton = itemView.findViewById(R.id.install_button);
            // The button and the row share this onClick, so the listener can tell them apart only
            // by the view it receives.
            installButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an update is pending.
            // That value is passed on unchanged.
            if (clickListener != null)
                clickListener.onItemClick(v, getAdapterPosition());
        }
    }

}

/*
 * Shows a leaderboard in a RecyclerView, one row per ScoreItem, with its name, score, rank, a
 * combined location line and an avatar loaded through Picasso. The adapter holds the caller's list
 * by reference, inflates the same row layout for every item, and has no click handling. A null
 * list shows as empty.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ScoreItem;

import java.util.ArrayList;

public class ScoreAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list; getItemCount treats null as 0.
     */
    private ArrayList<ScoreItem> scores = new ArrayList<>();

    public ScoreAdapter(Context context, ArrayList<ScoreItem> scores) {
        this.context = context;
        this.scores = scores;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ScoreAdapter.ScoreViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (scores != null ? scores.size() : 0);
    }

    public ScoreViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_yarisma_skor, parent, false);
        return new ScoreViewHolder(view);
    }

    /**
     * Each bind sets every view, so recycled rows never keep a previous member's data.
     */
    public void bindViewHolder(ScoreViewHolder holder, int position) {
        ScoreItem scoreItem = scores.get(position);

        holder.nameText.setText(scoreItem.getName());
        holder.scoreText.setText(scoreItem.getScore());
        holder.rankText.setText(scoreItem.getRank());

        // City and district share one label, e.g. "Izmir / Bornova"; string concatenation prints a null
        // part as "null".
        String cityDistrict = scoreItem.getLocation() + " / " + scoreItem.getDistrict();
        holder.locationText.setText(cityDistrict);

        // The avatar loads asynchronously, and img_image_not_found is shown when the load fails.
        Picasso.with(context).load(scoreItem.getAvatarUrl()).error(R.mipmap.img_image_not_found).into(holder.avatarView);
    }

    /**
     * Caches the row's four text views and avatar once, at creation.
     */
    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, locationText, rankText, scoreText;
        ImageView avatarView;

        public ScoreViewHolder(View view) {
            super(view);

            nameText = (TextView) view.findViewById(R.id.tvYrsSkorUyeAdi);
            locationText = (TextView) view.findViewById(R.id.tvYrsSkorKonum);
            rankText = (TextView) view.findViewById(R.id.tvYrsSkorSira);
            scoreText = (TextView) view.findViewById(R.id.tvYrsSkorDerece);

            avatarView = (ImageView) view.findViewById(R.id.ivYrsSkorAvatar);
        }
    }
}

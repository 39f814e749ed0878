/*
 * Binds Contest objects to RecyclerView rows that show the name, description, three counts and a
 * remotely loaded image, and reports row taps. onCreateViewHolder inflates a row; its
 * ContestHolder looks up the views once and registers itself as the row's click handler.
 * onBindViewHolder then fills those views from the item at the position. A tap reaches the
 * listener with the row's current adapter position, so the caller looks the Contest up in its own
 * list.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Contest;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;

import java.util.ArrayList;

/**
 * Shows the contests of the home list with image, name, description and the like, dislike and
 * participant counts. Clicks go to the listener given to the constructor.
 */
public class ContestAdapter extends RecyclerView.Adapter<ContestAdapter.ContestHolder> {

    private Context context;
    private ArrayList<Contest> contests = new ArrayList<>();
    /**
     * Set once in the constructor; null is allowed and makes taps do nothing.
     */
    private OnItemClickListener clickListener;

    /**
     * Keeps the caller's list, not a copy; a null list counts as empty.
     */
    public ContestAdapter(Context context, ArrayList<Contest> contests, OnItemClickListener clickListener) {
        this.context = context;
        this.contests = contests;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ContestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_fragment_anasayfa_yarisma, parent, false);
        return new ContestHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContestHolder holder, int position) {

        final Contest item = contests.get(position);

        holder.nameView.setText(item.getContestName());
        holder.descriptionView.setText(item.getDescription());
        // The counts are Strings, so this is the CharSequence overload of setText; an int passed
        // here would be read as a resource id instead.
        holder.likeView.setText(item.getLikeCount());
        holder.notLikeView.setText(item.getNotLikeCount());
        holder.participantView.setText(item.getParticipantCount());

        // Picasso ties the request to the ImageView, so a recycled row's earlier load is dropped;
        // a failed load shows img_image_not_found.
        Picasso.with(context).load(item.getImageUrl()).error(R.mipmap.img_image_not_found).into(holder.imageView);
    }

    public class ContestHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, descriptionView, likeView, notLikeView, participantView;
        ImageView imageView;

        private ContestHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivFrgAnaYrsResim);
            nameView = itemView.findViewById(R.id.tvFrgAnaYrsAdi);
            descriptionView = itemView.findViewById(R.id.tvFrgAnaYrsAciklama);
            likeView = itemView.findViewById(R.id.tvFrgAnaYrsBegenen);
            notLikeView = itemView.findViewById(R.id.tvFrgAnaYrsBegenmeyen);
            participantView = itemView.findViewById(R.id.tvFrgAnaYrsKatilan);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the item is being removed
            // or before layout, so the listener can receive -1.
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return contests != null ? contests.size() : 0;
    }

}

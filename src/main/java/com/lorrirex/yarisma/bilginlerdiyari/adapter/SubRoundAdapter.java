/*
 * Binds SubRound objects to RecyclerView rows with a Picasso-loaded image and five text fields,
 * and reports taps to a listener set after construction. onCreateViewHolder inflates a row whose
 * holder finds its views once and becomes the row's click handler. onBindViewHolder copies the
 * item at the position into those views. Because the holder is an inner class, it reads
 * clickListener at tap time, so a listener set after rows are bound still works.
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
import com.lorrirex.yarisma.bilginlerdiyari.competitions.SubRound;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;

import java.util.ArrayList;

/**
 * Shows the sub rounds of a contest with image, name, description and the like, dislike and
 * participant counts. Clicks reach only the listener given to setOnItemClickListener.
 */
public class SubRoundAdapter extends RecyclerView.Adapter<SubRoundAdapter.SubRoundHolder> {

    private Context context;
    private ArrayList<SubRound> subRounds = new ArrayList<>();
    /**
     * One listener is shared by all holders of this adapter; replacing it redirects taps from rows
     * already shown.
     */
    private OnItemClickListener clickListener;

    /**
     * Keeps the caller's list, not a copy; a null list counts as empty.
     */
    public SubRoundAdapter(Context context, ArrayList<SubRound> subRounds) {
        this.context = context;
        this.subRounds = subRounds;
    }

    @NonNull
    @Override
    public SubRoundHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_yarisma_alt_tur, parent, false);
        return new SubRoundHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubRoundHolder holder, int position) {

        final SubRound item = subRounds.get(position);

        holder.nameView.setText(item.getName());
        holder.descriptionView.setText(item.getDescription());
        // As in ContestAdapter, the counts are Strings, so setText shows them as text rather than
        // looking up a resource.
        holder.likeView.setText(item.getLikeCount());
        holder.notLikeView.setText(item.getNotLikeCount());
        holder.participantView.setText(item.getParticipantCount());

        // The request is bound to the ImageView, so reusing the row cancels the earlier load; a
        // failed load shows img_image_not_found.
        Picasso.with(context).load(item.getImageUrl()).error(R.mipmap.img_image_not_found).into(holder.imageView);
    }

    public class SubRoundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView, descriptionView, likeView, notLikeView, participantView;
        ImageView imageView;

        private SubRoundHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivYrsAltTurResim);
            nameView = itemView.findViewById(R.id.tvYrsAltTurAdi);
            descriptionView = itemView.findViewById(R.id.tvYrsAltTurAciklama);
            likeView = itemView.findViewById(R.id.tvYrsAltTurBegenen);
            notLikeView = itemView.findViewById(R.id.tvYrsAltTurBegenmeyen);
            participantView = itemView.findViewById(R.id.tvYrsAltTurKatilan);
            itemView.setOnClickListener(this);
        }

        /**
         * The position passed on is the adapter's current one, and it is -1 (NO_POSITION) while
         * the item is being removed.
         */
        @Override
        public void onClick(View view) {
            // Clicks before setOnItemClickListener are ignored.
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    /**
     * Any value, null included, replaces the previous listener.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return subRounds != null ? subRounds.size() : 0;
    }

}

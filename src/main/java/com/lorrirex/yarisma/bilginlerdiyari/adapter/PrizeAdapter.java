/*
 * Lists prize details in a RecyclerView, one row per PrizeDetail, with its name, heading,
 * description and an image loaded through Picasso. The adapter keeps the caller's list by
 * reference and inflates the same row layout for every item. Rows only display data and have no
 * click handling.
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
import com.lorrirex.yarisma.bilginlerdiyari.competitions.PrizeDetail;

import java.util.ArrayList;

public class PrizeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list; null gives a count of 0.
     */
    private ArrayList<PrizeDetail> prizes = new ArrayList<>();

    public PrizeAdapter(Context context, ArrayList<PrizeDetail> prizes) {
        this.context = context;
        this.prizes = prizes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((PrizeAdapter.PrizeViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (prizes != null ? prizes.size() : 0);
    }

    public PrizeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_yarisma_odul_detay, parent, false);
        return new PrizeViewHolder(view);
    }

    /**
     * Every view is set on each bind, so a recycled row never keeps a previous prize's text.
     */
    public void bindViewHolder(PrizeViewHolder holder, int position) {
        PrizeDetail prizeDetail = prizes.get(position);
        holder.titleText.setText(prizeDetail.getName());
        holder.headingText.setText(prizeDetail.getHeading());
        holder.descriptionText.setText(prizeDetail.getDescription());

        // Picasso loads the image asynchronously into the row's ImageView and shows
        // img_image_not_found if the load fails.
        Picasso.with(context).load(prizeDetail.getImageUrl()).error(R.mipmap.img_image_not_found).into(holder.imageView);
    }

    /**
     * Looks each view up once at creation, so binding does no findViewById calls.
     */
    public class PrizeViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, headingText, descriptionText;
        ImageView imageView;

        public PrizeViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.tvYrsOdulAdi);
            headingText = (TextView) view.findViewById(R.id.tvYrsOdulHed);
            descriptionText = (TextView) view.findViewById(R.id.tvYrsOdulAck);

            imageView = (ImageView) view.findViewById(R.id.ivYrsOdulAvatar);
        }
    }
}

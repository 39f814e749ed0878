/*
 * Binds Member objects to RecyclerView rows and forwards taps and long presses. Each holder finds
 * its seven views once and registers itself for both gestures. onBindViewHolder fills them from
 * the member at the position, joins the city and district names into one line and loads the avatar
 * with Picasso. The listeners come from the two setters after construction. Because the holders
 * are inner classes, they read the adapter's fields at the moment of the gesture, so a listener
 * set or replaced later also applies to rows already on screen.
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
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Member;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemLongClickListener;

import java.util.ArrayList;

/**
 * Shows the members of this device with image, name, age, city / district, points, contest count
 * and level. A click and a long press go to the listeners set on the adapter.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder> {

    private Context context;
    private ArrayList<Member> members = new ArrayList<>();
    private OnItemClickListener clickListener;
    /**
     * Like clickListener, this stays null until its setter is called; a long press then still
     * returns true but calls nothing.
     */
    private OnItemLongClickListener longClickListener;

    /**
     * Keeps the caller's list, not a copy; a null list counts as empty.
     */
    public MemberAdapter(Context context, ArrayList<Member> members) {
        this.context = context;
        this.members = members;
    }

    @NonNull
    @Override
    public MemberHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_uye_secim, parent, false);
        return new MemberHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberHolder holder, int position) {

        final Member item = members.get(position);

        holder.nameView.setText(item.getName());
        // Age, points and contest count are Strings, so setText shows them as text; an int here
        // would be taken as a resource id.
        holder.ageView.setText(item.getAge());
        // e.g. "Izmir / Bornova".
        holder.locationView.setText(item.getCityName() + " / " + item.getDistrictName());
        holder.pointsView.setText(item.getPoints());
        holder.contestCountView.setText(item.getContestCount());
        holder.levelView.setText(item.getLevelName());

        // A failed load shows img_image_not_found; a new request on the same ImageView drops the
        // one a recycled row still had running.
        Picasso.with(context).load(item.getImage()).error(R.mipmap.img_image_not_found).into(holder.imageView);
    }

    public class MemberHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView nameView, ageView, locationView, pointsView, contestCountView, levelView;
        ImageView imageView;

        private MemberHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivUyeSecimResim);
            nameView = itemView.findViewById(R.id.tvUyeSecimAdi);
            ageView = itemView.findViewById(R.id.tvUyeSecimYas);
            locationView = itemView.findViewById(R.id.tvUyeSecimKonum);
            pointsView = itemView.findViewById(R.id.tvUyeSecimPuan);
            contestCountView = itemView.findViewById(R.id.tvUyeSecimYarSay);
            levelView = itemView.findViewById(R.id.tvUyeSecimGrup);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is -1 (NO_POSITION) while the row's item is being removed, and the
            // listener gets it unchanged.
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The long press is consumed, so it is not followed by a click.
            if (longClickListener != null)
                longClickListener.onItemLongClick(view, getAdapterPosition());
            return true;
        }
    }

    /**
     * This takes effect at once for every holder, since holders read the field on each tap;
     * passing null turns taps off.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.longClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return members != null ? members.size() : 0;
    }

}

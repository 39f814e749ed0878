/*
 * Binds a list of Announcement objects to RecyclerView rows with three text views each.
 * RecyclerView sizes the list with getItemCount, builds holders that look up their views once in
 * onCreateViewHolder, and copies an item's three strings into a holder in onBindViewHolder
 * whenever a row comes on screen.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Announcement;

import java.util.ArrayList;

/**
 * Shows announcements with title, start time and description, as the items give them. Rows are
 * not clickable.
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<AnnouncementAdapter.AnnouncementHolder> {

    private Context context;
    /**
     * The empty list set here is always replaced by the constructor's argument, which may be null.
     */
    private ArrayList<Announcement> items = new ArrayList<>();

    /**
     * Keeps the caller's list, not a copy; a null list counts as empty.
     */
    public AnnouncementAdapter(Context context, ArrayList<Announcement> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public AnnouncementHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with false gives the row the parent's layout params but leaves
        // attaching to RecyclerView, which adds the view itself.
        View view = layoutInflater.inflate(R.layout.list_duyuru, parent, false);
        return new AnnouncementHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AnnouncementHolder holder, int position) {

        // RecyclerView only asks for positions below getItemCount, so with a null list this line
        // is never reached.
        final Announcement item = items.get(position);

        holder.titleView.setText(item.getTitle());
        holder.timeView.setText(item.getStartTime());
        holder.descriptionView.setText(item.getDescription());
    }

    public class AnnouncementHolder extends RecyclerView.ViewHolder {

        TextView titleView, timeView, descriptionView;

        private AnnouncementHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvDuyuruBaslik);
            timeView = itemView.findViewById(R.id.tvDuyuruZaman);
            descriptionView = itemView.findViewById(R.id.tvDuyuruAciklama);
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

}

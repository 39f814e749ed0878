/*
 * Lists contest messages in a RecyclerView, filling each row's subject, description and time from
 * a ContestMessage. The rows are display-only: the holder attaches no click listener. Each value
 * is passed to setText as the item returns it, with no formatting here.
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
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {

    private Context context;
    /**
     * The constructor replaces this empty default. If null is passed there, getItemCount reports
     * zero rows.
     */
    private ArrayList<ContestMessage> items = new ArrayList<>();

    public MessageAdapter(Context context, ArrayList<ContestMessage> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.list_yarisma_mesaj, parent, false);
        // The row is inflated with attachToRoot false, so the RecyclerView adds it itself.
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {

        final ContestMessage item = items.get(position);

        holder.subjectView.setText(item.getSubject());
        holder.descriptionView.setText(item.getDescription());
        holder.timeView.setText(item.getTime());
    }

    public class MessageHolder extends RecyclerView.ViewHolder {

        /**
         * These views are looked up once per holder, so binding only sets their text.
         */
        TextView subjectView, descriptionView, timeView;

        private MessageHolder(@NonNull View itemView) {
            super(itemView);

            subjectView = itemView.findViewById(R.id.tvYarMsjKonu);
            descriptionView = itemView.findViewById(R.id.tvYarMsjAciklama);
            timeView = itemView.findViewById(R.id.tvYarMsjZaman);
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

}

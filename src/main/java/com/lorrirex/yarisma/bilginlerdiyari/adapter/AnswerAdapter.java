/*
 * Shows the answer row of a letter-guessing round as square cells in a RecyclerView, backed by the
 * caller's list of Choice items, which is kept by reference. Each cell's size comes from the
 * screen width at construction. A cell is bound as either a blank gap or a letter slot, and the
 * slot shows its letter only once the Choice is selected. Taps go to a single
 * OnAnswerClickListener with the tag "cevap", so the caller changes the list and notifies the
 * adapter to redraw.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnAnswerClickListener;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Choice;

import java.util.ArrayList;

public class AnswerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list; a null list makes getItemCount report
     * 0, so no cell is ever bound.
     */
    private ArrayList<Choice> items = new ArrayList<>();
    /**
     * Side length in pixels of one cell, computed once in the constructor; a later change in
     * screen width does not update it.
     */
    private int cellSize = 0;
    private OnAnswerClickListener listener;

    public AnswerAdapter(Context context, ArrayList<Choice> items) {
        this.context = context;
        this.items = items;

        // Eight answer cells fit across the screen width
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Integer division, so a 1080-pixel-wide screen gives 135 pixels per cell.
        cellSize = displayMetrics.widthPixels / 8;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AnswerAdapter.AnswerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * Inflates without attaching so the parent supplies layout params, then overrides width and
     * height to make a square of cellSize minus 16 pixels, e.g. 135 - 16 = 119 on a 1080-pixel
     * screen.
     */
    public AnswerAdapter.AnswerViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_yarisma_tahmin_harfler_cevap, parent, false);

        int margin = 16;
        view.getLayoutParams().width = cellSize - margin;
        view.getLayoutParams().height = cellSize - margin;
        view.requestLayout();

        return new AnswerViewHolder(view);
    }

    /**
     * Both layouts are hidden and the text cleared first because a recycled holder keeps its
     * previous item's state; without the reset a reused cell could show both layouts or a stale
     * letter.
     */
    public void bindViewHolder(AnswerViewHolder holder, int position) {
        Choice choiceItem = items.get(position);

        holder.letterLayout.setVisibility(View.GONE);
        holder.emptyLayout.setVisibility(View.GONE);
        holder.letterText.setText("");

        if (choiceItem.isSpace())
            holder.emptyLayout.setVisibility(View.VISIBLE);
        else {
            holder.letterLayout.setVisibility(View.VISIBLE);

            if (choiceItem.isSelected())
                holder.letterText.setText(choiceItem.getLetter());
        }
    }

    /**
     * Only one listener is kept; a later call replaces it, and null stops click delivery.
     */
    public void setOnCellClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner (non-static) so onClick reads the adapter's listener at tap time, picking up one set
     * after the holder was created.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout letterLayout, emptyLayout;
        TextView letterText;

        private AnswerViewHolder(View view) {
            super(view);

            emptyLayout = view.findViewById(R.id.clyYrsTahCevapBos);
            letterLayout = view.findViewById(R.id.clyYrsTahCevapHarf);

            letterText = view.findViewById(R.id.tvYrsTahCevapHarf);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is changing;
            // it is passed on unchanged, so the listener must check it before indexing.
            if (listener != null)
                listener.onAnswerClick(view, getAdapterPosition(), "cevap", "");
        }
    }
}

/*
 * Shows the pool of letters a player picks from as square cells in a RecyclerView, backed by the
 * caller's list of Choice items. Cell size comes from the screen width at construction. A letter
 * is drawn only while its Choice is neither a space nor selected, the reverse of AnswerAdapter,
 * which shows a letter only once it is selected. Taps go to a single OnAnswerClickListener with
 * the tag "harf", letting one listener tell these cells from answer cells.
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

public class GuessAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The constructor replaces this with the caller's list, kept by reference; a null list makes
     * getItemCount report 0.
     */
    private ArrayList<Choice> items = new ArrayList<>();
    /**
     * Pixel side of one cell, fixed at construction.
     */
    private int cellSize = 0;
    private OnAnswerClickListener listener;

    public GuessAdapter(Context context, ArrayList<Choice> items) {
        this.context = context;
        this.items = items;

        // Seven letter cells fit across the screen width
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Integer division: 1080 / 7 gives 154 pixels, larger than the answer row's 135 on the
        // same screen.
        cellSize = displayMetrics.widthPixels / 7;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GuessAdapter.GuessViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * The parent's layout params are kept by inflating without attaching, then overridden to a
     * square of cellSize minus 16 pixels, e.g. 154 - 16 = 138.
     */
    public GuessAdapter.GuessViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_yarisma_tahmin_harfler, parent, false);

        int margin = 16;
        view.getLayoutParams().width = cellSize - margin;
        view.getLayoutParams().height = cellSize - margin;
        view.requestLayout();

        return new GuessViewHolder(view);
    }

    public void bindViewHolder(GuessViewHolder holder, int position) {
        Choice choiceItem = items.get(position);

        // Both layouts are hidden and the text cleared before choosing, so a recycled holder never
        // keeps the previous letter or layout.
        holder.letterLayout.setVisibility(View.GONE);
        holder.emptyLayout.setVisibility(View.GONE);
        holder.letterText.setText("");

        // Blank or already used letters show as empty cells
        if (choiceItem.isSpace() || choiceItem.isSelected())
            holder.emptyLayout.setVisibility(View.VISIBLE);
        else {
            holder.letterLayout.setVisibility(View.VISIBLE);
            holder.letterText.setText(choiceItem.getLetter());
        }
    }

    /**
     * Single listener; each call replaces the last, and null silences taps.
     */
    public void setOnCellClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class so taps read the adapter's current listener.
     */
    public class GuessViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ConstraintLayout letterLayout, emptyLayout;
        TextView letterText;

        private GuessViewHolder(View view) {
            super(view);

            emptyLayout = view.findViewById(R.id.clyYrsTahHarflerBos);
            letterLayout = view.findViewById(R.id.clyYrsTahHarflerHarf);

            letterText = view.findViewById(R.id.tvYrsTahHarflerHarf);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position may be RecyclerView.NO_POSITION (-1) during list updates and is passed
            // through as is.
            if (listener != null)
                listener.onAnswerClick(view, getAdapterPosition(), "harf", "");
        }
    }
}

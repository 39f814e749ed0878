/*
 * Reuses PrizeRankAdapter's binding and changes only the tur value it uses on a tap.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;

import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestItem;

import java.util.ArrayList;

/**
 * The general ranking: the same cards as the prize ranking. Tapping a card opens SyfYarismaSkor
 * with tur "genel" and the item's region.
 */
public class RankingAdapter extends PrizeRankAdapter {

    public RankingAdapter(Context context, ArrayList<ContestItem> items) {
        super(context, items);
        // This is set after super returns, so any use of tur inside the superclass constructor
        // sees the value from before this line.
        tur = "genel";
    }
}

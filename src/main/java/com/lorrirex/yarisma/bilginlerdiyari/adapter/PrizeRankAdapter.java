/*
 * Renders prize ranking cards, one ContestItem per card, each showing up to three ranked people
 * with an avatar, a name and a "city / district" location. The item's type chooses the headings.
 * Type "0" takes every title from fixed string resources. Any other type puts the item's region in
 * the card title and uses the region place strings. A card with no first-place name shows only the
 * empty layout. Tapping a card starts SyfYarismaSkor, passing the tur field and the item's region
 * as the "tur" and "bolge" extras.
 */
package com.lorrirex.yarisma.bilginlerdiyari.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.ContestItem;
import com.lorrirex.yarisma.bilginlerdiyari.sayfa.SyfYarismaSkor;

import java.util.ArrayList;

public class PrizeRankAdapter extends RecyclerView.Adapter<PrizeRankAdapter.PrizeRankHolder> {

    // Type
    // 0 - il seçmesiz
    // 1 - il seçmeli

    private Context context;
    /**
     * The constructor replaces this empty default, and getItemCount treats a null list as zero
     * cards.
     */
    private ArrayList<ContestItem> items = new ArrayList<>();
    // The score list's type; RankingAdapter shows the same cards for "genel".
    protected String tur = "odullu";

    /**
     * The constructor leaves tur alone, so every instance sends "odullu" unless tur is changed
     * afterwards. Its protected access allows that from subclasses and from this package.
     */
    public PrizeRankAdapter(Context context, ArrayList<ContestItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public PrizeRankHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // TournamentRankAdapter inflates this same card layout, and both holders look up the same
        // view ids.
        View view = layoutInflater.inflate(R.layout.list_fragment_basari_genel, parent, false);
        return new PrizeRankHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PrizeRankHolder holder, int position) {

        final ContestItem item = items.get(position);

        // A new listener is attached on every bind, so it captures the item for this position. A
        // recycled card therefore opens the region of the item it shows now, not the one it showed
        // before.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, SyfYarismaSkor.class);
                // This adapter sends "odullu" (RankingAdapter "genel"); the tournament adapter
                // sends "turnuva" for the same screen.
                intent.putExtra("tur",tur); // turnuva || odullu
                intent.putExtra("bolge", item.getRegion()); // hangi bölgenin skorları
                context.startActivity(intent);
            }
        });

        // Only the exact text "0" takes this branch. "1", an empty string or any other value falls
        // to the region branch below.
        if (item.getType().equals("0")) {
            // The text "null" counts as no name, the same as an empty string. With no first place
            // only the empty layout is shown, and the rest of the bind is skipped.
            if (item.getName1().equals("")  || item.getName1().equals("null")){ // hiçbir isim bulunamadıysa otomatik no data yap
                holder.layoutFirst.setVisibility(View.GONE);
                holder.layoutEmpty.setVisibility(View.VISIBLE);
                return;
            }
            else {
                holder.layoutFirst.setVisibility(View.VISIBLE);
                holder.layoutEmpty.setVisibility(View.GONE);

                // Bilgiler
                Picasso.with(context).load(item.getAvatar1()).error(R.mipmap.img_image_not_found).into(holder.avatarView1);
                // In this branch the card title and the first-place title both come from string
                // resources. Nothing from the item appears in the headings.
                holder.titleView.setText(context.getResources().getString(R.string.txtTurkiyeGeneli));
                holder.titleView1.setText(context.getResources().getString(R.string.txtTurkiyeBirincisi));
                holder.nameView1.setText(item.getName1());
                // City over district, e.g. "Izmir / Bornova".
                holder.locationView1.setText(item.getCity1() + " / " + item.getDistrict1());

                // TextUtils.isEmpty treats both null and "" as empty, and the literal text "null"
                // is checked as well. Any of these hides only the second-place block.
                if (TextUtils.isEmpty(item.getName2()) || item.getName2().equals("null")) {
                    holder.layoutSecond.setVisibility(View.GONE);
                }
                else {
                    holder.layoutSecond.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(item.getAvatar2()).error(R.mipmap.img_image_not_found).into(holder.avatarView2);
                    holder.titleView2.setText(context.getResources().getString(R.string.txtTurkiyeIkincisi));
                    holder.nameView2.setText(item.getName2());
                    holder.locationView2.setText(item.getCity2() + " / " + item.getDistrict2());
                }

                // Third place is checked on its own, not inside the second-place check. With name2
                // missing and name3 present, the card shows first and third places only.
                if (TextUtils.isEmpty(item.getName3()) || item.getName3().equals("null")) {
                    holder.layoutThird.setVisibility(View.GONE);
                }
                else {
                    holder.layoutThird.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(item.getAvatar3()).error(R.mipmap.img_image_not_found).into(holder.avatarView3);
                    holder.titleView3.setText(context.getResources().getString(R.string.txtTurkiyeUcuncusu));
                    holder.nameView3.setText(item.getName3());
                    holder.locationView3.setText(item.getCity3() + " / " + item.getDistrict3());
                }
            }

        }
        else {
            // This is the same empty check as in the type "0" branch: a blank or "null" first name
            // shows the empty layout and ends the bind early.
            if (item.getName1().equals("") || item.getName1().equals("null")){ // hiçbir isim bulunamadıysa otomatik no data yap
                holder.layoutFirst.setVisibility(View.GONE);
                holder.layoutEmpty.setVisibility(View.VISIBLE);
                return;
            }
            else {
                holder.layoutFirst.setVisibility(View.VISIBLE);
                holder.layoutEmpty.setVisibility(View.GONE);

                // Bilgiler
                Picasso.with(context).load(item.getAvatar1()).error(R.mipmap.img_image_not_found).into(holder.avatarView1);
                // Here the card title is the item's region text rather than a resource. The place
                // titles use the region strings, so the same region value also drives the "bolge"
                // extra sent on tap.
                holder.titleView.setText(item.getRegion());
                holder.titleView1.setText(context.getResources().getString(R.string.txtBolgeBirincisi));
                holder.nameView1.setText(item.getName1());
                holder.locationView1.setText(item.getCity1() + " / " + item.getDistrict1());

                // As in the other branch, a null, empty or "null" second name hides only the
                // second block.
                if (TextUtils.isEmpty(item.getName2()) || item.getName2().equals("null")) {
                    holder.layoutSecond.setVisibility(View.GONE);
                }
                else {
                    holder.layoutSecond.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(item.getAvatar2()).error(R.mipmap.img_image_not_found).into(holder.avatarView2);
                    holder.titleView2.setText(context.getResources().getString(R.string.txtBolgeIkincisi));
                    holder.nameView2.setText(item.getName2());
                    holder.locationView2.setText(item.getCity2() + " / " + item.getDistrict2());
                }

                // Third place is again independent of second, so it can appear with second place
                // hidden.
                if (TextUtils.isEmpty(item.getName3()) || item.getName3().equals("null")) {
                    holder.layoutThird.setVisibility(View.GONE);
                }
                else {
                    holder.layoutThird.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(item.getAvatar3()).error(R.mipmap.img_image_not_found).into(holder.avatarView3);
                    holder.titleView3.setText(context.getResources().getString(R.string.txtBolgeUcuncusu));
                    holder.nameView3.setText(item.getName3());
                    holder.locationView3.setText(item.getCity3() + " / " + item.getDistrict3());
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero cards instead of throwing.
        return items != null ? items.size() : 0;
    }

    /**
     * Every view on the card is looked up once when the holder is created, so binds only set text,
     * images and visibility.
     */
    public class PrizeRankHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        LinearLayout layoutFirst, layoutSecond, layoutEmpty;
        ConstraintLayout layoutSecondInfo, layoutThird;
        TextView titleView, titleView1, nameView1, locationView1, titleView2, nameView2, locationView2, titleView3, nameView3, locationView3;
        ImageView avatarView1, avatarView2, avatarView3;


        public PrizeRankHolder(
                @NonNull View itemView) {

            super(itemView);

            cardView = itemView.findViewById(R.id.cvFrgGnlBasCard);
            titleView = itemView.findViewById(R.id.tvFrgGnlListBaslik);
            titleView1 = itemView.findViewById(R.id.tvFrgGnlListBaslik1);
            nameView1 = itemView.findViewById(R.id.tvFrgGnlListAdi1);
            locationView1 = itemView.findViewById(R.id.tvFrgGnlListKonum1);
            titleView2 = itemView.findViewById(R.id.tvFrgGnlListBaslik2);
            nameView2 = itemView.findViewById(R.id.tvFrgGnlListAdi2);
            locationView2 = itemView.findViewById(R.id.tvFrgGnlListKonum2);
            titleView3 = itemView.findViewById(R.id.tvFrgGnlListBaslik3);
            nameView3 = itemView.findViewById(R.id.tvFrgGnlListAdi3);
            locationView3 = itemView.findViewById(R.id.tvFrgGnlListKonum3);
            avatarView1 = itemView.findViewById(R.id.ivFrgGnlListAvatar1);
            avatarView2 = itemView.findViewById(R.id.ivFrgGnlListAvatar2);
            avatarView3 = itemView.findViewById(R.id.ivFrgGnlListAvatar3);
            layoutFirst = itemView.findViewById(R.id.llyFrgGnlListBas);
            layoutSecond = itemView.findViewById(R.id.llyFrgGnlListBas1);
            layoutSecondInfo = itemView.findViewById(R.id.llyFrgGnlListBas2);
            layoutThird = itemView.findViewById(R.id.llyFrgGnlListBas3);
            layoutEmpty = itemView.findViewById(R.id.llyFrgGnlListBasYok);
        }
    }



}

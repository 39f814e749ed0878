/*
 * Shows contest entry records in a RecyclerView, one row per Record. Each row holds the record's
 * detail name, category and subcategory names, duration and points. On each bind the record's
 * status decides whether a sequence text or an icon is visible. Every row tap opens the same
 * information dialog through DialogUtil, whichever row was tapped. The adapter reads the caller's
 * list directly, so each row reflects that list as it is when the row is bound.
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

import com.lorrirex.yarisma.bilginlerdiyari.R;
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Record;
import com.lorrirex.yarisma.bilginlerdiyari.helper.DialogUtil;

import java.util.ArrayList;

public class ContestEntryAdapter extends RecyclerView.Adapter<ContestEntryAdapter.ContestEntryHolder> {

    private Context context;
    /**
     * The constructor overwrites this empty default. A null list passed there makes getItemCount
     * report zero rows.
     */
    private ArrayList<Record> items = new ArrayList<>();

    public ContestEntryAdapter(Context context, ArrayList<Record> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ContestEntryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View view = layoutInflater.inflate(R.layout.list_yarisma_giris, parent, false);
        return new ContestEntryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContestEntryHolder holder, int position) {

        final Record item = items.get(position);
        holder.levelView.setText(item.getDetailName());
        holder.categoryView.setText(item.getCategoryName());
        holder.typeView.setText(item.getSubCategoryName());
        // Values are concatenated with no formatting: a duration of 45 becomes "Süre : 45 sn." and
        // points of 120 become "Puan : 120".
        holder.durationView.setText("Süre : " + item.getDuration() + " sn.");
        holder.scoreView.setText("Puan : " + item.getPoints());

        // aktifse soru sırası, değilse ikon gösterilir
        if (item.getStatus().equals("aktif")) {
             holder.sequenceView.setVisibility(View.VISIBLE);
             holder.iconView.setVisibility(View.GONE);

             // The order fills the placeholder in txtNoluSoruAltAlta.
             holder.sequenceView.setText(context.getResources().getString(R.string.txtNoluSoruAltAlta, item.getOrder()));
        }
        else {
            // Both views are set in each branch because holders are reused. A row last bound as
            // active would otherwise keep its sequence text showing next to the icon.
            holder.sequenceView.setVisibility(View.GONE);
            holder.iconView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    public class ContestEntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView sequenceView, typeView, categoryView, levelView, durationView, scoreView;
        ImageView iconView;

        private ContestEntryHolder(@NonNull View itemView) {

            super(itemView);

            sequenceView = itemView.findViewById(R.id.tvYrsGrsSira);
            typeView = itemView.findViewById(R.id.tvYrsGrsTur);
            categoryView = itemView.findViewById(R.id.tvYrsGrsKategori);
            levelView = itemView.findViewById(R.id.tvYrsGrsDerece);
            durationView = itemView.findViewById(R.id.tvYrsGrsSure);
            scoreView = itemView.findViewById(R.id.tvYrsGrsPuan);
            iconView = itemView.findViewById(R.id.ivYrsGrsIcon);

            // The listener covers the whole row view and is attached once per holder.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // A new DialogUtil is created on each tap. The position is never read, so every row
            // shows the same title and message.
            DialogUtil dialogUtil = new DialogUtil();
            dialogUtil.showAlertDialog(context, "Bilgi Mesajı !", "Bu sayfadaki sorular bilgilendirme amaçlıdır. Yarışmaya sayfasına geçmek için ' DEVAM ET ' butonuna tıklayınız.", "bilgi");
        }
    }


}

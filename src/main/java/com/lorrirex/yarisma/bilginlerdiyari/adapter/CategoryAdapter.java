/*
 * Binds a list of Category items to RecyclerView rows. Each row shows the category's title, its
 * question count, and an image loaded with Picasso. The adapter keeps the list it was given and
 * reads it again on every bind. Row taps go from the holder to an OnItemClickListener that is
 * supplied later through setClickListener; until one is set, a tap does nothing.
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
import com.lorrirex.yarisma.bilginlerdiyari.competitions.Category;
import com.lorrirex.yarisma.bilginlerdiyari.helper.OnItemClickListener;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private Context context;
    /**
     * The empty default is replaced in the constructor, so a null passed there leaves this field
     * null. getItemCount covers that case by reporting zero rows.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private OnItemClickListener clickListener;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating against the parent with attachToRoot false gives the row its layout params
        // from the RecyclerView, while the RecyclerView itself does the attaching.
        View view = layoutInflater.inflate(R.layout.list_yarisma_kategori, parent, false);
        return new CategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {

        final Category item = categories.get(position);

        holder.titleView.setText(item.getTitle());
        holder.countView.setText("Toplam Soru Sayısı : " + item.getQuestionCount());

        // When the image fails to load, the placeholder mipmap is shown instead.
        Picasso.with(context).load(item.getImageUrl()).error(R.mipmap.img_image_not_found).into(holder.imageView);

    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView, countView;
        ImageView imageView;

        private CategoryHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvYrsKatAdi);
            countView = itemView.findViewById(R.id.tvYrsKatSoruSay);
            imageView = itemView.findViewById(R.id.ivYrsKatAvatar);
            // The holder is its own click listener, so the listener is attached once when the row
            // is created rather than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition is read at click time, so the index matches the item the row
            // shows now. It can be RecyclerView.NO_POSITION while the row is being removed.
            if (clickListener != null)
                clickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // bu metot dışarıdan çağrılarak adapter sınıfımıza bir click listener atıyoruz.
    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

}

/*
 * Shows only product images, one row per product in layout_routine_product, with no name or other
 * text. Each bind turns the product's image string into a Bitmap through Utils.convertToImage and
 * sets it on the row's ImageView.
 */
package com.solronix.acneintelligence.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.Utils;

import Models.Product;
import com.solronix.acneintelligence.R;

import java.util.List;

public class RoutineProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Product> completeProducts;
    Context context;

    public RoutineProductAdapter(List<Product> completeProducts, Context context) {
        this.completeProducts = completeProducts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return completeProducts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String image = completeProducts.get(position).getProduct_image();
        // The conversion runs on the UI thread every time a row is bound, including when a row
        // scrolls back into view.
        Bitmap bitmap = Utils.convertToImage(context, image);
        ((ProductViewHolder) holder).productImage.setImageBitmap(bitmap);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_routine_product, viewGroup, false);
        return new ProductViewHolder(view);
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;

        public ProductViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.product_img_routine);
        }
    }
}

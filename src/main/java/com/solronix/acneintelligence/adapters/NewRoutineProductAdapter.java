/*
 * Binds Product items as routine tiles or rows. onCreateViewHolder picks the layout from
 * isHorizontal, and onBindViewHolder fills the name, image and a detail line. A tile shows the
 * large image and the product type; a row shows the thumbnail and the brief description. Images
 * are resource ids that ProductUtils looks up by product id. Only the four-argument constructor
 * sets the helper, and the helper alone decides whether items are tappable.
 */
package com.solronix.acneintelligence.adapters;

import Models.Product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;

import com.solronix.acneintelligence.R;

import java.util.List;

/**
 * Routine products, either as horizontal tiles (the caller's layout manager sets each tile to 60%
 * of the list width) or as a vertical list. With a RoutinNavigateHelper, tapping a product reports
 * its position.
 */
public class NewRoutineProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<Product> products;
    boolean isHorizontal;
    /**
     * Stays null with the three-argument constructor; binds then clear any click listener.
     */
    private RoutinNavigateHelper routinNavigateHelper;

    public NewRoutineProductAdapter(Context context, List<Product> products, boolean isHorizontal) {
        this.context = context;
        this.products = products;
        this.isHorizontal = isHorizontal;
    }

    public NewRoutineProductAdapter(Context context, List<Product> products, boolean isHorizontal,
                                    RoutinNavigateHelper routinNavigateHelper) {
        // Delegates so both constructors set the same three fields before the helper is added.
        this(context, products, isHorizontal);
        this.routinNavigateHelper = routinNavigateHelper;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before products are loaded.
        return products == null ? 0 : products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        // Only reached when getItemCount returned more than zero, so products is non-null here.
        Product product = products.get(position);
        productViewHolder.productName.setText(product.getProduct_name());
        if (isHorizontal) {
            // The context field is what ProductUtils uses to resolve the image resource for this
            // product id.
            productViewHolder.productImage.setImageResource(ProductUtils.getProductLargeCode(product.getProduct_id(), context));
            productViewHolder.productDetail.setText(product.getProduct_type());
        } else {
            productViewHolder.productImage.setImageResource(ProductUtils.getProductThumbCode(product.getProduct_id(), context));
            productViewHolder.productDetail.setText(product.getProduct_brief_description());
        }

        // Holders are reused for other positions, so the listener is set or cleared on every bind.
        // Otherwise a recycled view would keep reporting the position it was first bound to.
        if (routinNavigateHelper != null) {
            productViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position captured at bind time, an index into products.
                    routinNavigateHelper.moveToRoutine(position);
                }
            });
        } else {
            productViewHolder.itemView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts must hold the three ids ProductViewHolder looks up.
        int layout = isHorizontal ? R.layout.item_new_routine_product_tile : R.layout.item_new_routine_product_row;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ProductViewHolder(view);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productName, productDetail;

        public ProductViewHolder(View itemView) {
            super(itemView);
            // Found once per inflated view and reused on every later bind.
            productImage = itemView.findViewById(R.id.routine_product_img);
            productName = itemView.findViewById(R.id.routine_product_name_text);
            productDetail = itemView.findViewById(R.id.routine_product_detail_text);
        }
    }

    /**
     * Told which product was tapped, by its position in the list given to the adapter.
     */
    public interface RoutinNavigateHelper {
        void moveToRoutine(int position);
    }
}

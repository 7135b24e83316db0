/*
 * Each bind fills a card with thumbnail, name, brief description and prices, then wires three
 * kinds of clicks around the bound product, captured as final. The shared state is the static
 * AddOnFragment.addedProduct list. This adapter creates it when null and appends ids to it without
 * duplicates. The UpsellProductInterface gets the product only after the list is updated, so it
 * already sees the new id. updateProducts swaps the whole list at once.
 */
package com.solronix.acneintelligence.adapters;

import Models.Product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.UpsellProductInterface;
import com.solronix.acneintelligence.fragments.AddOnFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Upsell products not yet in the order. "Add once" puts the product id into the static
 * AddOnFragment.addedProduct list, "monthly" puts its monthly subscription's id there, and the
 * interface is then told so the fragment can move the product to the added list. Tapping the image
 * or name asks for the product details.
 */
public class UpsellProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Must be non-null, since getItemCount calls size() on it directly.
     */
    List<Product> products;
    Context context;
    /**
     * Called from the click handlers without a null check, so the constructor must get a non-null
     * interface.
     */
    private UpsellProductInterface upsellProductInterface;

    public UpsellProductAdapter(List<Product> products, Context context, UpsellProductInterface upsellProductInterface) {
        this.products = products;
        this.context = context;
        this.upsellProductInterface = upsellProductInterface;
    }

    /**
     * Replaces the list and rebinds every row, so prices and click listeners are rebuilt from the
     * new products.
     */
    public void updateProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        final Product product = products.get(position);

        // The thumbnail resource is looked up by product id through the stored context.
        productViewHolder.productImage.setImageResource(ProductUtils.getProductThumbCode(product.getProduct_id(), context));
        productViewHolder.productNameText.setText(product.getProduct_name());
        productViewHolder.productDescText.setText(product.getProduct_brief_description());
        // Throws if the price is null or not numeric, as the other price labels do.
        productViewHolder.addOnceText.setText(context.getResources().getString(R.string.add_once_for) + " $"
                + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.parseDouble(product.getSubscription_product_price()), 0));

        // Created lazily, as sign-out sets it to null.
        if (AddOnFragment.addedProduct == null) {
            // Checked on every bind, so the list exists before any click handler below can run.
            AddOnFragment.addedProduct = new ArrayList<>();
        }

        productViewHolder.addOnceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contains check keeps one entry per id. Tapping twice adds the id once but
                // still calls addOnce twice.
                if (!AddOnFragment.addedProduct.contains(product.getProduct_id())) {
                    AddOnFragment.addedProduct.add(product.getProduct_id());
                }
                // Called after the id is stored, so the receiver can rely on addedProduct already
                // holding it.
                upsellProductInterface.addOnce(product);
            }
        });

        // Without a monthly variant only "add once" is offered.
        if (product.getMonthlySubscription() != null) {
            // The monthly label shows the subscription's own price, not the one-time price.
            productViewHolder.monthlyText.setText(context.getResources().getString(R.string.subscribe_for) + " $"
                    + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.parseDouble(product.getMonthlySubscription().getSubscription_product_price()), 0));
            productViewHolder.monthlyLayout.setVisibility(View.VISIBLE);
            productViewHolder.monthlyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the monthly subscription's id, not the product's, so adding once and
                    // then monthly can put two different ids in the list.
                    if (!AddOnFragment.addedProduct.contains(product.getMonthlySubscription().getProduct_id())) {
                        AddOnFragment.addedProduct.add(product.getMonthlySubscription().getProduct_id());
                    }
                    upsellProductInterface.subscribeMonthly(product);
                }
            });
        } else {
            // A recycled holder may have shown a product with a monthly variant, so both
            // visibility and the listener are reset here.
            productViewHolder.monthlyLayout.setVisibility(View.GONE);
            productViewHolder.monthlyLayout.setOnClickListener(null);
        }

        // One listener is shared by image and name, so both open the same product's details.
        View.OnClickListener detailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upsellProductInterface.onProductDetails(product);
            }
        };
        productViewHolder.productImage.setOnClickListener(detailsListener);
        productViewHolder.productNameText.setOnClickListener(detailsListener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the single upsell layout, so only one holder type exists.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upsell_product, parent, false);
        return new ProductViewHolder(view);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productNameText, productDescText, addOnceText, monthlyText;
        LinearLayout addOnceLayout, monthlyLayout;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = itemView.findViewById(R.id.upsell_product_img);
            productNameText = itemView.findViewById(R.id.upsell_product_name_text);
            productDescText = itemView.findViewById(R.id.upsell_product_desc_text);
            addOnceLayout = itemView.findViewById(R.id.upsell_add_once_ll);
            addOnceText = itemView.findViewById(R.id.upsell_add_once_text);
            monthlyLayout = itemView.findViewById(R.id.upsell_monthly_ll);
            monthlyText = itemView.findViewById(R.id.upsell_monthly_text);
        }
    }
}

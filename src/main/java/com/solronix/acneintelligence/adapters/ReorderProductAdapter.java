/*
 * Shows products with checkboxes for picking items to reorder, and after each checkbox change
 * reports the total price of the selection to a ProductChangedListener. Selection is held as
 * product ids in a LinkedHashSet shared by every row, so it outlives view recycling and
 * refreshProducts. getSelectedProductIDs and getSelectedProducts read the selection back in the
 * order items were checked. Tapping a product's name, description or image logs analytics and
 * opens ProductActivity with that product.
 */
package com.solronix.acneintelligence.adapters;

import Models.Product;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.AnalyticsUtils;
import torveren.CommonClasses.ProductUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.StaticValues;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.ProductActivity;
import com.solronix.acneintelligence.fragmentInterfaces.ProductChangedListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ReorderProductAdapter extends RecyclerView.Adapter<ReorderProductAdapter.ReOrderProductViewHolder> {
    Context context;
    private List<Product> products;
    ProductChangedListener productChangedListener;
    /**
     * Keeps insertion order and no duplicates: checking A, then B, then A again leaves A, B. Ids
     * are stored exactly as getProduct_id returns them, while lookups against the product list
     * ignore case.
     */
    LinkedHashSet<String> selectedProductIds = new LinkedHashSet<>();
    /**
     * Passed unchanged to onProductsPriceChanged so the listener can tell which list's total
     * changed.
     */
    private boolean isRecommendedProducts = false;

    public ReorderProductAdapter(List<Product> products, Context context,
                                 ProductChangedListener productChangedListener, boolean isRecommendedProducts) {
        this.products = products;
        this.context = context;
        this.productChangedListener = productChangedListener;
        this.isRecommendedProducts = isRecommendedProducts;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Returns a fresh copy, so callers can change it without affecting the selection.
     */
    public ArrayList<String> getSelectedProductIDs() {
        return new ArrayList<String>(selectedProductIds);
    }

    /**
     * Walks the selection in check order and takes the first product whose id matches, ignoring
     * case. An id with no match in the current list, for example after refreshProducts dropped
     * that product, is skipped rather than causing a failure.
     */
    public List<Product> getSelectedProducts() {
        List<Product> selectedProducts = new ArrayList<>();
        for (String productId : selectedProductIds) {
            for (Product p : products) {
                if (p.getProduct_id().equalsIgnoreCase(productId)) {
                    selectedProducts.add(p);
                    break;
                }
            }
        }
        return selectedProducts;
    }

    /**
     * Keeps selectedProductIds, so checkboxes for ids still present come back checked after the
     * rebind.
     */
    public void refreshProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ReorderProductAdapter.ReOrderProductViewHolder holder, int i) {
        holder.bindProduct(products.get(i));
    }

    @NonNull
    @Override
    public ReorderProductAdapter.ReOrderProductViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_reorder_product, viewGroup, false);
        return new ReOrderProductViewHolder(view);
    }

    class ReOrderProductViewHolder extends RecyclerView.ViewHolder {
        TextView productNameText, productDescText;
        CheckBox productCheckBox;
        ImageView productImage;

        ReOrderProductViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.product_img);
            productNameText = (TextView) view.findViewById(R.id.product_name_text);
            productDescText = (TextView) view.findViewById(R.id.product_desc_text);
            productCheckBox = (CheckBox) view.findViewById(R.id.product_checkBox);
        }

        void bindProduct(final Product product) {
            productNameText.setText(product.getProduct_name());
            productDescText.setText(product.getProduct_brief_description());
            productImage.setImageResource(ProductUtils.getProductThumbCode(product.getProduct_id(), context));

            final String productId = product.getProduct_id();

            View.OnClickListener productOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The screen code is changed before the analytics calls, so the hit is
                    // recorded under ScreenCodes.individualProduc.
                    StaticValues.currentScreenCode = ScreenCodes.individualProduc;

                    AnalyticsUtils.addAnalytic(context, AnalyticsUtils.previousScreenCode, "");
                    AnalyticsUtils.addHitAnalytic(context, StaticValues.currentScreenCode, "");

                    Intent i = new Intent(context, ProductActivity.class);
                    i.putExtra("productId", "");
                    // The cast requires Product to implement Parcelable; otherwise the click
                    // throws ClassCastException.
                    i.putExtra("product_data", (Parcelable) product);
                    i.putExtra("fromScreen", ScreenCodes.singleProduct);
                    context.startActivity(i);
                    Runtime.getRuntime().gc();
                }
            };

            productNameText.setOnClickListener(productOnClickListener);
            productDescText.setOnClickListener(productOnClickListener);
            productImage.setOnClickListener(productOnClickListener);
            // The listener is removed before the checkbox is set from selectedProductIds, so
            // restoring a recycled row's state does not add or drop an id.
            productCheckBox.setOnCheckedChangeListener(null);
            productCheckBox.setChecked(selectedProductIds.contains(product.getProduct_id()));
            productCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        selectedProductIds.add(product.getProduct_id());
                    } else {
                        selectedProductIds.remove(product.getProduct_id());
                    }

                    // The total is recomputed from scratch over the whole selection on each change
                    // rather than adjusted by one price; e.g. selected prices "12.5" and "8" give
                    // 20.5. Double.parseDouble throws on a price that is not a number.
                    double totalPrice = 0;
                    for (String productId : selectedProductIds) {
                        for (Product p : products) {
                            if (p.getProduct_id().equalsIgnoreCase(productId)) {
                                totalPrice += Double.parseDouble(p.getSubscription_product_price());
                                break;
                            }
                        }
                    }
                    productChangedListener.onProductsPriceChanged(totalPrice, isRecommendedProducts);
                }
            });
        }
    }
}

/*
 * Lists products with a name, a short description and a thumbnail, and in price mode adds a price
 * and a remove action. Removal goes through a confirmation dialog, drops the product's id and its
 * monthly subscription's id from the static AddOnFragment.addedProduct collection, removes the
 * item from the list and tells the UpsellProductInterface. When remove checkboxes are enabled,
 * removable products get a checkbox whose changes are forwarded to the same interface with the
 * product at the holder's current position.
 */
package com.solronix.acneintelligence.adapters;

import Models.Product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.UpsellProductInterface;
import com.solronix.acneintelligence.fragments.AddOnFragment;
import com.solronix.acneintelligence.fragments.ReviewOrderFragment;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both flags are set only by the constructors; the four-argument constructor leaves
     * showRemoveCheckboxes false.
     */
    boolean showPrices = false, showRemoveCheckboxes = false;
    List<Product> products;
    Context context;

    private UpsellProductInterface upsellProductInterface;

    public ProductAdapter(List<Product> products, Context context, boolean showPrices, UpsellProductInterface upsellProductInterface) {
        this.products = products;
        this.context = context;
        this.showPrices = showPrices;
        this.upsellProductInterface = upsellProductInterface;
    }

    /**
     * Removes by object rather than by index, then notifies pos so only that row animates away;
     * pos must be the index the product held, which callers take from getAdapterPosition. The
     * interface is told last and may be null here.
     */
    void removeProduct(int pos, Product selectedProduct) {
        products.remove(selectedProduct);
        notifyItemRemoved(pos);
        if (upsellProductInterface != null)
            upsellProductInterface.removedProduct(selectedProduct);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        productViewHolder.productNameText.setText(products.get(position).getProduct_name());
        productViewHolder.productDescText.setText(products.get(position).getProduct_brief_description());
        productViewHolder.productImage.setImageResource(ProductUtils.getProductThumbCode(products.get(position).getProduct_id(), context));
        if (showPrices) {
            // The price shown depends on which id is in AddOnFragment.addedProduct. The product's
            // own id gives its subscription price; otherwise its monthly subscription's id gives
            // that monthly product's subscription price. If neither id is present, the price text
            // is blank. Prices are parsed with Double.valueOf, so a non-numeric string throws.
            if (AddOnFragment.addedProduct.contains(products.get(position).getProduct_id()))
                productViewHolder.productPriceText.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.valueOf(products.get(position).getSubscription_product_price()), 0));
            else if (products.get(position).getMonthlySubscription() != null &&
                    AddOnFragment.addedProduct.contains(products.get(position).getMonthlySubscription().getProduct_id()))
                productViewHolder.productPriceText.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.valueOf(products.get(position).getMonthlySubscription().getSubscription_product_price()), 0));
            else
                productViewHolder.productPriceText.setText("");

            productViewHolder.productPriceText.setVisibility(View.VISIBLE);
            productViewHolder.productRemoveText.setVisibility(View.VISIBLE);

        } else {
            productViewHolder.productPriceText.setVisibility(View.GONE);
            productViewHolder.productRemoveText.setVisibility(View.GONE);
        }

        // Every bind of a removable product marks it checked on the model, whatever state it had
        // before.
        if (products.get(position).isRemovable()) {
            products.get(position).setChecked(true);
        }
        if (showRemoveCheckboxes && products.get(position).isRemovable()) {

            // Clearing the listener before setChecked keeps a recycled holder's old listener from
            // firing for this product.
            productViewHolder.checkBox.setOnCheckedChangeListener(null);
            productViewHolder.checkBox.setChecked(true);
            productViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The adapter position is read at tap time rather than captured at bind time,
                    // so rows shifted by earlier removals still resolve to the right product.
                    // NO_POSITION means the row is being removed or the data is mid-refresh, and
                    // in that case the change is ignored.
                    int currentPosition = productViewHolder.getAdapterPosition();
                    if (currentPosition == RecyclerView.NO_POSITION)
                        return;
                    upsellProductInterface.onCheckProduct(b, products.get(currentPosition));

                }
            });
            productViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            productViewHolder.checkBox.setVisibility(View.GONE);
        }

        productViewHolder.productRemoveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a non-cancelable dialog whose positive button carries the cancel label
                // and does nothing, while the negative button carries the remove label and
                // performs the removal.
                new AlertDialog.Builder(context).setCancelable(false)
                        .setMessage(context.getResources().getString(R.string.delete_product_alert))
                        .setPositiveButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setNegativeButton(context.getResources().getString(R.string.remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int currentPosition = productViewHolder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION)
                            return;
                        // Both ids are removed from the shared static collection, so neither the
                        // product nor its monthly variant still counts as added once this row is
                        // gone.
                        AddOnFragment.addedProduct.remove(products.get(currentPosition).getProduct_id());
                        if (products.get(currentPosition).getMonthlySubscription() != null)
                            AddOnFragment.addedProduct.remove(products.get(currentPosition).getMonthlySubscription().getProduct_id());
                        removeProduct(currentPosition, products.get(currentPosition));
                    }
                }).create().show();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_product_with_price, viewGroup, false);
        return new ProductViewHolder(view);
    }

    /**
     * Swaps the list reference and rebinds every row; the static addedProduct collection is left
     * as it is.
     */
    public void updateProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView productNameText, productDescText, productPriceText, productRemoveText;
        CheckBox checkBox;
        ImageView productImage;

        public ProductViewHolder(View view) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.product_img);
            productNameText = (TextView) view.findViewById(R.id.product_name_text);
            productDescText = (TextView) view.findViewById(R.id.product_desc_text);
            productPriceText = (TextView) view.findViewById(R.id.product_price_text);
            productRemoveText = (TextView) view.findViewById(R.id.product_remove_text);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);

        }
    }

    /**
     * Same as the four-argument constructor, but also sets whether removable products get a
     * checkbox.
     */
    public ProductAdapter(List<Product> products, Context context, boolean showPrices, UpsellProductInterface upsellProductInterface,
                          boolean showRemoveCheckboxes) {
        this.products = products;
        this.context = context;
        this.showPrices = showPrices;
        this.upsellProductInterface = upsellProductInterface;
        this.showRemoveCheckboxes = showRemoveCheckboxes;
    }
}

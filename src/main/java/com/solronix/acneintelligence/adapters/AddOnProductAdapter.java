/*
 * Binds a list of add-on products to cards in a RecyclerView and records the user's picks as
 * product ids in the static AddOnFragment.addedProduct list. When there is exactly one product and
 * it has a monthly subscription, the card shows an upsell with one-time, monthly and no-thanks
 * rows, and each tap updates the list and calls onMoveToNextScreen. Otherwise each card has add
 * and done buttons that swap places as the id is added or removed. With more than one product,
 * cards are sized to 80% of the width so the next one shows.
 */
package com.solronix.acneintelligence.adapters;

import Models.Product;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.AdapterToAddOnFragmentInterface;
import com.solronix.acneintelligence.fragments.AddOnFragment;

import java.util.ArrayList;
import java.util.List;

public class AddOnProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Fragment callback, called only from the upsell rows to move to the next screen.
     */
    private AdapterToAddOnFragmentInterface adapterToAddOnFragmentInterface;
    List<Product> products;

    public AddOnProductAdapter(List<Product> products, Context context,
                               AdapterToAddOnFragmentInterface adapterToAddOnFragmentInterface) {
        this.products = products;
        this.context = context;
        this.adapterToAddOnFragmentInterface = adapterToAddOnFragmentInterface;
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The holder is cast to ProductViewHolder throughout, which holds because
        // onCreateViewHolder only creates that type.
        final Product product = products.get(position);
        ((ProductViewHolder) holder).productImage.setImageResource(
                ProductUtils.getProductLargeCode(product.getProduct_id(), context));
        ((ProductViewHolder) holder).productName.setText(product.getProduct_name());
        ((ProductViewHolder) holder).productPrice.setText("$" + product.getSubscription_product_price());
        ((ProductViewHolder) holder).productDescription.setText(product.getProduct_description());
        ((ProductViewHolder) holder).addProductText.setText(context.getResources().getString(R.string.add) + " - $" + product.getSubscription_product_price());

        // A fresh set of params with both sizes on wrap content; only the width is changed below.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // With more than one card, each card is 80% wide so the next card peeks in. If the
        // container hasn't been measured yet it reports width 0, or if an earlier bind already
        // set its width, the screen width is used instead; that path needs context to be an Activity.
        if (getItemCount() > 1) {
            if (((ProductViewHolder) holder).addOnContainer.getMeasuredWidth() != 0
                    && ((ProductViewHolder) holder).addOnContainer.getLayoutParams().width <= 0) {

                // For example, a measured width of 1000 px gives a card 800 px wide.
                int width = (int) (((ProductViewHolder) holder).addOnContainer.getMeasuredWidth() * .80);
                params.width = width;
                ((ProductViewHolder) holder).addOnContainer.setLayoutParams(params);
            } else {
                DisplayMetrics displaymetrics = new DisplayMetrics();

                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int deviceWidth = displaymetrics.widthPixels;
                // For example, a 1080 px wide screen gives 864 px; this path edits the container's
                // existing params in place instead of replacing them.
                int width = (int) (deviceWidth * .80);
                ((ProductViewHolder) holder).addOnContainer.getLayoutParams().width = width;

            }


        }

        // Created on first bind because every branch and listener below reads or changes it.
        if (AddOnFragment.addedProduct == null) {
            AddOnFragment.addedProduct = new ArrayList<>();
        }

        // The upsell appears only for a single card whose product has a monthly subscription;
        // every other case uses the plain add/done toggle.
        if (product.getMonthlySubscription() != null && getItemCount() == 1) {
            ((ProductViewHolder) holder).doneProductLayout.setVisibility(View.GONE);
            ((ProductViewHolder) holder).addProductLayout.setVisibility(View.GONE);

            ((ProductViewHolder) holder).oneTimeProductText.setText(context.getResources().getString(R.string.add_one_time_text) + " $" + product.getSubscription_product_price() );

            try {
                int percentOff = 0;
                // For example, a one-time price of 20.00 and a monthly price of 15.00 give (5 / 20
                // × 100) = 25% OFF. The int cast truncates, so 19.99 against 14.99 also gives 25.
                // A price that fails to parse is caught, and the monthly text is then not set in
                // this bind.
                double oneTime = Double.parseDouble(product.getSubscription_product_price());
                double subscribe = Double.parseDouble(product.getMonthlySubscription().getSubscription_product_price());

                percentOff = (int) ((oneTime - subscribe) / oneTime * 100);
                ((ProductViewHolder) holder).monthlyProductText.setText(context.getResources().getString(R.string.add_monthly_text)
                        + " $" + product.getMonthlySubscription().getSubscription_product_price() + " (" + percentOff + "% OFF)");
            } catch (Exception e) {
                e.printStackTrace();
            }

            ((ProductViewHolder) holder).specialUpsellContainer.setVisibility(View.VISIBLE);

            ((ProductViewHolder) holder).oneTimeProductLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductViewHolder) holder).oneTimeProductLayout.setEnabled(false);
                    AddOnFragment.addedProduct.add(product.getProduct_id());
                    adapterToAddOnFragmentInterface.onMoveToNextScreen();
                }
            });

            ((ProductViewHolder) holder).monthlyProductLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductViewHolder) holder).monthlyProductLayout.setEnabled(false);
                    AddOnFragment.addedProduct.add(product.getMonthlySubscription().getProduct_id());
                    adapterToAddOnFragmentInterface.onMoveToNextScreen();
                }
            });

            // Each bind clears both ids, so the upsell starts with no option chosen; only a tap on
            // the one-time or monthly row adds one back.
            AddOnFragment.addedProduct.remove(product.getProduct_id());
            AddOnFragment.addedProduct.remove(product.getMonthlySubscription().getProduct_id());

            ((ProductViewHolder) holder).noTimeProductLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ProductViewHolder) holder).noTimeProductLayout.setEnabled(false);
                    // No-thanks drops both ids in case either is still listed, then moves on.
                    AddOnFragment.addedProduct.remove(product.getProduct_id());
                    AddOnFragment.addedProduct.remove(product.getMonthlySubscription().getProduct_id());
                    adapterToAddOnFragmentInterface.onMoveToNextScreen();
                }
            });


        } else {
            ((ProductViewHolder) holder).specialUpsellContainer.setVisibility(View.GONE);
            // Holders are reused while scrolling, so the buttons are set from the shared list
            // rather than kept on the view; a card that scrolls away and back shows its earlier
            // pick.
            if (AddOnFragment.addedProduct.contains(product.getProduct_id())) {
                ((ProductViewHolder) holder).doneProductLayout.setVisibility(View.VISIBLE);
                ((ProductViewHolder) holder).addProductLayout.setVisibility(View.INVISIBLE);
            } else {
                ((ProductViewHolder) holder).doneProductLayout.setVisibility(View.INVISIBLE);
                ((ProductViewHolder) holder).addProductLayout.setVisibility(View.VISIBLE);
            }
        }

        ((ProductViewHolder) holder).addProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Add and done toggle each other: the tapped view hides, the other appears, and
                // the list changes in step.
                AddOnFragment.addedProduct.add(product.getProduct_id());
                view.setVisibility(View.INVISIBLE);
                ((ProductViewHolder) holder).doneProductLayout.setVisibility(View.VISIBLE);
            }
        });

        ((ProductViewHolder) holder).doneProductLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddOnFragment.addedProduct.remove(product.getProduct_id());
                view.setVisibility(View.INVISIBLE);
                ((ProductViewHolder) holder).addProductLayout.setVisibility(View.VISIBLE);
            }
        });

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_add_on_product, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated card so binds can reuse them.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productImage;
        TextView productName, productPrice, productDescription, addProductText;
        LinearLayout addProductLayout, doneProductLayout;
        RelativeLayout addOnContainer;

        /**
         * Views for the single-product upsell; they are hidden unless that case applies.
         */
        LinearLayout specialUpsellContainer, oneTimeProductLayout, monthlyProductLayout, noTimeProductLayout;
        TextView oneTimeProductText, monthlyProductText, noTimeProductText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            productImage = itemView.findViewById(R.id.product_img);
            productName = itemView.findViewById(R.id.product_name_text);
            productPrice = itemView.findViewById(R.id.product_price_text);
            productDescription = itemView.findViewById(R.id.product_desc_text);
            addProductText = itemView.findViewById(R.id.add_product_text);
            addProductLayout = itemView.findViewById(R.id.add_product_ll);
            doneProductLayout = itemView.findViewById(R.id.done_product_ll);
            addOnContainer = itemView.findViewById(R.id.add_on_container);

            specialUpsellContainer = itemView.findViewById(R.id.special_upsell_container);
            oneTimeProductLayout = itemView.findViewById(R.id.add_one_time_product_ll);
            monthlyProductLayout = itemView.findViewById(R.id.add_monthly_time_product_ll);
            noTimeProductLayout = itemView.findViewById(R.id.no_time_product_ll);

            oneTimeProductText = itemView.findViewById(R.id.add_one_time_product_text);
            monthlyProductText = itemView.findViewById(R.id.add_monthly_time_product_text);
            noTimeProductText = itemView.findViewById(R.id.no_time_product_text);
        }
    }

}

/*
 * Shows a list of orders as rows inflated from layout_order_history, one row per Order in the held
 * list. onBindViewHolder fills each row through CustomViewHolder.setData and shows the
 * track-package area only for orders not yet delivered. It also wires two taps that report the
 * row's position to the OrderListener: one for order details and one for tracking. updateOrderData
 * swaps in a new list and redraws every row.
 */
package com.solronix.acneintelligence.adapters;

import Models.Order;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.OrderListener;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.CustomViewHolder> {
    Context context;
    /**
     * Holds the same list reference the caller passes in; getItemCount and onBindViewHolder read
     * it directly, so it must not be null.
     */
    private List<Order> orders;
    private OrderListener orderListener;

    public OrderAdapter(Context context, List<Order> orders, OrderListener orderListener) {
        this.context = context;
        this.orders = orders;
        this.orderListener = orderListener;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Replaces the list reference rather than copying it, then calls notifyDataSetChanged, which
     * rebinds all visible rows because no per-item difference is computed.
     */
    public void updateOrderData(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull OrderAdapter.CustomViewHolder holder, int i) {
        Order orderDataValue = orders.get(i);
        holder.setData(orderDataValue, i);
        holder.orderDetailsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Disables the tapped view for 500 ms so a quick double tap is reported once; the
                // Handler posts the re-enable on the looper of the thread that created it, which
                // here is the UI thread handling the click.
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
                // The position passed on is the index the row had when it was bound, e.g. tapping
                // the third row sends 2.
                final int position = i;
                orderListener.OnOrderClicked(position);
            }
        });
        // Tracking is offered only while an order is undelivered; both branches set visibility
        // because a recycled row keeps the state left by its previous order.
        if (!orderDataValue.isDelivered()) {
            holder.trackPackageLayout.setVisibility(View.VISIBLE);
        } else {
            holder.trackPackageLayout.setVisibility(View.GONE);
        }
        // Uses the same 500 ms guard as the details tap but reports through onTrackOrderClicked.
        holder.trackPackageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                view.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                    }
                }, 500);
                final int position = i;
                orderListener.onTrackOrderClicked(position);
            }
        });
    }

    @NonNull
    @Override
    public OrderAdapter.CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new CustomViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_order_history, viewGroup, false));
    }

    public static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView orderDetailsText, shippingEstimateText, productNameText, trackPackageText;
        RelativeLayout trackPackageLayout;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);
            shippingEstimateText = (TextView) itemView.findViewById(R.id.shipping_estimate);
            productNameText = (TextView) itemView.findViewById(R.id.product_name);
            ImageView forwardImage = (ImageView) itemView.findViewById(R.id.image_forward);
            orderDetailsText = (TextView) itemView.findViewById(R.id.order_details);
            trackPackageText = (TextView) itemView.findViewById(R.id.track_package);
            trackPackageLayout = (RelativeLayout) itemView.findViewById(R.id.track_package_rl);
        }

        /**
         * Chooses labels from the delivery flag and the position. A delivered order reads
         * "Delivered <date>" and "Order # <id>". An undelivered one reads "Estimated delivery
         * <date>", and only at position 0 is it titled "Current Order # <id>". So an undelivered
         * order 17 at row 0 shows "Current Order # 17", while the same order at row 1 shows "Order
         * # 17".
         */
        public void setData(Order orderDataValue, int i) {
            if (orderDataValue.isDelivered()) {
                shippingEstimateText.setText("Delivered " + orderDataValue.getDeliveryDate());
                productNameText.setText("Order # " + orderDataValue.getOrderID());
            } else {
                shippingEstimateText.setText("Estimated delivery " + orderDataValue.getDeliveryDate());
                if (i == 0) {
                    productNameText.setText("Current Order # " + orderDataValue.getOrderID());
                } else {
                    productNameText.setText("Order # " + orderDataValue.getOrderID());
                }
            }
        }
    }
}

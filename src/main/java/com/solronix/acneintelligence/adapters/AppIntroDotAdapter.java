/*
 * Draws a row of indicator dots, one per item, with the dot at selectedPosition in indigo blue and
 * the rest in cloudy blue. The count is fixed at construction and the selection starts at 0, which
 * highlights the first dot; selectByPosition changes it and notifies the RecyclerView.
 */
package com.solronix.acneintelligence.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.R;

public class AppIntroDotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    int itemCount, selectedPosition = 0;

    public AppIntroDotAdapter(Context context, int itemCount) {
        this.context = context;
        this.itemCount = itemCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // The corner radius is half the active dot height, which rounds a square dot into a
        // circle. The integer division drops any half pixel, so 15 px gives 7.
        int circleHeight = (int) context.getResources().getDimension(R.dimen.cicle_active_height);
        // Each bind gets its own drawable, so setting one dot's colour never changes another's.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(circleHeight / 2);



        if (position != selectedPosition) {
            gradientDrawable.setColor(context.getResources().getColor(R.color.cloudy_blue));
        } else {
            gradientDrawable.setColor(context.getResources().getColor(R.color.indigo_blue));

        }

        ((DotViewHolder) holder).dotView.setBackground(gradientDrawable);

    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_app_intro_dot_list, parent, false);
        return new DotViewHolder(view);
    }

    public class DotViewHolder extends RecyclerView.ViewHolder {

        View dotView;
        ViewGroup dotViewHolderLayout;

        public DotViewHolder(View itemView) {
            super(itemView);

            dotView = itemView.findViewById(R.id.dot_view);
            dotViewHolderLayout = itemView.findViewById(R.id.dot_view_holder);

        }
    }

    public void selectByPosition(int position) {
        // The old position is kept for the notify call, and the field is set first because any
        // bind that follows reads it.
        int prevPosition = selectedPosition;
        selectedPosition = position;
        // Moving the highlighted dot carries its colour to the new position without rebinding
        notifyItemMoved(prevPosition, position);
    }

}

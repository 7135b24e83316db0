package com.solronix.acneintelligence.adapters;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solronix.acneintelligence.fragments.AddOnFragment;

/**
 * Snaps a list so that a fling moves at most one item from the one in view. When scrolling stops,
 * the position of the snapped item is reported to the listener if it changed.
 */
public class SnapHelperOneByOne extends LinearSnapHelper {

    private AddOnFragment.onViewFlippedListener listener;
    private int lastReportedPosition = 0;

    public SnapHelperOneByOne(AddOnFragment.onViewFlippedListener listener) {
        this.listener = listener;
    }

    /**
     * The target is the snapped item plus or minus one in the fling direction, kept inside the
     * list.
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        View currentView = findSnapView(layoutManager);
        if (currentView == null) {
            return RecyclerView.NO_POSITION;
        }
        int currentPosition = layoutManager.getPosition(currentView);
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = layoutManager.canScrollHorizontally() ? velocityX : velocityY;
        int targetPosition = currentPosition;
        if (velocity > 0) {
            targetPosition = currentPosition + 1;
        } else if (velocity < 0) {
            targetPosition = currentPosition - 1;
        }
        return Math.max(0, Math.min(targetPosition, layoutManager.getItemCount() - 1));
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Reported once the list has come to rest on an item, whether a fling, a drag
                    // or a programmatic scroll brought it there.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() != null) {
                        View snapView = findSnapView(recyclerView.getLayoutManager());
                        if (snapView == null) {
                            return;
                        }
                        int position = recyclerView.getLayoutManager().getPosition(snapView);
                        if (position != RecyclerView.NO_POSITION && position != lastReportedPosition) {
                            lastReportedPosition = position;
                            if (listener != null) {
                                listener.getCurrentPosition(position);
                            }
                        }
                    }
                }
            });
        }
    }
}

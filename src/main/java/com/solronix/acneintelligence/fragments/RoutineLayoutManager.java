/*
 * Lays out a vertical RecyclerView list and, whenever it checks an item's layout params, sets that
 * item's width to 60% of the list's width.
 */
package com.solronix.acneintelligence.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class RoutineLayoutManager extends LinearLayoutManager {

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {

        lp.width = (int) (getWidth() * 0.6); //view width is 60% of its parent.

        return true;

    }

    protected RoutineLayoutManager() {
        super(null);
    }
}

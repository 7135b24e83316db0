package com.solronix.acneintelligence.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages over views already inside the ViewPager in the layout, one page per id, in the order
 * given. Pages are looked up, never created or removed.
 */
public class WizardPagerAdapter extends PagerAdapter {

    Context context;
    int[] viewIds;

    public WizardPagerAdapter(Context context, int[] viewIds) {
        this.context = context;
        this.viewIds = viewIds;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return container.findViewById(viewIds[position]);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page belongs to the layout and stays in the pager.
    }

    @Override
    public int getCount() {
        return viewIds.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

/*
 * Shows one product's detail screen: its image, its price, three scrolling text lists (directions,
 * ingredients, other content) inside a ViewFlipper kept in step with a TabLayout, and buttons to
 * add the product once or as a monthly subscription. The product and an entry flag come from the
 * arguments in onCreate, and onCreateView inflates the layout. onActivityCreated then runs init,
 * which finds the views and calls setupResults; that builds the three adapters, wires the flipper
 * and tabs, and only then fills in the content. Both add buttons change static collections in
 * AddOnFragment and OrderSummaryFragment, and they and the back button route to the order summary
 * through the host activity's listener.
 */
package com.solronix.acneintelligence.fragments;

import Models.ContentDescription;
import Models.Product;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;
import torveren.CommonClasses.Utils;

import com.google.android.material.tabs.TabLayout;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.OnSwipeTouchListener;
import com.solronix.acneintelligence.adapters.TermsAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailFragment extends Fragment {

    /**
     * Set from getActivity in init and used for resources, layout managers, adapters and swipe
     * animations, so it is null until init has run.
     */
    Context activity;
    private ViewGroup rootView;
    private ImageView productImg;
    private TextView productPriceTxt;
    private ViewFlipper viewPager;
    private TabLayout tabLayoutProductDetails;
    private TermsAdapter ingredientsAdapter,directionsAdapter,otherContentAdapter;
    private LinearLayoutManager ingredientsLayoutManager,directionsLayoutManager,otherLayoutManager;
    private RecyclerView ingredientsRCV,directionsRCV,otherRCV;
    private ImageView backButton;
    /**
     * Assigned in onAttach only when the host activity implements HomeFragmentsListener, and
     * cleared in onDetach; the click handlers call it without a null check.
     */
    private HomeFragmentsListener homeFragmentsListener;
    private LinearLayout monthlySubscriptionLL, addOnceLL;
    private TextView monthlySubscriptionText, addOnceText;
    /**
     * Decides which navigation flow the back and add buttons use; stays false when the fragment
     * has no arguments.
     */
    private boolean isFromSettingsScreen = false;
    /**
     * Read from the "single_product_data" parcelable; setProductInfo dereferences it directly, so
     * it must be supplied.
     */
    private Product product;

    /**
     * Needs rootView, so it can only run after onCreateView has inflated the layout.
     */
    private void init() {
        activity = getActivity();
        backButton = rootView.findViewById(R.id.back_icon_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same routing as openOrderSummary; in the main flow the bundle is sent
                // empty.
                Bundle bundle = new Bundle();

                if(isFromSettingsScreen){
                    bundle.putBoolean("isFromSettingsReorder", true);
                    homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ORDER_SUMMARY, bundle, false);
                }else {
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
                }
            }
        });

        productImg = rootView.findViewById(R.id.product_img);

        directionsRCV = rootView.findViewById(R.id.direction_recycler_view);
        ingredientsRCV = rootView.findViewById(R.id.ingredients_recycler_view);
        otherRCV = rootView.findViewById(R.id.other_recycler_view);
        // Must come after the three RecyclerViews are found, because setupResults attaches
        // adapters to them at once.
        setupResults(product);

    }

    public static ProductDetailFragment newInstance() {
        return new ProductDetailFragment();
    }

    /**
     * Fills adapters and layout managers that setupResults has just created, so calling it earlier
     * would throw on null fields.
     */
    private void setProductInfo(Product product) {
        productImg.setImageResource(ProductUtils.getProductLargeCode(product.getProduct_id(), activity));

        String directions = product.getProduct_directions();
        String ingredients =  product.getProduct_ingredients();
        String otherContent = product.getProduct_other_content();
        String productName = product.getProduct_name();

        // The product name is the first directions item and the only item in the file built with
        // true; ingredients and other content each hold a single item.
        List<ContentDescription> items = new ArrayList<>();
        items.add(new ContentDescription(productName,true));
        items.add(new ContentDescription(directions,false));
        directionsAdapter.refreshWithText(items);
        // Each list is scrolled back to its first item so a refreshed list never opens part-way
        // down.
        directionsLayoutManager.scrollToPositionWithOffset( 0, 0);

        List<ContentDescription> items_ing = new ArrayList<>();
        items_ing.add(new ContentDescription(ingredients,false));
        ingredientsAdapter.refreshWithText(items_ing);
        ingredientsLayoutManager.scrollToPositionWithOffset( 0, 0);

        List<ContentDescription> items_other = new ArrayList<>();
        items_other.add(new ContentDescription(otherContent,false));
        otherContentAdapter.refreshWithText(items_other);
        otherLayoutManager.scrollToPositionWithOffset( 0, 0);

        monthlySubscriptionLL = rootView.findViewById(R.id.monthly_subscribe_ll);
        monthlySubscriptionText = rootView.findViewById(R.id.monthly_subscribe_product_text);

        addOnceLL = rootView.findViewById(R.id.add_once_product_ll);
        addOnceText = rootView.findViewById(R.id.add_once_product_text);

        productPriceTxt = (TextView)rootView.findViewById(R.id.product_price_txt);
        // The price string is parsed as a double, so "29.99" becomes 29.99 before rounding; a
        // non-numeric price string throws NumberFormatException.
        productPriceTxt.setText(activity.getResources().getString(R.string.price)+" $"+ ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.parseDouble(product.getSubscription_product_price()),0));

        // The monthly option is shown only when the product has a subscription variant; otherwise
        // its row is removed from the layout.
        if (product.getMonthlySubscription() != null) {

            monthlySubscriptionLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the subscription variant's id, not the base product's, and only when
                    // it is not already in addedProduct; a repeat click skips the update and just
                    // navigates.
                    if (product.getMonthlySubscription() != null && !AddOnFragment.addedProduct.contains(product.getMonthlySubscription().getProduct_id())) {
                        AddOnFragment.addedProduct.add(product.getMonthlySubscription().getProduct_id());
                        OrderSummaryFragment.upsellProductsNotAdded.remove(product);
                        OrderSummaryFragment.isProductsChanged = true;
                    }
                    openOrderSummary();
                }
            });

            monthlySubscriptionText.setText(activity.getResources().getString(R.string.subscribe_for) + " $" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.parseDouble(product.getMonthlySubscription().getSubscription_product_price()), 0));
        }else{
            monthlySubscriptionLL.setVisibility(View.GONE);
        }

        // The one-time price uses the base product's price string, the same value shown in the
        // price label.
        addOnceText.setText(activity.getResources().getString(R.string.add_once_for) + " $" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(Double.parseDouble(product.getSubscription_product_price()), 0));

        addOnceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed on the product's own id, so adding once and subscribing are tracked as
                // separate entries in addedProduct.
                if(!AddOnFragment.addedProduct.contains(product.getProduct_id())) {
                    AddOnFragment.addedProduct.add(product.getProduct_id());
                    OrderSummaryFragment.upsellProductsNotAdded.remove(product);
                    OrderSummaryFragment.isProductsChanged = true;
                }
                openOrderSummary();
            }
        });
    }

    /**
     * Selects the tab that matches the flipper's current child first, so tabs and pages start in
     * step; this needs at least as many tabs as flipper children.
     */
    private void setUpProductDetailsViewPager() {
        viewPager = rootView.findViewById(R.id.product_view_flipper_routine);
        tabLayoutProductDetails = rootView.findViewById(R.id.product_tab_layout_product_routine);
        tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();

        viewPager.setVisibility(View.VISIBLE);
        OnSwipeTouchListener swipeListener = new OnSwipeTouchListener(activity) {
            public void onSwipeTop() {
            }

            // The backward animation is set before the bounds check, and the check keeps the
            // flipper from moving before index 0.
            public void onSwipeRight() {
                Utils.setBackwordAnim(activity, viewPager);
                if (viewPager.getDisplayedChild() != 0) {
                    viewPager.showPrevious();
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }
            }

            public void onSwipeLeft() {
                Utils.setForewordAnim(activity, viewPager);
                // Stops at the last child; with three children, a left swipe on index 2 does
                // nothing except set the animation.
                if (viewPager.getDisplayedChild() != (viewPager.getChildCount() - 1)) {
                    viewPager.showNext();
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }
            }

            public void onSwipeBottom() {
            }
        };

        viewPager.setOnTouchListener(swipeListener);

        tabLayoutProductDetails.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps drive the flipper directly, and all three lists are reset to the top
                // whichever page is shown.
                viewPager.setDisplayedChild(tab.getPosition());
                otherLayoutManager.scrollToPositionWithOffset( 0, 0);
                ingredientsLayoutManager.scrollToPositionWithOffset( 0, 0);
                directionsLayoutManager.scrollToPositionWithOffset( 0, 0);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Also called after each add click, so both paths land on the order summary; the settings flow
     * passes the reorder flag onward.
     */
    void openOrderSummary(){
        Bundle bundle = new Bundle();

        if(isFromSettingsScreen){
            bundle.putBoolean("isFromSettingsReorder", true);
            homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ORDER_SUMMARY, bundle, false);
        }else {
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the activity rather than the context parameter; if the host does not implement
        // the interface, the listener stays null.
        if (getActivity() instanceof HomeFragmentsListener)
            this.homeFragmentsListener = (HomeFragmentsListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getBoolean returns false when the key is missing, keeping the main flow as the
            // default.
            isFromSettingsScreen = getArguments().getBoolean("isFromSettingsReorder");
            product = getArguments().getParcelable("single_product_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_product_details, container, false);
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests garbage collection through both System and Runtime; each call is only a hint
        // the VM may ignore.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here stops the fragment from holding the activity after it
        // detaches.
        if (homeFragmentsListener != null)
            homeFragmentsListener = null;
    }

    /**
     * Each adapter starts with an empty list that setProductInfo replaces; this method relies on
     * the RecyclerViews that init finds, even though it is public.
     */
    public void setupResults(Product product) {
        ArrayList<ContentDescription> items = new ArrayList<>();
        directionsLayoutManager = new LinearLayoutManager(activity);
        directionsLayoutManager.setOrientation(RecyclerView.VERTICAL);
        directionsAdapter = new TermsAdapter(items,activity);
        directionsRCV.setLayoutManager(directionsLayoutManager);
        directionsRCV.setAdapter(directionsAdapter);
        directionsRCV.setNestedScrollingEnabled(true);

        ArrayList<ContentDescription> items_ing = new ArrayList<>();
        ingredientsLayoutManager = new LinearLayoutManager(activity);
        ingredientsLayoutManager.setOrientation(RecyclerView.VERTICAL);
        ingredientsAdapter = new TermsAdapter(items_ing,activity);
        ingredientsRCV.setLayoutManager(ingredientsLayoutManager);
        ingredientsRCV.setAdapter(ingredientsAdapter);
        ingredientsRCV.setNestedScrollingEnabled(true);

        ArrayList<ContentDescription> items_other = new ArrayList<>();
        otherLayoutManager = new LinearLayoutManager(activity);
        otherLayoutManager.setOrientation(RecyclerView.VERTICAL);
        otherContentAdapter = new TermsAdapter(items_other,activity);

        otherRCV.setLayoutManager(otherLayoutManager);
        otherRCV.setAdapter(otherContentAdapter);
        otherRCV.setNestedScrollingEnabled(true);
        // Tabs and flipper are wired before content is filled, and setProductInfo runs last
        // because it needs all three adapters and layout managers.
        setUpProductDetailsViewPager();
        setProductInfo(product);
    }

}

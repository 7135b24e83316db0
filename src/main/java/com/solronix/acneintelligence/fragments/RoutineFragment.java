/*
 * Builds a screen that shows a skincare routine as morning and evening product lists, taken from
 * the stored current routine or from a cloned analysis result, or shows one of two empty views
 * when neither has products. onCreate reads arguments, onCreateView inflates the layout, and
 * onActivityCreated runs init, which wires every widget in a fixed order. Two collapsible lists,
 * two swipeable image flippers switched by a timing tab, dot indicators and a tabbed details
 * flipper all share the morning and evening lists. Swipes and tab changes funnel into
 * updateProductDetails, which refreshes the step label, dots and the directions, ingredients and
 * other text.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.ContentDescription;
import Models.Product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.ProductUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.tabs.TabLayout;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.AppIntroDotAdapter;
import com.solronix.acneintelligence.adapters.NewRoutineProductAdapter;
import com.solronix.acneintelligence.adapters.OnSwipeTouchListener;
import com.solronix.acneintelligence.adapters.TermsAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.ArrayList;
import java.util.List;

public class RoutineFragment extends Fragment {

    /**
     * Set from the "isCurrentRoutine" argument; when true only the stored current routine is shown
     * and the back button is hidden, otherwise analysis products are preferred.
     */
    boolean isCurrentRoutine = false;
    /**
     * Stays -1 only when the fragment has no arguments; the back handler compares it with the
     * SKIN_ANALYSIS screen value to pick where to return.
     */
    int callingScreen = -1;
    private RecyclerView mrngRCV, evngRCV;

    /**
     * Holds a clone of the shared analysis result, or null when there is none or cloning threw;
     * its nullness picks which empty view appears.
     */
    private AnalysisResult analysisResult;

    /**
     * This adapter, recycler and layout manager, and the two trios below, back the pages of the
     * details flipper; updateProductDetails refills each adapter and scrolls its manager back to
     * the top.
     */
    private TermsAdapter ingredientsAdapter;
    private RecyclerView ingredientsRCV;
    private LinearLayoutManager ingredientsLayoutManager;

    private TermsAdapter otherContentAdapter;
    private RecyclerView otherRCV;
    private LinearLayoutManager otherLayoutManager;

    private TermsAdapter directionsAdapter;
    private RecyclerView directionsRCV;
    private LinearLayoutManager directionsLayoutManager;

    /**
     * init leaves exactly one of these three visible: the normal routine, the plain empty view, or
     * the order-later empty view.
     */
    private ViewGroup emptyRoutineView, normalRoutineView, emptyOrderLaterView;
    private TextView titleText;
    private LinearLayout backButtonLL;
    private ImageView backButtonImage;

    /**
     * Each dot adapter is created with its list's size at setup time, and one dot per product is
     * highlighted via selectByPosition.
     */
    private AppIntroDotAdapter morningDotAdapter, eveningDotAdapter;
    private RecyclerView morningDotRecyclerView, eveningDotRecyclerView;
    private LinearLayoutManager morningDotLinearLayoutManager, eveningDotLinearLayoutManager;

    private LinearLayout mrngRoutineLL;
    private LinearLayout evngRoutineLL;
    /**
     * Its displayed child follows the timing tab position, and updateProductDetails treats tab
     * position 0 as morning and any other as evening.
     */
    private ViewFlipper productTimeViewFlipper;

    private TextView morningProductCountDetailsTxt;
    private TextView eveningProductCountDetailsTxt;

    private LinearLayout morningDotContainer;
    private LinearLayout eveningDotContainer;
    private TabLayout tabLayout;
    private TabLayout tabLayoutProductDetails;

    private ViewFlipper morningImagesViewFlipper, eveningImagesViewFlipper;
    /*This viewpager is used to display the tabs for each product e.g, Direction,Ingredients etc.*/
    private ViewFlipper viewPager;
    private Button consultNowBtn;
    private Button continueOrderLaterBtn;

    //callbacks to the hosting activity
    private HomeFragmentsListener homeFragmentsListener;

    /**
     * Assigned from getActivity() at the start of init; used for every resource lookup and for
     * creating views and adapters.
     */
    Context activityContext;

    /**
     * Inflated in onCreateView; every findViewById in this class goes through it, so init must not
     * run before onCreateView.
     */
    private ViewGroup rootView;
    /**
     * Read from the "default_productid" argument; only used as the scroll position of the expanded
     * list, not as the flipper's starting page.
     */
    private int product_index = 0;
    /**
     * Read from the "product_time_type" argument: 0 expands the morning list, 1 the evening list,
     * and any other value keeps the morning default.
     */
    private int product_time_type = 0;

    /**
     * Start empty and are replaced in init by copies of a source list; when no source applies they
     * stay empty, so sizes of 0 flow into the steps text, flippers and dots.
     */
    List<Product> morningProducts = new ArrayList<>();
    List<Product> eveningProducts = new ArrayList<>();

    /**
     * Picks the product source, chooses the visible view and builds every widget; it needs
     * rootView, the activity and the listener, which is why it runs from onActivityCreated.
     */
    private void init() {

        activityContext = getActivity();

        // Without a login response nothing is built and the host is asked to open the splash
        // screen instead.
        if (StaticValues.loginResponse != null) {
            //cloning the analysis Result to local object
            if (StaticValues.analysisResult != null) {
                try {
                    // A failed clone is only logged, leaving analysisResult null, which later
                    // selects the plain empty view rather than the order-later view.
                    this.analysisResult = StaticValues.analysisResult.clone();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            emptyRoutineView = rootView.findViewById(R.id.routine_empty_include);
            emptyOrderLaterView = rootView.findViewById(R.id.routine_empty_order_later_include);
            normalRoutineView = rootView.findViewById(R.id.routine_include);

            // The normal view is shown first; the source checks below swap it for an empty view
            // when no products are found.
            emptyRoutineView.setVisibility(View.GONE);
            emptyOrderLaterView.setVisibility(View.GONE);
            normalRoutineView.setVisibility(View.VISIBLE);

            consultNowBtn = rootView.findViewById(R.id.consult_now_btn);
            consultNowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeFragmentsListener.openConultation();
                }
            });

            continueOrderLaterBtn = rootView.findViewById(R.id.continue_with_order_btn);
            continueOrderLaterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SKIN_ANALYSIS, null, false, false);
                }
            });

            // In current-routine mode, a missing routine shows the order-later view if an analysis
            // exists, otherwise the plain empty view; a present routine with one null list still
            // shows the normal view with that list empty.
            if (isCurrentRoutine) {
                if (StaticValues.loginResponse.getCurrentRoutine() == null) {
                    if (analysisResult == null)
                        emptyRoutineView.setVisibility(View.VISIBLE);
                    else
                        emptyOrderLaterView.setVisibility(View.VISIBLE);
                    normalRoutineView.setVisibility(View.GONE);
                } else {
                    // ArrayList.clone gives a shallow copy, so the fragment's list can change
                    // without touching the stored routine while sharing the Product objects; the
                    // casts require the getters to return ArrayList instances.
                    if (StaticValues.loginResponse.getCurrentRoutine().getMorningProducts() != null)
                        morningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getMorningProducts()).clone();
                    if (StaticValues.loginResponse.getCurrentRoutine().getEveningProducts() != null)
                        eveningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getEveningProducts()).clone();
                }
            } else {
                //routine from analysis result.
                if (analysisResult != null && analysisResult.getMorningProducts() != null
                        && analysisResult.getMorningProducts().size() > 0 && analysisResult.getEveningProducts() != null
                        && analysisResult.getEveningProducts().size() > 0) {
                    // Analysis products are used only when both lists are non-null and non-empty;
                    // for example 3 morning and 0 evening products fall through to the current
                    // routine instead.
                    morningProducts = (ArrayList<Product>) ((ArrayList<Product>) analysisResult.getMorningProducts()).clone();
                    eveningProducts = (ArrayList<Product>) ((ArrayList<Product>) analysisResult.getEveningProducts()).clone();
                } else if (StaticValues.loginResponse.getCurrentRoutine() != null && StaticValues.loginResponse.getCurrentRoutine().getMorningProducts() != null &&
                        StaticValues.loginResponse.getCurrentRoutine().getEveningProducts() != null) {
                    // If the analysis result has no routine products then take them from the current routine
                    morningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getMorningProducts()).clone();
                    eveningProducts = (ArrayList<Product>) ((ArrayList<Product>) StaticValues.loginResponse.getCurrentRoutine().getEveningProducts()).clone();
                } else {
                    // No source had products: the same empty-view choice as above applies, but
                    // init still goes on to build the widgets over the empty lists.
                    if (analysisResult == null)
                        emptyRoutineView.setVisibility(View.VISIBLE);
                    else
                        emptyOrderLaterView.setVisibility(View.VISIBLE);
                    normalRoutineView.setVisibility(View.GONE);
                }
            }


            // Returns to skin analysis with a null bundle when that screen opened this one; any
            // other callingScreen, including -1, returns to results with an empty bundle.
            View.OnClickListener backClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    if (callingScreen == HomeActivity.Screens.SKIN_ANALYSIS.getValue())
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SKIN_ANALYSIS, null, true, false);
                    else
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.RESULTS, bundle, true, false);
                }
            };

            backButtonLL = rootView.findViewById(R.id.back_button_LL_routine);
            backButtonImage = rootView.findViewById(R.id.back_icon_btn_routine);
            backButtonLL.setOnClickListener(backClickListener);
            backButtonImage.setOnClickListener(backClickListener);

            titleText = rootView.findViewById(R.id.toolbar_title);
            // The current-routine screen gets its own title and no back button; the other mode
            // shows the back row.
            if (isCurrentRoutine) {
                titleText.setText(activityContext.getResources().getString(R.string.your_skin_rotine));
                backButtonLL.setVisibility(View.GONE);
            } else {
                titleText.setText(activityContext.getResources().getString(R.string.your_routine));
                backButtonLL.setVisibility(View.VISIBLE);
            }


            mrngRCV = (RecyclerView) rootView.findViewById(R.id.mrng_recycler_view);
            evngRCV = (RecyclerView) rootView.findViewById(R.id.evng_recycler_view);

            // The adapters get the same list instances that feed the flippers and dots, so all
            // views describe the same products in the same order.
            NewRoutineProductAdapter mrngRCVAdapter = new NewRoutineProductAdapter(activityContext, morningProducts, false);
            mrngRCV.setAdapter(mrngRCVAdapter);
            LinearLayoutManager mrngRCVLinearLayoutManager = new LinearLayoutManager(activityContext);
            mrngRCVLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mrngRCV.setLayoutManager(mrngRCVLinearLayoutManager);

            NewRoutineProductAdapter evngRCVAdapter = new NewRoutineProductAdapter(activityContext, eveningProducts, false);
            evngRCV.setAdapter(evngRCVAdapter);
            LinearLayoutManager evngRCVLinearLayoutManager = new LinearLayoutManager(activityContext);
            evngRCVLinearLayoutManager.setOrientation(RecyclerView.VERTICAL);
            evngRCV.setLayoutManager(evngRCVLinearLayoutManager);

            mrngRoutineLL = (LinearLayout) rootView.findViewById(R.id.mrng_rtn_ll);
            evngRoutineLL = (LinearLayout) rootView.findViewById(R.id.evng_rtn_ll);

            // Morning is expanded by default; the two checks below override this from
            // product_time_type.
            mrngRCV.setVisibility(View.VISIBLE);
            evngRCV.setVisibility(View.GONE);

            if (product_time_type == 0) {
                mrngRCV.setVisibility(View.VISIBLE);
                evngRCV.setVisibility(View.GONE);
                // The morning list scrolls through its layout manager and the evening list through
                // the RecyclerView itself; both move the expanded list to product_index.
                mrngRCVLinearLayoutManager.scrollToPosition(product_index);
            }
            if (product_time_type == 1) {
                evngRCV.setVisibility(View.VISIBLE);
                mrngRCV.setVisibility(View.GONE);
                evngRCV.scrollToPosition(product_index);
            }

            // The headers work as an accordion: tapping an open list closes it, tapping a closed
            // one opens it and closes the other, so at most one list is open.
            mrngRoutineLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mrngRCV.getVisibility() == View.VISIBLE)
                        mrngRCV.setVisibility(View.GONE);
                    else {
                        mrngRCV.setVisibility(View.VISIBLE);
                        if (evngRCV.getVisibility() == View.VISIBLE)
                            evngRCV.setVisibility(View.GONE);
                    }
                }
            });

            evngRoutineLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (evngRCV.getVisibility() == View.VISIBLE)
                        evngRCV.setVisibility(View.GONE);
                    else {
                        evngRCV.setVisibility(View.VISIBLE);
                        if (mrngRCV.getVisibility() == View.VISIBLE)
                            mrngRCV.setVisibility(View.GONE);
                    }
                }
            });

            TextView mrngStepsCountTxt = (TextView) rootView.findViewById(R.id.morning_steps_count_txt);
            if (morningProducts != null) {
                // Uses the plural string for 0 and for more than one product and the singular
                // string for exactly one, for example "1" plus R.string.step.
                if (morningProducts.size() == 0 || morningProducts.size() > 1)
                    mrngStepsCountTxt.setText(morningProducts.size() + " " + activityContext.getResources().getString(R.string.steps));
                else
                    mrngStepsCountTxt.setText(morningProducts.size() + " " + activityContext.getResources().getString(R.string.step));
            } else
                mrngStepsCountTxt.setText("0 " + activityContext.getResources().getString(R.string.steps));

            TextView evngStepsCountTxt = (TextView) rootView.findViewById(R.id.evng_steps_count_txt);
            if (eveningProducts != null) {
                if (eveningProducts.size() == 0 || eveningProducts.size() > 1)
                    evngStepsCountTxt.setText(eveningProducts.size() + " " + activityContext.getResources().getString(R.string.steps));
                else
                    evngStepsCountTxt.setText(eveningProducts.size() + " " + activityContext.getResources().getString(R.string.step));
            } else
                evngStepsCountTxt.setText("0 " + activityContext.getResources().getString(R.string.steps));

            // The details recyclers are found here, but their adapters and layout managers are
            // attached only after the setup helpers below.
            directionsRCV = rootView.findViewById(R.id.direction_recycler_view);
            ingredientsRCV = rootView.findViewById(R.id.ingredients_recycler_view);
            otherRCV = rootView.findViewById(R.id.other_recycler_view);

            morningProductCountDetailsTxt = rootView.findViewById(R.id.morning_product_flipper_count);
            eveningProductCountDetailsTxt = rootView.findViewById(R.id.evening_product_flipper_count);

            // Order matters: the image flippers must exist before the timing tab setup, which uses
            // productTimeViewFlipper, and the dot adapters read the product list sizes filled in
            // above.
            setUpProductImageUsingViewFlipper();
            setupProductTimingTabView();
            setUpProductDetailsViewPager();
            setUpDotRecyclerView();

            // The three adapters start with empty lists; the updateProductDetails(0) call below
            // fills them for the first product.
            ArrayList<ContentDescription> directionTerms = new ArrayList<>();
            directionsLayoutManager = new LinearLayoutManager(activityContext);
            directionsLayoutManager.setOrientation(RecyclerView.VERTICAL);
            directionsAdapter = new TermsAdapter(directionTerms, activityContext);
            directionsRCV.setLayoutManager(directionsLayoutManager);
            directionsRCV.setAdapter(directionsAdapter);
            directionsRCV.setNestedScrollingEnabled(true);

            ArrayList<ContentDescription> ingredientsTerms = new ArrayList<>();
            ingredientsLayoutManager = new LinearLayoutManager(activityContext);
            ingredientsLayoutManager.setOrientation(RecyclerView.VERTICAL);
            ingredientsAdapter = new TermsAdapter(ingredientsTerms, activityContext);
            ingredientsRCV.setLayoutManager(ingredientsLayoutManager);
            ingredientsRCV.setAdapter(ingredientsAdapter);
            ingredientsRCV.setNestedScrollingEnabled(true);

            ArrayList<ContentDescription> otherTerms = new ArrayList<>();
            otherLayoutManager = new LinearLayoutManager(activityContext);
            otherLayoutManager.setOrientation(RecyclerView.VERTICAL);
            otherContentAdapter = new TermsAdapter(otherTerms, activityContext);
            otherRCV.setLayoutManager(otherLayoutManager);
            otherRCV.setAdapter(otherContentAdapter);
            otherRCV.setNestedScrollingEnabled(true);

            // The dot containers must be found before updateProductDetails, which toggles their
            // visibility.
            morningDotContainer = (LinearLayout) this.rootView.findViewById(R.id.morning_dot_container);
            eveningDotContainer = (LinearLayout) this.rootView.findViewById(R.id.evening_dot_container);


            // Resets both flippers to their first page; updateProductDetails then picks morning or
            // evening from the timing tab layout's current selection, not from this flipper.
            productTimeViewFlipper.setDisplayedChild(0);
            viewPager.setDisplayedChild(0);
            productTimeViewFlipper.setDisplayedChild(0);
            updateProductDetails(0);

            // Tints the timing tab icons so the first tab looks active.
            setActiveTabTimingPosition(0);
        } else
            homeFragmentsListener.moveToSplashScreen();

    }

    /**
     * Sets no arguments, so onCreate keeps the defaults: analysis mode, callingScreen -1, product
     * index 0 and the morning list expanded.
     */
    public static RoutineFragment newInstance() {
        RoutineFragment fragment = new RoutineFragment();

        return fragment;
    }

    /**
     * Tints the icon of the tab at position dark grey and every other tab icon cloudy blue; SRC_IN
     * replaces the icon's colours while keeping its transparency, and tabs or icons that are null
     * are skipped.
     */
    private void setActiveTabTimingPosition(final int position) {

        for (int i = 0; i < tabLayout.getTabCount(); i++) {

            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (i == position) {
                if (tab != null && tab.getIcon() != null) {
                    final int color = ContextCompat.getColor(activityContext, R.color.dark_grey);
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            } else {
                if (tab != null && tab.getIcon() != null) {
                    final int color = ContextCompat.getColor(activityContext, R.color.cloudy_blue);
                    tab.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Creates horizontal dot strips sized to the current list lengths; products added to the lists
     * later would not add dots, so this must run after the lists are filled.
     */
    private void setUpDotRecyclerView() {
        /*Setting up dot recycler view*/

        morningDotRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.morning_dot_recycler_view);
        eveningDotRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.evening_dot_recycler_view);

        morningDotLinearLayoutManager = new LinearLayoutManager(activityContext);
        eveningDotLinearLayoutManager = new LinearLayoutManager(activityContext);

        // LinearLayout.HORIZONTAL is the same constant as RecyclerView.HORIZONTAL, so this gives a
        // horizontal layout.
        morningDotLinearLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        eveningDotLinearLayoutManager.setOrientation(LinearLayout.HORIZONTAL);

        morningDotRecyclerView.setLayoutManager(morningDotLinearLayoutManager);
        eveningDotRecyclerView.setLayoutManager(eveningDotLinearLayoutManager);

        morningDotAdapter = new AppIntroDotAdapter(activityContext, morningProducts.size());
        eveningDotAdapter = new AppIntroDotAdapter(activityContext, eveningProducts.size());

        morningDotRecyclerView.setAdapter(morningDotAdapter);
        eveningDotRecyclerView.setAdapter(eveningDotAdapter);

    }


    /**
     * Connects the details flipper with its tab layout both ways: swipes move the flipper and
     * select the matching tab, and tab selection moves the flipper. The tab layout must have a tab
     * for each flipper child, since getTabAt results are used without a null check.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setUpProductDetailsViewPager() {

        viewPager = this.rootView.findViewById(R.id.product_view_flipper_routine);
        tabLayoutProductDetails = this.rootView.findViewById(R.id.product_tab_layout_product_routine);
        tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
        viewPager.setVisibility(View.VISIBLE);

        OnSwipeTouchListener productImageSwipeListener = new OnSwipeTouchListener(activityContext) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {

                // The animation is set before the bounds check, so a swipe on the first page sets
                // it but does not move.
                Utils.setBackwordAnim(activityContext, viewPager);

                // A right swipe goes back one page and stops at the first page.
                if (viewPager.getDisplayedChild() != 0) {
                    viewPager.showPrevious();
                    // Selecting the tab also fires onTabSelected below, which sets the same child
                    // again and scrolls all three detail lists to the top.
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }

            }

            @Override
            public void onSwipeLeft() {

                Utils.setForewordAnim(activityContext, viewPager);

                // A left swipe goes forward one page and stops at the last child.
                if (viewPager.getDisplayedChild() != viewPager.getChildCount() - 1) {
                    viewPager.showNext();
                    tabLayoutProductDetails.getTabAt(viewPager.getDisplayedChild()).select();
                }
            }

            @Override
            public void onSwipeBottom() {
            }

        };


        viewPager.setOnTouchListener(productImageSwipeListener);
        tabLayoutProductDetails.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moves the flipper to the tab's page and scrolls all three detail lists to the
                // top so a new page never opens partly scrolled.
                viewPager.setDisplayedChild(tab.getPosition());

                otherLayoutManager.scrollToPositionWithOffset(0, 0);
                ingredientsLayoutManager.scrollToPositionWithOffset(0, 0);
                directionsLayoutManager.scrollToPositionWithOffset(0, 0);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /*This method is used to show the products in both Morning and Evening.*/
    private void setUpProductImageUsingViewFlipper() {

        // Adds one image per product in list order, so each flipper's child index equals the
        // product's index in its list; updateProductDetails relies on this.
        productTimeViewFlipper = this.rootView.findViewById(R.id.product_time_view_flipper);
        productTimeViewFlipper.setVisibility(View.VISIBLE);
        morningImagesViewFlipper = this.rootView.findViewById(R.id.morning_product_images_flipper);
        eveningImagesViewFlipper = this.rootView.findViewById(R.id.evening_product_images_flipper);

        for (int i = 0; i < morningProducts.size(); i++) {
            ImageView imageView = new ImageView(activityContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            // The image resource is looked up from the product id through ProductUtils.
            imageView.setImageResource(ProductUtils.getProductLargeCode(morningProducts.get(i).getProduct_id(), activityContext));
            morningImagesViewFlipper.addView(imageView);
        }
        for (int i = 0; i < eveningProducts.size(); i++) {
            ImageView imageView = new ImageView(activityContext);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setAdjustViewBounds(true);
            imageView.setImageResource(ProductUtils.getProductLargeCode(eveningProducts.get(i).getProduct_id(), activityContext));
            eveningImagesViewFlipper.addView(imageView);
        }

        OnSwipeTouchListener products_onSwipeTouchListener_morning = new OnSwipeTouchListener(activityContext) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {

                Utils.setBackwordAnim(activityContext, morningImagesViewFlipper);

                if (morningImagesViewFlipper.getDisplayedChild() != 0) {
                    morningImagesViewFlipper.showPrevious();
                    // The new displayed child is passed as the product index, which is valid
                    // because children and products share indexes.
                    updateProductDetails(morningImagesViewFlipper.getDisplayedChild());
                }
            }

            @Override
            public void onSwipeLeft() {

                Utils.setForewordAnim(activityContext, morningImagesViewFlipper);

                // Advancing stops at the last image; with an empty list the child count is 0, so
                // the comparison is against -1.
                if (morningImagesViewFlipper.getDisplayedChild() != morningImagesViewFlipper.getChildCount() - 1) {
                    morningImagesViewFlipper.showNext();
                    updateProductDetails(morningImagesViewFlipper.getDisplayedChild());
                }
            }

            @Override
            public void onSwipeBottom() {
            }

        };

        OnSwipeTouchListener products_onSwipeTouchListener_evening = new OnSwipeTouchListener(activityContext) {
            @Override
            public void onSwipeTop() {
            }

            @Override
            public void onSwipeRight() {

                Utils.setBackwordAnim(activityContext, eveningImagesViewFlipper);

                if (eveningImagesViewFlipper.getDisplayedChild() != 0) {
                    eveningImagesViewFlipper.showPrevious();
                    // Same as the morning flipper, but for the evening images and list.
                    updateProductDetails(eveningImagesViewFlipper.getDisplayedChild());
                }
            }

            @Override
            public void onSwipeLeft() {

                Utils.setForewordAnim(activityContext, eveningImagesViewFlipper);

                if (eveningImagesViewFlipper.getDisplayedChild() != eveningImagesViewFlipper.getChildCount() - 1) {
                    eveningImagesViewFlipper.showNext();
                    updateProductDetails(eveningImagesViewFlipper.getDisplayedChild());
                }
            }

            @Override
            public void onSwipeBottom() {
            }

        };

        // Each image flipper gets its own listener so swipes move only the flipper that was
        // touched.
        morningImagesViewFlipper.setOnTouchListener(products_onSwipeTouchListener_morning);
        eveningImagesViewFlipper.setOnTouchListener(products_onSwipeTouchListener_evening);

    }

    /**
     * Switches the timing flipper to the selected tab, retints the tab icons, and refreshes the
     * details from that flipper's current page, so each time of day keeps its own position:
     * morning at step 3, switch to evening and back, and step 3 shows again.
     */
    private void setupProductTimingTabView() {
        tabLayout = this.rootView.findViewById(R.id.product_tab_layout_routine);
        productTimeViewFlipper.setVisibility(View.VISIBLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                productTimeViewFlipper.setDisplayedChild(tab.getPosition());
                setActiveTabTimingPosition(tab.getPosition());

                if (tab.getPosition() == 0) {
                    updateProductDetails(morningImagesViewFlipper.getDisplayedChild());
                } else {
                    updateProductDetails(eveningImagesViewFlipper.getDisplayedChild());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /*This method is used to update the product details such as Ingredients, Other, Directions based on the product selected in ViewFlipper*/
    private void updateProductDetails(int selectedPosition) {
        String directions = "",
                ingredients = "",
                other = "",
                productName = "";

        // Only the active time's dot strip is visible; INVISIBLE keeps the hidden strip's space in
        // the layout.
        if (tabLayout.getSelectedTabPosition() == 0) {
            eveningDotContainer.setVisibility(View.INVISIBLE);
            morningDotContainer.setVisibility(View.VISIBLE);

            if (morningProducts.size() > 0 && morningProducts.get(selectedPosition) != null) {
                directions = morningProducts.get(selectedPosition).getProduct_directions();
                ingredients = morningProducts.get(selectedPosition).getProduct_ingredients();
                other = morningProducts.get(selectedPosition).getProduct_other_content();
                productName = morningProducts.get(selectedPosition).getProduct_name();
                // The step number comes from the flipper's displayed child rather than
                // selectedPosition; every caller passes that same child, so the two agree.
                morningProductCountDetailsTxt.setText("Step " + (morningImagesViewFlipper.getDisplayedChild() + 1) + " of " + morningProducts.size() + ": " + morningProducts.get(selectedPosition).getProduct_type());

                morningDotAdapter.selectByPosition(morningImagesViewFlipper.getDisplayedChild());
            }
        } else {
            morningDotContainer.setVisibility(View.INVISIBLE);
            eveningDotContainer.setVisibility(View.VISIBLE);

            if (eveningProducts.size() > 0 && eveningProducts.get(selectedPosition) != null) {
                directions = eveningProducts.get(selectedPosition).getProduct_directions();
                ingredients = eveningProducts.get(selectedPosition).getProduct_ingredients();
                other = eveningProducts.get(selectedPosition).getProduct_other_content();
                productName = eveningProducts.get(selectedPosition).getProduct_name();
                eveningProductCountDetailsTxt.setText("Step " + (eveningImagesViewFlipper.getDisplayedChild() + 1) + " of " + eveningProducts.size() + ": " + eveningProducts.get(selectedPosition).getProduct_type());

                eveningDotAdapter.selectByPosition(eveningImagesViewFlipper.getDisplayedChild());
            }
        }

        // The directions page gets two entries, the product name marked with true and then the
        // directions; ingredients and other content each get a single entry.
        List<ContentDescription> descriptions = new ArrayList<>();
        descriptions.add(new ContentDescription(productName, true));
        descriptions.add(new ContentDescription(directions, false));

        directionsAdapter.refreshWithText(descriptions);
        directionsLayoutManager.scrollToPositionWithOffset(0, 0);

        // Each adapter is given its own new list instead of a reused one.
        descriptions = new ArrayList<>();

        descriptions.add(new ContentDescription(ingredients, false));
        ingredientsAdapter.refreshWithText(descriptions);
        ingredientsLayoutManager.scrollToPositionWithOffset(0, 0);

        descriptions = new ArrayList<>();
        descriptions.add(new ContentDescription(other, false));
        otherContentAdapter.refreshWithText(descriptions);
        otherLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Deprecated lifecycle hook; init runs here because by now the view is inflated and the
     * activity and listener from onAttach are available.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //On Attach is the method first called for each Fragment.
        if (getActivity() instanceof HomeFragmentsListener)
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            isCurrentRoutine = getArguments().getBoolean("isCurrentRoutine");
            callingScreen = getArguments().getInt("callingScreen");

            if (getArguments().containsKey("default_productid")) {
                product_index = getArguments().getInt("default_productid");
            }
            if (getArguments().containsKey("product_time_type")) {
                product_time_type = getArguments().getInt("product_time_type");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.routine, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        // Drops the listener so the detached fragment no longer holds a reference to the activity.
        super.onDetach();

        if (homeFragmentsListener != null)
            homeFragmentsListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}

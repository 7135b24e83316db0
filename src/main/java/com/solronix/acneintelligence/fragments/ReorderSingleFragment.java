/*
 * Shows a reorder screen with two product lists, the user's reorderable products and recommended
 * ones, both loaded by one service call keyed by the stored email. The adapters report price
 * changes back through onProductsPriceChanged, and the fragment sums the two subtotals into the
 * checkout button label. Checkout requires at least one selected product in either list. It first
 * fetches the current order's shipping, billing and card details into the shared
 * StaticValues.purchase. It then places the merged selection in the static reorderProducts and
 * asks the host activity to open the order summary. Either request, on failure, shows an alert
 * whose retry button repeats that same request.
 */
package com.solronix.acneintelligence.fragments;

import Models.Order;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ReorderProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;
import com.solronix.acneintelligence.fragmentInterfaces.ProductChangedListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProductChangedListener so that both product adapters, which receive this fragment at
 * construction, can report their selected-price totals.
 */
public class ReorderSingleFragment extends Fragment implements ProductChangedListener {

    ViewGroup rootView;
    /**
     * This one empty list is passed to both adapters at setup; the loaded products reach them
     * later through refreshProducts.
     */
    List<Product> products = new ArrayList<Product>();
    LinearLayoutManager morningLinearLayoutManager;
    LinearLayoutManager recommendedLinearLayoutManager;

    RecyclerView morningProductRecyclerView;
    private RecyclerView recommendedProductRecyclerView;

    HomeFragmentsListener homeFragmentsListener;
    private Button checkOutButton;
    private ImageView backIcon;

    Context context;
    /**
     * The two subtotals are held apart so that an update from one adapter replaces only its own
     * share of the displayed total.
     */
    private Double productsPriceNormalPrice = 0.0;
    private Double productsPriceRecommendedPrice = 0.0;
    private ReorderProductAdapter adapter;
    private ReorderProductAdapter recommendedProductAdapter;

    public ReorderSingleFragment() {
    }

    public static ReorderSingleFragment newInstance() {
        return new ReorderSingleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.reorder_product, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here rather than in onCreateView because it uses getActivity() as its context
        // and needs rootView already inflated.
        init();
    }

    private ProgressDialog progressDialog;

    private void init() {
        context = getActivity();

        // Without a login response no views are wired and no request is made; the host is asked to
        // move to the splash screen instead.
        if (StaticValues.loginResponse != null) {
            // Not cancelable, so the user cannot dismiss it while a request is running; each
            // service callback dismisses it itself.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan customTFSpan = new CustomTFSpan(typeFace);

            // Title styled with the app font and colour
            SpannableString ss = new SpannableString(context.getResources().getString(R.string.app_name));

            ss.setSpan(customTFSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setTitle((ss));
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

            backIcon = (ImageView) rootView.findViewById(R.id.back_icon_btn);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeFragmentsListener.onBackToSettings(false);
                }
            });

            checkOutButton = rootView.findViewById(R.id.place_reorder_btn);
            checkOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static flag on OrderSummaryFragment is set on every tap, before the
                    // selection is checked, so it is set even when the empty-selection alert is
                    // shown.
                    OrderSummaryFragment.isProductsChanged = true;
                    // Both selections are merged here only to test whether anything is chosen;
                    // moveToOrderSummary repeats the merge after the address request returns.
                    List<Product> selectedProducts = adapter.getSelectedProducts();
                    List<Product> recommendedSelectedProducts = recommendedProductAdapter.getSelectedProducts();
                    // A null or empty recommended selection is skipped, so the result depends only
                    // on the main list in that case.
                    if (recommendedSelectedProducts != null && recommendedSelectedProducts.size() > 0)
                        selectedProducts.addAll(recommendedSelectedProducts);

                    if (selectedProducts.size() > 0) {
                        // Addresses and card details are loaded before navigating, so the summary
                        // screen finds StaticValues.purchase filled in.
                        getCurrentOrderAdressDetails();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
                        Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
                        CustomTFSpan customTFSpan = new CustomTFSpan(typeFace);
                        // Title styled with the app font and colour
                        SpannableString ss = new SpannableString(context.getResources().getString(R.string.app_name));
                        ss.setSpan(customTFSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setTitle((ss))
                                .setMessage(context.getResources().getString(R.string.please_select_atleast_one_product))
                                .setNegativeButton(android.R.string.ok, null);
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            });
            // setupProducts must run first, because the success path of the product request uses
            // both adapters and recommendedProductsContainer.
            setupProducts();
            getReorderProductsForEmailId();
        } else {
            homeFragmentsListener.moveToSplashScreen();
        }
    }

    private void getCurrentOrderAdressDetails() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        // The session is checked before the request is built; an expired session is also handled
        // by the 401 branch of the callback.
        UnAutherizedHandler.checkSession(1021, context);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int action) {
                progressDialog.dismiss();
                // A false status or a null body is treated as a connectivity problem, and retry is
                // offered with the internet-connection message.
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onGetAddressSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        // These defaults survive when the body is not JSON or lacks a key. If
                        // Message is present but RetryService is missing, the JSONException keeps
                        // the message and leaves retryService true.
                        boolean retryService = true;
                        String error = "";
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(serviceResponse.response);
                            error = responseObject.getString("Message");
                            retryService = responseObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onAddressGetFail(error, retryService);
                    }
                } else {
                    String error = getResources().getString(R.string.please_check_your_internet_connection);
                    onAddressGetFail(error, true);
                }
            }
        });
        // The current order is requested for StaticValues.emailId; the callback above receives the
        // action constant as its action argument.
        serviceManager.getCurrentOrderDetails(StaticValues.emailId, ServiceManager.GET_CURRENT_ORDER);
    }

    /**
     * The selection is recomputed from both adapters, so changes made while the address request
     * was running are included.
     */
    private void moveToOrderSummary() {
        List<Product> selectedProducts = adapter.getSelectedProducts();
        List<Product> recommendedSelectedProducts = recommendedProductAdapter.getSelectedProducts();
        if (recommendedSelectedProducts != null && recommendedSelectedProducts.size() > 0)
            selectedProducts.addAll(recommendedSelectedProducts);

        if (selectedProducts.size() > 0) {
            // The selection is passed through the static reorderProducts rather than the bundle.
            // The bundle carries only the flag marking this as a reorder from settings.
            reorderProducts = selectedProducts;
            Bundle reorderBundle = new Bundle();
            reorderBundle.putBoolean(IS_FROM_SETTINGS_REORDER, true);
            homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.ORDER_SUMMARY, reorderBundle, false);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
            Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan customTFSpan = new CustomTFSpan(typeFace);
            // Title styled with the app font and colour
            SpannableString ss = new SpannableString(context.getResources().getString(R.string.app_name));
            ss.setSpan(customTFSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setTitle((ss))
                    .setMessage(context.getResources().getString(R.string.please_select_atleast_one_product))
                    .setNegativeButton(android.R.string.ok, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void onAddressGetFail(String error, boolean retryService) {
        // An empty message or the literal text "null" in any letter case is replaced with the
        // generic "something went wrong, try again" text.
        if (error.equalsIgnoreCase("") || error.equalsIgnoreCase("null") || error.isEmpty()) {
            error = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }
        // Retry reruns the whole address request, which shows the progress dialog again.
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCurrentOrderAdressDetails();
            }
        };
        DialogUtils.showAlert(context, error, context.getResources().getString(R.string.retry), retryListener);
    }

    private void onGetAddressSuccess(String galleryResponse) {
        Type type = new TypeToken<Order>() {
        }.getType();
        Order orderResponse = (new Gson()).fromJson(galleryResponse, type);

        // Purchase fields are copied only when the order has a shipping address.
        // StaticValues.purchase is created on first use and otherwise updated in place.
        if (orderResponse != null && orderResponse.getShippingAddress() != null) {
            if (StaticValues.purchase == null) {
                StaticValues.purchase = new Purchase();
            }
            StaticValues.purchase.setShippingAddress(orderResponse.getShippingAddress());
            StaticValues.purchase.setBillingSameAsShipping(orderResponse.isBillingSameAsShipping());
            StaticValues.purchase.setBillingAddress(orderResponse.getBillingAddress());
            StaticValues.purchase.setCreditCardDetails(orderResponse.getCreditCardDetails());
        }
        // Navigation happens whether or not an address was found, so the summary may open with a
        // purchase left unchanged or still null.
        moveToOrderSummary();
    }

    private void getReorderProductsForEmailId() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021, context);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int action) {
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onGetDataSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        boolean retryService = true;
                        String error = "";
                        JSONObject responseObject;
                        try {
                            responseObject = new JSONObject(serviceResponse.response);
                            error = responseObject.getString("Message");
                            retryService = responseObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onFail(error, retryService);
                    }
                } else {
                    String error = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(error, true);
                }
            }
        });
        serviceManager.getReOrderrableProducts(StaticValues.emailId, ServiceManager.GET_RE_ORDER_PRODUCTS);
    }

    /**
     * The body must be an object holding both a "products" and a "recommendedProducts" array. If
     * either key is missing, getJSONArray throws before any refresh, so neither list is updated
     * and no error dialog is shown.
     */
    private void onGetDataSuccess(String getResponse) {
        try {
            Type productListType = new TypeToken<ArrayList<Product>>() {
            }.getType();
            JSONObject productsObject = new JSONObject(getResponse);
            JSONArray jsonArrayNow = productsObject.getJSONArray("products");
            JSONArray recommendedProductsObject = productsObject.getJSONArray("recommendedProducts");
            List<Product> products = (new Gson()).fromJson(jsonArrayNow.toString(), productListType);
            List<Product> recommendedProducts = (new Gson()).fromJson(recommendedProductsObject.toString(), productListType);
            // The main list is refreshed even when it is empty, replacing whatever the adapter
            // showed before.
            adapter.refreshProducts(products);
            // An empty or null recommended list leaves the recommended section hidden, as
            // setupProducts left it.
            if (recommendedProducts != null && recommendedProducts.size() > 0) {
                recommendedProductAdapter.refreshProducts(recommendedProducts);
                recommendedProductsContainer.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same message fallback as onAddressGetFail, but retry reloads the product lists instead of
     * the order details.
     */
    private void onFail(String error, boolean retryService) {
        if (error.equalsIgnoreCase("") || error.equalsIgnoreCase("null") || error.isEmpty()) {
            error = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getReorderProductsForEmailId();
            }
        };
        DialogUtils.showAlert(context, error, context.getResources().getString(R.string.retry), retryListener);
    }

    private void setupProducts() {
        morningProductRecyclerView = rootView.findViewById(R.id.product_recycler_view);
        morningLinearLayoutManager = new LinearLayoutManager(context);
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);
        // The last argument tells the two adapters apart: false for the main list, true for the
        // recommended list.
        adapter = new ReorderProductAdapter(products, context, this, false);
        morningProductRecyclerView.setAdapter(adapter);

        recommendedProductRecyclerView = rootView.findViewById(R.id.recommended_product_recycler_view);
        recommendedProductsContainer = rootView.findViewById(R.id.recommended_products_container);
        // Hidden until onGetDataSuccess receives at least one recommended product.
        recommendedProductsContainer.setVisibility(View.GONE);
        recommendedLinearLayoutManager = new LinearLayoutManager(context);
        recommendedLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recommendedProductRecyclerView.setLayoutManager(recommendedLinearLayoutManager);
        recommendedProductAdapter = new ReorderProductAdapter(products, context, this, true);
        recommendedProductRecyclerView.setAdapter(recommendedProductAdapter);
    }

    LinearLayout recommendedProductsContainer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements HomeFragmentsListener; it is
        // what the back button, checkout and login fallback call.
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Explicit garbage-collection requests; the runtime treats these only as hints.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment does not keep a reference to the activity after it
        // leaves.
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }

    @Override
    public void onProductsPriceChanged(double productPrice, boolean isRecommendedProducts) {
        // Only the subtotal for the reporting list is replaced. For example, the main list reports
        // 30.0 and later the recommended list reports 12.5. The label is then built from 42.5,
        // formatted by ReviewOrderFragment with 0 as its second argument, and shown as the
        // re-order text followed by " - $" and that value.
        if (isRecommendedProducts) {
            productsPriceRecommendedPrice = productPrice;
        } else {
            productsPriceNormalPrice = productPrice;
        }
        String appending = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(productsPriceNormalPrice + productsPriceRecommendedPrice, 0);
        checkOutButton.setText(context.getResources().getString(R.string.re_order) + " - $" + appending);
    }

    /**
     * Static, so the selection written by moveToOrderSummary outlives this fragment and can be
     * read by the next screen.
     */
    public static List<Product> reorderProducts = new ArrayList<>();
    /**
     * Bundle key put with true by moveToOrderSummary when opening the order summary.
     */
    public static final String IS_FROM_SETTINGS_REORDER = "isFromSettingsReorder";
}

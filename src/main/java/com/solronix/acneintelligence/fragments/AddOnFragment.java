/*
 * Shows the upsell products of the global analysis result in a horizontal, one-page-at-a-time
 * carousel with a dot indicator and a toolbar heading per page, then routes the user onward.
 * Continuing goes straight to an order summary screen for a first order, or for an existing order
 * sends the stored shipping, billing and card details to the tax service and opens the review
 * screen with the returned totals. The host activity must implement HomeFragmentsListener, which
 * is captured in onAttach and called for every screen change. Setup runs in onActivityCreated and
 * needs StaticValues.analysisResult and loginResponse, otherwise the user is sent to the splash
 * screen.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CardDetails;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.AddOnProductAdapter;
import com.solronix.acneintelligence.adapters.AppIntroDotAdapter;
import com.solronix.acneintelligence.adapters.SnapHelperOneByOne;
import com.solronix.acneintelligence.fragmentInterfaces.AdapterToAddOnFragmentInterface;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOnFragment extends Fragment implements AdapterToAddOnFragmentInterface {


    public static final String ADD_ON_PRODUCTS = "add_on_products";
    public static List<String> addedProduct = new ArrayList<>();
    /**
     * Set from getActivity() in init and used for the dialogs, toasts and resources of this
     * fragment.
     */
    Context context;
    /**
     * Built fresh on each totals request and handed to StaticValues.purchase only when the request
     * succeeds.
     */
    Purchase purchaseOrder;
    private ImageView backIcon;
    private ViewGroup rootView;
    private RecyclerView addOnProductRecyclerView;
    private TextView priceTextView;
    private LinearLayoutManager addOnLinearLayourManager;
    /**
     * The same list object as StaticValues.analysisResult.getUpsellProducts(), not the cloned
     * copy; carousel, dots and headings all index into it.
     */
    private List<Product> addOnProducts;
    /**
     * Set in onAttach only when the activity implements the interface, and cleared in onDetach.
     */
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Copy of StaticValues.analysisResult taken in init; if cloning throws it stays null, which
     * the check in calculateOrderTotalAndAddress treats as missing order details.
     */
    private AnalysisResult analysisResult;
    private RecyclerView addOnDotRecyclerView;
    private LinearLayoutManager addOnDotLinearLayoutManager;
    private AppIntroDotAdapter addOnDotAdapter;
    /**
     * Not cancelable, so the user waits for the tax response; every branch of the request
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    private LinearLayout checkOutLayout;
    private TextView titleText;
    /**
     * Disabled on each click and enabled again only on the totals failure paths.
     */
    private Button continueButton;

    /**
     * Takes no arguments; everything the fragment shows comes from StaticValues.
     */
    public static AddOnFragment newInstance() {
        AddOnFragment myFragment = new AddOnFragment();
        return myFragment;
    }

    /**
     * Returns true as soon as any upsell product has a non-null monthly subscription, and false
     * for an empty list. For products [A without subscription, B with one] the loop stops at B and
     * returns true. Reads global state on each call, so StaticValues.analysisResult must be set.
     */
    public static boolean isSpecialUpsellIncluded() {

        List<Product> upSellProductSelected = StaticValues.analysisResult.getUpsellProducts();
        boolean ispecialOfferAvailable = false;
        if (upSellProductSelected.size() > 0) {

            for (Product product : upSellProductSelected) {
                if (product.getMonthlySubscription() != null) {
                    ispecialOfferAvailable = true;
                    break;
                }
            }
        }

        return ispecialOfferAvailable;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.add_on_summary, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Builds the progress dialog, wires back and continue, then sets up the carousel. titleText
     * and checkOutLayout are looked up before setupProducts because it sets the heading for page 0
     * and may hide the checkout layout.
     */
    private void init() {
        context = getActivity();
        // Both globals must be present; otherwise no view is wired and the user goes back to the
        // splash screen.
        if (StaticValues.analysisResult != null && StaticValues.loginResponse != null) {
            try {
                analysisResult = StaticValues.analysisResult.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            // The dialog title is the app name, spanned over its full length in Roboto Medium and
            // indigo blue.
            Typeface typeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan regularFontTypeface = new CustomTFSpan(typeface);
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.app_name));
            spannableString.setSpan(regularFontTypeface, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0,
                    spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setTitle(spannableString);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

            backIcon = (ImageView) rootView.findViewById(R.id.back_icon_btn);
            // Back returns to RESULTS normally, or to ORDER_SUMMARY when a special upsell is
            // included, keeping the back stack and showing the toolbar.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    if (!isSpecialUpsellIncluded())
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.RESULTS, bundle, true, false);
                    else
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
                }
            });

            continueButton = (Button) rootView.findViewById(R.id.continue_btn);
            checkOutLayout = (LinearLayout) rootView.findViewById(R.id.checkout_parent);

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled before moveNext so a second tap cannot start another request while
                    // one is running.
                    continueButton.setEnabled(false);
                    moveNext();
                }
            });


            titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
            setupProducts();


        } else {
            homeFragmentsListener.moveToSplashScreen();
        }


    }


    /**
     * Chooses the next step: with StaticValues.isOrderedItems false, ORDER_SUMMARY without a
     * special upsell or SPECIAL_ORDER_SUMMARY with one, both without back stack; with it true, the
     * totals request, which leads to REVIEW_ORDER.
     */
    private void moveNext() {
        Bundle bundle = new Bundle();
        if (!StaticValues.isOrderedItems && !isSpecialUpsellIncluded()) {
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, false, false);
        } else if (!StaticValues.isOrderedItems && isSpecialUpsellIncluded()) {
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SPECIAL_ORDER_SUMMARY, bundle, false, false);
        } else {
            calculateOrderTotalAndAddress();
        }


        if (addedProduct != null) {
            addedProduct.size();
        }


    }

    /**
     * Needs existing order details holding both a shipping address and card details; the billing
     * address and billing-same-as-shipping flag are copied as stored. The progress dialog is shown
     * first and dismissed on every path.
     */
    private void calculateOrderTotalAndAddress() {
        progressDialog.show();
        List<String> uniqueProductIdsList = PaymentFragment.getUniqueProductsIds(analysisResult, false,false);
        purchaseOrder = new Purchase();
        // These defaults are replaced inside the if branch and not used by the else branch.
        Address shippingAddress = new Address();
        CardDetails cardDetails = new CardDetails();
        if (analysisResult != null && analysisResult.getExistingOrderDetails() != null && analysisResult.getExistingOrderDetails().getShippingAddress() != null && analysisResult.getExistingOrderDetails().getCreditCardDetails() != null) {
            shippingAddress = analysisResult.getExistingOrderDetails().getShippingAddress();
            cardDetails = analysisResult.getExistingOrderDetails().getCreditCardDetails();
            purchaseOrder.setProductIdsList(uniqueProductIdsList);
            purchaseOrder.setImageID(analysisResult.getImageId());
            purchaseOrder.setEmail(StaticValues.emailId);
            purchaseOrder.setShippingAddress(shippingAddress);
            purchaseOrder.setCreditCardDetails(cardDetails);
            purchaseOrder.setBillingAddress(analysisResult.getExistingOrderDetails().getBillingAddress());
            purchaseOrder.setBillingSameAsShipping(analysisResult.getExistingOrderDetails().isBillingSameAsShipping());
            DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
            // The session is checked with this screen's code before the request is sent.
            UnAutherizedHandler.checkSession(ScreenCodes.addOns, context);
            ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
                @Override
                public void onServiceCallSuccess(ServiceResponse serviceResponse, int serviceCode) {
                    progressDialog.dismiss();
                    // A false status or null body is treated as a connectivity problem and always
                    // offers retry.
                    if (serviceResponse.status && serviceResponse.response != null) {

                        if (serviceResponse.getStatusCode() == 200) {
                            oncalculateOrderTotalAndAddressSuccess(serviceResponse.response);
                        } else if (serviceResponse.getStatusCode() == 401) {
                            UnAutherizedHandler.onUnAutherizedError(context);
                        } else {
                            // Defaults: an empty message, which is later turned into generic text,
                            // and retry allowed. For {"Message":"Card
                            // declined","RetryService":false} the alert shows that text with only
                            // OK. If RetryService is missing, the message read before it is kept
                            // and retry stays true.
                            String errorMessage = "";
                            boolean needToRetry = true;
                            try {
                                JSONObject jsonObject = new JSONObject(serviceResponse.response);
                                errorMessage = jsonObject.getString("Message");
                                needToRetry = jsonObject.getBoolean("RetryService");
                            } catch (JSONException e) {
                                continueButton.setEnabled(true);
                                e.printStackTrace();
                            }
                            oncalculateOrderTotalAndAddressFail(errorMessage, needToRetry);
                        }

                    } else {
                        String message = getResources().getString(R.string.please_check_your_internet_connection);
                        oncalculateOrderTotalAndAddressFail(message, true);
                    }
                }
            });
            serviceManager.getServiceTax(purchaseOrder, 14);

            // Runs right after the request is issued, not after the reply. Each id gets a leading
            // separator, so [a, b] is logged as ", a, b".
            StringBuilder ids = new StringBuilder();
            if (purchaseOrder.getProductIdsList() != null) {
                for (String str : purchaseOrder.getProductIdsList()) {
                    ids.append(", ").append(str);
                }
                Log.d("TEST", "product ids sent: " + ids);
            }

        } else {

            // Missing order details: close the dialog, show a toast and restart from the splash
            // screen.
            progressDialog.dismiss();
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            homeFragmentsListener.moveToSplashScreen();
        }

    }

    /**
     * A blank message, or the literal "null" that org.json returns for a JSON null Message, is
     * replaced with generic text. Retry, offered only when needToRetry is true, reruns the whole
     * calculation, progress dialog included.
     */
    private void oncalculateOrderTotalAndAddressFail(String errorMessage, boolean needToRetry) {

        // Re-enabled so the user can press continue again after closing the alert.
        continueButton.setEnabled(true);
        if (errorMessage.equalsIgnoreCase("") || errorMessage.equalsIgnoreCase("null") || errorMessage.isEmpty()) {
            errorMessage = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }
        // OK only closes the dialog.
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogInterface.OnClickListener okClickRetryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                calculateOrderTotalAndAddress();
            }
        };


        if (needToRetry)
            DialogUtils.showAlert(context, errorMessage, context.getResources().getString(R.string.ok), okClickListener, context.getResources().getString(R.string.retry), okClickRetryListener);
        else
            DialogUtils.showAlert(context, errorMessage, context.getResources().getString(R.string.ok), okClickListener);
    }

    /**
     * Parses the totals in order; a missing or non-numeric key stops parsing there, and the fields
     * after it keep their old values. If taxPercentage is missing, shippingPrice and subTotal are
     * set, total and totalTax stay 0, and the freeShipping and shippingText globals stay
     * unchanged. Navigation still happens either way.
     */
    private void oncalculateOrderTotalAndAddressSuccess(String response) {

        double shippingPrice = 0, totalTax = 0, subTotal = 0, total = 0;
        try {
            JSONObject jsonObject = new JSONObject(response);

            shippingPrice = jsonObject.getDouble("shippingPrice");
            subTotal = jsonObject.getDouble("subTotal");
            // The value is discarded; the call only makes a missing taxPercentage key end the
            // parsing here.
            jsonObject.getDouble("taxPercentage");
            total = jsonObject.getDouble("total");
            totalTax = jsonObject.getDouble("totalTax");
            StaticValues.isFreeShipping = jsonObject.getBoolean("freeShipping");
            StaticValues.shippingText = jsonObject.getString("shippingMethodDisplayText");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("backScreen", ScreenCodes.addOns);
        // Totals and the purchase are stored globally before navigation, so they are in place when
        // REVIEW_ORDER opens.
        StaticValues.shippingPrice = shippingPrice;
        StaticValues.purchase = purchaseOrder;
        StaticValues.subTotal = subTotal;
        StaticValues.total = total;
        StaticValues.totalTax = totalTax;

        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER, bundle, true, false);
    }

    /**
     * The adapter receives this fragment as its AdapterToAddOnFragmentInterface, so
     * onMoveToNextScreen from a product card runs the same moveNext as the continue button.
     */
    private void setupProducts() {
        addOnProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.add_on_recycler_view);
        addOnLinearLayourManager = new LinearLayoutManager(context);
        addOnLinearLayourManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addOnProductRecyclerView.setLayoutManager(addOnLinearLayourManager);
        addOnProductRecyclerView.setNestedScrollingEnabled(true);
        addOnProducts = new ArrayList<>();
        // Uses the global list, not the clone in analysisResult.
        addOnProducts = StaticValues.analysisResult.getUpsellProducts();
        AddOnProductAdapter addOnProductAdapter = new AddOnProductAdapter(addOnProducts, context, this);

        // With zero or one product the horizontal manager is swapped for a default one that cannot
        // scroll vertically. With one product the single card stays fixed; with three the
        // horizontal carousel is kept.
        if (addOnProducts.size() <= 1) {
            LinearLayoutManager singleItemLayoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            addOnProductRecyclerView.setLayoutManager(singleItemLayoutManager);
        }
        addOnProductRecyclerView.setAdapter(addOnProductAdapter);

        // Reads item 0, so the list must not be empty at this point.
        setHeaderTextByPosition(0);

        // SnapHelperOneByOne reports the page after each flip, and the dot and heading follow it;
        // addOnDotAdapter is assigned in setUpDotRecyclerView below, before any flip can happen.
        onViewFlippedListener listener = new onViewFlippedListener() {
            @Override
            public void getCurrentPosition(int position) {
                addOnDotAdapter.selectByPosition(position);
                setHeaderTextByPosition(position);
            }
        };

        SnapHelperOneByOne helperOneByOne = new SnapHelperOneByOne(listener);
        helperOneByOne.attachToRecyclerView(addOnProductRecyclerView);
        setUpDotRecyclerView();

        // With a special upsell the page indicator and checkout area are hidden.
        if (isSpecialUpsellIncluded()) {
            addOnDotRecyclerView.setVisibility(View.GONE);
            checkOutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty heading leaves the current title as is. If page 0 has heading "X" and page 1
     * has none, flipping to page 1 keeps "X".
     */
    private void setHeaderTextByPosition(int positoon) {

        if (addOnProducts.get(positoon).getAddon_heading() != null && addOnProducts.get(positoon).getAddon_heading().length() > 0)
            titleText.setText(addOnProducts.get(positoon).getAddon_heading());
    }

    private void setUpDotRecyclerView() {

        addOnDotRecyclerView = (RecyclerView) rootView.findViewById(R.id.add_on_dot_recycler_view);
        addOnDotLinearLayoutManager = new LinearLayoutManager(context);
        addOnDotLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        addOnDotRecyclerView.setLayoutManager(addOnDotLinearLayoutManager);
        // One dot per product, with the count fixed when the fragment is set up.
        addOnDotAdapter = new AppIntroDotAdapter(context, addOnProducts.size());

        addOnDotRecyclerView.setAdapter(addOnDotAdapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls are only requests; the JVM may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        // Drops the activity reference taken in onAttach.
        super.onDetach();
        if (homeFragmentsListener != null)
            homeFragmentsListener = null;
    }

    @Override
    public void onMoveToNextScreen() {
        moveNext();
    }

    /**
     * Passed to SnapHelperOneByOne, which calls getCurrentPosition with the index of the page that
     * was snapped to.
     */
    public interface onViewFlippedListener {
        void getCurrentPosition(int position);
    }
}

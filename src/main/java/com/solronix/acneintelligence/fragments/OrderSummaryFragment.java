/*
 * Shows the order summary for a skin-analysis purchase. It lists the routine products, the upsell
 * products still on offer, the upsell products the user added, a promo code field and the priced
 * totals. After the view exists, init either builds the lists straight away or first loads the
 * saved order details and then builds them. setupProducts fills three adapters and either asks the
 * pricing service for totals or draws cached ones. Adapter callbacks move products between the
 * static lists and re-price through updateView. Each pricing response writes totals into
 * StaticValues and moves gift products into the routine list; clearing the promo code moves them
 * back out.
 */
package com.solronix.acneintelligence.fragments;

import Models.AnalysisResult;
import Models.MonthlySubscription;
import Models.Order;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.adapters.UpsellProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;
import com.solronix.acneintelligence.fragmentInterfaces.UpsellProductInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSummaryFragment extends Fragment {

    /**
     * Bundle key under which onProductDetails passes the tapped Product to the details screen.
     */
    public static final String PRODUCT_DATA = "single_product_data";
    private static final String TAG = OrderSummaryFragment.class.getSimpleName();
    /**
     * Static, so it outlives this fragment instance and is shared by later ones; setupProducts
     * only appends to it, and contains/remove calls throughout rely on Product's own equality.
     */
    public static List<Product> addedProducts = new ArrayList<>();
    /**
     * Static list of upsell products offered but not added; setupProducts replaces it with a fresh
     * list only when addedProducts is empty.
     */
    public static List<Product> upsellProductsNotAdded = new ArrayList<>();
    /**
     * Product ids sent in the last successful pricing call; null until the first success, and
     * setupProducts re-prices whenever the current ids differ from it.
     */
    private static List<String> productIdsForServiceRetrieven;
    /**
     * Request body for the pricing service; getShippingAndTaxPricing sets ids, email, shipping
     * address, promo code and the recurring flag on it before every call.
     */
    Purchase purchaseDraft = new Purchase();
    /**
     * Trimmed text from the apply button, or StaticValues.promocodeApplied restored in
     * setupProducts; the Retry action in onFail re-prices with this field.
     */
    String promoCode = "";
    /**
     * Read from arguments in onCreate; when true, products come from
     * ReorderSingleFragment.reorderProducts and navigation goes through the settings screens.
     */
    boolean fromSettingsReorder = false;
    // screen that opened this fragment, used by the back button
    int callingScreen = -1;
    /**
     * Credit figure from the last pricing response, shown in the add-payment dialog in
     * moveToNextScreen.
     */
    double availableCredit;
    /**
     * Static flag that forces a pricing call in the next setupProducts when the analysis has
     * upsells; the back button sets it when gift ids exist, and setupProducts and
     * onTaxServiceSuccess clear it.
     */
    public static boolean isProductsChanged=true;
    private HomeFragmentsListener homeFragmentsListener;
    private ViewGroup rootView;
    private ImageView backIcon;
    private RecyclerView upsellProductRecyclerView, morningProductRecyclerView, addedUpsellProductRecyclerView;
    private TextView clearText;
    private EditText promoEditText;
    private TextView applyBtn, totalPriceTV, discountedPriceTextView, priceTextView, totalDiscountedPriceTV, promoSuccessText, promoErrorText,
            errorPromoImageTxt;
    private ProgressDialog progressDialog;
    private Button checkOutButton;
    private LinearLayoutManager morningLinearLayoutManager;
    /**
     * Ids of the priced products, rebuilt by setupProducts and again by every
     * getShippingAndTaxPricing call.
     */
    private List<String> productIds = new ArrayList<>();
    /**
     * Products shown in the main list; onTaxServiceSuccess appends gift products to it. In reorder
     * mode it is the same list object as ReorderSingleFragment.reorderProducts, so adding to it or
     * removing from it changes that list too.
     */
    private List<Product> morningProducts = new ArrayList<>();
    /**
     * Clone of StaticValues.analysisResult taken in init.
     */
    private AnalysisResult analysisResult;
    private LinearLayout upsellProductContainerLL;
    private LinearLayout promoSuccessContainer, promoApplyContainer, promoMessageContainer;
    private ImageView successImage;
    /**
     * Adapter for upsell products list
     */
    private UpsellProductAdapter upsellProductAdapter = null;
    /**
     * Adapter for added products list
     */
    private ProductAdapter productsAddedAdapter = null;
    /**
     * Adapter for morning produt list
     */
    private ProductAdapter morningAdapter = null;
    /**
     * Set from getActivity() in init and used for every resource lookup and dialog.
     */
    Context activityContext;

    /**
     * Gift ids that onTaxServiceSuccess matched in upsellProductsNotAdded; the clear-promo handler
     * uses them to move those products out of morningProducts and back to the upsell list.
     */
    private List<String> removedUpsellTemp = new ArrayList<>();
    /**
     * Gift ids matched in addedProducts; the clear-promo handler uses them to return those
     * products to addedProducts.
     */
    private List<String> removedAddedTemp = new ArrayList<>();
    /**
     * Overridden methods for {@link UpsellProductInterface}, used by the product adapters
     * to report changes on the upsell and added products.
     */
    private final UpsellProductInterface upsellProductInterface = new UpsellProductInterface() {
        // Moves the product from the offer list to the added list, with at most one copy kept,
        // then re-prices through updateView.
        @Override
        public void addOnce(Product product) {
            upsellProductsNotAdded.remove(product);
            Log.d(TAG, "addOnce: remove in upsellProductsNotAdded product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());
            if(!addedProducts.contains(product))
            {
                addedProducts.add(product);
                Log.d(TAG, "addOnce:  added to addedProducts product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());
            }
            else {
                Log.d(TAG, "addOnce:  product exists already "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());
            }
            updateView();
        }

        // Makes the same list move as addOnce; nothing in this handler records that the monthly
        // option was picked.
        @Override
        public void subscribeMonthly(Product product) {
            upsellProductsNotAdded.remove(product);
            if (!addedProducts.contains(product)) {
                addedProducts.add(product);
            }

            updateView();
        }

        // Reverses addOnce: the product goes back to the offer list only if it is absent there, it
        // leaves the added list, and the order is re-priced.
        @Override
        public void removedProduct(Product product) {
            if(!(upsellProductsNotAdded.contains(product)))
            {
                upsellProductsNotAdded.add(product);
                Log.d(TAG, "removedProduct:  added to upsellProductsNotAdded product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());
            }
            else {
                Log.d(TAG, "removedProduct:  already exists in upsellProductsNotAdded product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());

            }
            addedProducts.remove(product);
            updateView();
        }

        // In reorder mode, navigation goes through the settings flow and the flag tells the
        // details screen which flow it belongs to.
        @Override
        public void onProductDetails(Product product) {
            Bundle productBundle = new Bundle();
            productBundle.putParcelable(PRODUCT_DATA, product);
            if (fromSettingsReorder) {
                // initializing the from settings Re order...
                productBundle.putBoolean("isFromSettingsReorder", true);
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.SINGLE_PRODUCT_DETAILS, productBundle, false);
            } else {
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SINGLE_PRODUCT_DETAILS, productBundle, false, false);
            }
        }

        // Unchecking adds the product id to StaticValues.removedProducts and checking removes it
        // again; either way the order is re-priced.
        @Override
        public void onCheckProduct(boolean isChecked, Product product) {
            if (!isChecked) {
                Log.d(TAG, "onCheckProduct: added product to Stativalues.removedProducts list product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());
                StaticValues.removedProducts.add(product.getProduct_id());
            }
            else {
                StaticValues.removedProducts.remove(product.getProduct_id());
                Log.d(TAG, "onCheckProduct: removed product from Stativalues.removedProducts list product "+ product.getProduct_name()+ "product id:"+ product.getProduct_id());

            }
            updateView();

        }
    };

    /**
     * Initiating common variable  in this method.
     * This method will calls when onActivityCreated() invokes.
     */
    private void init() {
        activityContext = getActivity();
        // Without the analysis result or the login response nothing can be priced, so it leaves
        // for the splash screen and returns before any view field or listener is set up.
        if(StaticValues.analysisResult==null || StaticValues.loginResponse==null)
        {
            homeFragmentsListener.moveToSplashScreen();
            return;
        }
        try {
            // Works on its own copy of the shared analysis result; how deep that copy goes depends
            // on AnalysisResult.clone.
            this.analysisResult = StaticValues.analysisResult.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Not cancelable, so the user cannot dismiss it while a request is running; the service
        // callbacks dismiss it.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(false);

        // The title uses Roboto Medium and indigo over the whole app name; moveToNextScreen builds
        // the same styled title for its alerts.
        Typeface myTypeface = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
        CustomTFSpan tfSpan = new CustomTFSpan(myTypeface);
        SpannableString span = new SpannableString(activityContext.getResources().getString(R.string.app_name));
        span.setSpan(tfSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(span);
        progressDialog.setMessage(activityContext.getResources().getString(R.string.please_wait));
        backIcon = (ImageView) rootView.findViewById(R.id.back_icon_btn);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing gift ids mean the routine list was changed by pricing, so
                // isProductsChanged makes the next setupProducts call the service again.
                Bundle bundle = new Bundle();
                List<String> giftProducts = StaticValues.giftProductIds;
                if(giftProducts!=null && giftProducts.size() >0)
                {
                    isProductsChanged = true;
                }
                if (fromSettingsReorder) {
                    homeFragmentsListener.onBackToSettings(false);
                } else {
                    // callingScreen is -1 only when there are no arguments at all; getInt returns
                    // 0 when the key is missing, and either value falls through to the results
                    // screen.
                    if (callingScreen == HomeActivity.Screens.SKIN_ANALYSIS.getValue()) {
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SKIN_ANALYSIS, null, true, false);
                    } else {
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.RESULTS, bundle, true, false);
                    }

                }
            }
        });
        checkOutButton = (Button) rootView.findViewById(R.id.checkout);
        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen();
            }
        });

        applyBtn = (TextView) rootView.findViewById(R.id.apply_text);
        promoEditText = (EditText) rootView.findViewById(R.id.promocode_edit_text);
        clearText = (TextView) rootView.findViewById(R.id.clear_text);
        promoSuccessText = (TextView) rootView.findViewById(R.id.promo_message);
        promoErrorText = (TextView) rootView.findViewById(R.id.error_text_promo);
        promoSuccessContainer = (LinearLayout) rootView.findViewById(R.id.promo_success_container);
        promoApplyContainer = (LinearLayout) rootView.findViewById(R.id.promo_apply_container);
        successImage = (ImageView) rootView.findViewById(R.id.success_img);
        errorPromoImageTxt = (TextView) rootView.findViewById(R.id.error_promo_img_txt);
        // Starting state: apply row shown and success row hidden; the checks below and pricing
        // results may switch them.
        promoApplyContainer.setVisibility(View.VISIBLE);
        promoSuccessContainer.setVisibility(View.GONE);
        promoMessageContainer = (LinearLayout) rootView.findViewById(R.id.promo_message_container);

        priceTextView = (TextView) rootView.findViewById(R.id.kit_price);
        discountedPriceTextView = (TextView) rootView.findViewById(R.id.kit_price_discounted);
        totalPriceTV = (TextView) rootView.findViewById(R.id.total_kit_price);
        totalDiscountedPriceTV = (TextView) rootView.findViewById(R.id.total_kit_price_discounted);

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check runs on the untrimmed text, so input of only spaces passes it,
                // trims to "" and is then priced with no promo code at all.
                String promo = promoEditText.getText().toString();
                if (promo.equalsIgnoreCase("") || (promo.length() <= 0)) {
                    promoErrorText.setText(activityContext.getResources().getString(R.string.please_enter_coupen_code));
                    promoErrorText.setVisibility(View.VISIBLE);
                } else {
                    promoErrorText.setVisibility(View.GONE);
                    promoErrorText.setText("");
                    promoCode = promoEditText.getText().toString().trim();
                    getShippingAndTaxPricing(promoCode);
                }

            }
        });

        // Removing a promo code resets all promo state, undoes the gift moves made by pricing, and
        // then re-prices without a code.
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoErrorText.setVisibility(View.GONE);
                promoSuccessContainer.setVisibility(View.GONE);
                promoApplyContainer.setVisibility(View.VISIBLE);
                // The typed text is cleared only when no promo had been applied.
                if(!StaticValues.isPromoCodeApplied) {
                    promoEditText.setText("");
                }
                promoCode = "";
                //we want to reset all the values from the time user applied promocode until he removed the promoCode.
                StaticValues.isPromoCodeApplied =false;
                StaticValues.promoCodeResponse = "";
                StaticValues.promoCodeDiscount = 0.0;
                StaticValues.promocodeApplied="";


                // Products to return to the upsell list and to the added list, each collected
                // once.
                List<Product> removedDuplicateProducts = new ArrayList<>();
                List<Product> removedDuplicateProducts2 = new ArrayList<>();

                //collect the gift products that were moved into the morning list
                for(String productId: removedUpsellTemp){
                    for(Product product: morningProducts){
                        MonthlySubscription monthlySubscription = product.getMonthlySubscription();
                        // A gift id matches a product by its own id or its monthly subscription
                        // id, ignoring case.
                        if(product.getProduct_id().equalsIgnoreCase(productId) || (monthlySubscription !=null && monthlySubscription.getProduct_id().equalsIgnoreCase(productId))){
                            if(!removedDuplicateProducts.contains(product)){
                                removedDuplicateProducts.add(product);
                            }
                        }
                    }
                }

                // Same match for gifts that came out of addedProducts.
                for(String productId: removedAddedTemp){
                    for(Product product: morningProducts){
                        MonthlySubscription monthlySubscription = product.getMonthlySubscription();
                        if(product.getProduct_id().equalsIgnoreCase(productId) || (monthlySubscription !=null && monthlySubscription.getProduct_id().equalsIgnoreCase(productId))){
                            if(!removedDuplicateProducts2.contains(product)){
                                removedDuplicateProducts2.add(product);
                            }
                        }
                    }
                }


                if(removedDuplicateProducts.size() >0) {
                    for (Product product : removedDuplicateProducts) {
                        if (!upsellProductsNotAdded.contains(product)) {
                            upsellProductsNotAdded.add(product);
                        } else {
                            Log.d(TAG, "onClick:  found duplicate product");
                        }
                    }
                    //since we copy the same object reference we have to remove them from both list
                    morningProducts.removeAll(removedDuplicateProducts);
                    // Reset so a later clear does not move the same products again.
                    removedUpsellTemp = new ArrayList<>();
                }

                if(removedDuplicateProducts2.size() >0){
                    for(Product product: removedDuplicateProducts2){
                        if(!(addedProducts.contains(product))){
                            addedProducts.add(product);
                        }
                        else {
                            Log.d(TAG, "onClick:  found duplicate product");
                        }
                    }
                    morningProducts.removeAll(removedDuplicateProducts2);
                    // Reset so a later clear does not move the same products again.
                    removedAddedTemp = new ArrayList<>();

                }

                // Adapters are refreshed only when something moved; getShippingAndTaxPricing below
                // re-prices in every case.
                if(removedDuplicateProducts.size() >0 || removedDuplicateProducts2.size() >0) {
                    upsellProductAdapter.updateProducts(upsellProductsNotAdded);
                    morningAdapter.updateProducts(morningProducts);
                    productsAddedAdapter.updateProducts(addedProducts);
                }
                // Gift ids are emptied before the call; the response fills them again.
                StaticValues.giftProductIds = new ArrayList<>();
                getShippingAndTaxPricing("");
            }
        });

        // A reorder from settings never carries over a promo from an earlier flow.
        if(fromSettingsReorder)
        {
            StaticValues.isPromoCodeApplied = false;
            StaticValues.promoCodeResponse = "";
            StaticValues.promoCodeDiscount = 0.0;
            StaticValues.promocodeApplied="";
        }
        // we need to check if this is a first time user of a reordering user based on that we can show or hide the promo code
        if(StaticValues.isOrderedItems && !fromSettingsReorder)
        {
            promoApplyContainer.setVisibility(View.GONE);
        }
        else
        {
            promoApplyContainer.setVisibility(View.VISIBLE);
        }
        // Restores the promo display when a promo was applied on an earlier visit and its code is
        // not empty.
        if(StaticValues.isPromoCodeApplied) {
            if (StaticValues.promocodeApplied != null && !StaticValues.promocodeApplied.isEmpty() && (StaticValues.promocodeApplied.length() > 0)) {
                promoApplyContainer.setVisibility(View.GONE);
                promoSuccessContainer.setVisibility(View.VISIBLE);
                setPriceStrike(StaticValues.isPromoCodeApplied, StaticValues.promoCodeResponse, StaticValues.promoCodeDiscount);
            }
        }

        // First-time users get an attribution event and an immediate product setup; ordering users
        // first load the current order, and onGetAddressSuccess then calls setupProducts.
        if(!StaticValues.isOrderedItems)
        {
            Adjust.trackEvent(new AdjustEvent("uvfv65"));
            setupProducts();
        }
        else
        {
            getCurrentOrderAdressDetails();
        }
    }

    /**
     * Routes checkout by flow. Settings reorder: a saved card goes to review, otherwise a pending
     * card request or an existing purchase shows the add-payment dialog, otherwise the session
     * counts as expired. Ordering user with a routine: review unless payment is needed. Ordering
     * user without a routine: review. First order: shipping.
     */
    private void moveToNextScreen() {
        Bundle bundle = new Bundle();
        AppsFlyerLib.getInstance().logEvent(activityContext, "af_initiated_checkout",null);
        Adjust.trackEvent(new AdjustEvent("ui8hhj"));
        if (fromSettingsReorder) {
            if (StaticValues.purchase != null && StaticValues.purchase.getCreditCardDetails() != null) {
                bundle.putInt("backScreen", ScreenCodes.orderSummary);
                bundle.putBoolean("isFromSettingsReorder", true);
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.REVIEW_ORDER, bundle, false);
            } else if (StaticValues.collectCreditCardDetails || StaticValues.purchase !=null) {
                bundle.putInt("backScreen", ScreenCodes.orderSummary);
                // Uses StaticValues.total and availableCredit from the last pricing response; %s
                // on a double prints, for example, 12.5 as "12.5".
                String orderMessage = String.format("Hey! Your order total is $%s and your available gift amount is $%s. In order to place order please add the payment details.", StaticValues.total, availableCredit);
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);

                Typeface myTypeface = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
                CustomTFSpan tfSpan = new CustomTFSpan(myTypeface);
                SpannableString span = new SpannableString(activityContext.getResources().getString(R.string.app_name));
                span.setSpan(tfSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.setTitle(span).setMessage(orderMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK goes to the payment methods screen with backScreen set;
                                // Cancel only closes the dialog.
                                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PAYMENT_METHODS, bundle, false);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            } else {

                Toast.makeText(activityContext, "Session expired please try again", Toast.LENGTH_SHORT).show();
                homeFragmentsListener.moveToSplashScreen();
            }
        }
        else if(StaticValues.isOrderedItems && analysisResult.isDisplayRoutine()){
            // Review is allowed only when the server did not ask for card details and there is
            // either no purchase or one that already has a card; for example,
            // collectCreditCardDetails false with purchase null goes to review.
            if(!StaticValues.collectCreditCardDetails && (StaticValues.purchase == null || StaticValues.purchase.getCreditCardDetails()!=null)) {
                bundle.putInt("backScreen", ScreenCodes.orderSummary);
                bundle.putBoolean("isFromSettingsReorder", false);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER,bundle,false,false);
            }
            else {

                bundle.putInt("backScreen", ScreenCodes.orderSummary);

                String orderMessage = String.format("Hey! Your order total is %s$ and your available gift amount is %s$. In order to place order please add the payment details.", StaticValues.total, availableCredit);
                AlertDialog.Builder builder = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);

                Typeface myTypeface = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
                CustomTFSpan tfSpan = new CustomTFSpan(myTypeface);
                SpannableString span = new SpannableString(activityContext.getResources().getString(R.string.app_name));
                span.setSpan(tfSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                builder.setTitle(span).setMessage(orderMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PAYMENT_METHODS, bundle, false);
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
        }
        else if(StaticValues.isOrderedItems)
        {
            bundle.putInt("backScreen", ScreenCodes.orderSummary);
            bundle.putBoolean("isFromSettingsReorder", false);
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER,bundle,false,false);
        }
        else {
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SHIPPING_FRAGMENT, bundle, false, false);
        }

    }


    /**
     * Returns an instance with no arguments, so fromSettingsReorder stays false and callingScreen
     * stays -1 unless the caller sets arguments.
     */
    public static OrderSummaryFragment newInstance() {
        return new OrderSummaryFragment();
    }

    /**
     * {@inheritDoc}
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        // The listener is set only when the host activity implements HomeFragmentsListener;
        // otherwise it stays null.
        super.onAttach(context);
        if (getActivity() instanceof HomeFragmentsListener)
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
    }

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys read as false and 0.
        if (getArguments() != null) {
            fromSettingsReorder = getArguments().getBoolean("isFromSettingsReorder");
            callingScreen = getArguments().getInt("callingScreen");
        }
    }

    /**
     * {@inheritDoc}
     * This create view will calls b/w onCreate() and onActivityCreated().
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because init and setupProducts look up their views through it.
        return rootView = (ViewGroup) inflater.inflate(R.layout.order_summary, container, false);

    }

    /**
     * {@inheritDoc}
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs here because it needs both the inflated view and the activity.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference once the fragment is detached.
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }

    }


    /**
     * Initiate the Product Panel to to enter Data on creation.
     */
    private void setupProducts() {
        // Each of the three lists gets its own vertical LinearLayoutManager.
        morningProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_recycler_view);
        morningLinearLayoutManager = new LinearLayoutManager(activityContext);
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);

        upsellProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.upsell_recycler_view);
        LinearLayoutManager upsellLinearLayoutManager = new LinearLayoutManager(activityContext);
        upsellLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        upsellProductRecyclerView.setLayoutManager(upsellLinearLayoutManager);
        upsellProductContainerLL = (LinearLayout) rootView.findViewById(R.id.upsell_product_container);

        // Rebuilt here, and getShippingAndTaxPricing rebuilds it before every call.
        productIds = new ArrayList<>();

        boolean refreshApi = false;
        // Reorder mode reuses reorderProducts and collects their ids; otherwise both the products
        // and their ids come from the PaymentFragment helpers applied to the analysis result.
        if(fromSettingsReorder){
            morningProducts = ReorderSingleFragment.reorderProducts;
            for (Product product : morningProducts) {
                productIds.add(product.getProduct_id());
            }
        }
        else {
            morningProducts = PaymentFragment.getUniqueProducts(analysisResult, true, false);
            productIds = PaymentFragment.getUniqueProductsIds(analysisResult, false, true);
        }

        addedUpsellProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.added_upsell_recycler_view);
        LinearLayoutManager addedupsellLinearLayoutManager = new LinearLayoutManager(activityContext);
        addedupsellLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        addedUpsellProductRecyclerView.setLayoutManager(addedupsellLinearLayoutManager);

        // Ids picked on the add-on screen are matched against the analysis upsells by product or
        // subscription id, and each match is added once.
        if(AddOnFragment.addedProduct !=null && AddOnFragment.addedProduct.size() >0){
            addedUpsellProductRecyclerView.setVisibility(View.VISIBLE);
            for(String productId: AddOnFragment.addedProduct){
                for(Product product: analysisResult.getUpsellProducts()){
                    if(product.getProduct_id().equalsIgnoreCase(productId) || (product.getMonthlySubscription() !=null && product.getMonthlySubscription().getProduct_id().equalsIgnoreCase(productId))){
                        if(!addedProducts.contains(product)){
                            addedProducts.add(product);
                        }
                    }
                }
            }

        }
        else {
            addedUpsellProductRecyclerView.setVisibility(View.GONE);
        }

        productsAddedAdapter = new ProductAdapter(addedProducts, activityContext, true, upsellProductInterface);
        addedUpsellProductRecyclerView.setAdapter(productsAddedAdapter);


        // When something is added, every upsell not in addedProducts is appended to the offer
        // list, skipping duplicates, without clearing what is already there.
        if (addedProducts.size() > 0) {
            addedUpsellProductRecyclerView.setVisibility(View.VISIBLE);
            for (Product product : analysisResult.getUpsellProducts()) {
                if (!addedProducts.contains(product)) {
                    if(!upsellProductsNotAdded.contains(product)) {
                        upsellProductsNotAdded.add(product);
                    }
                }
            }
        }else {
            addedUpsellProductRecyclerView.setVisibility(View.GONE);
            if(fromSettingsReorder){
                //when we are from the reorder add place we want to have empty upsell products list
                upsellProductsNotAdded = new ArrayList<>();
            }
            else {
                //copy into a new list so that it does not share its contents with the analysis result
                upsellProductsNotAdded = (ArrayList<Product>) ((ArrayList<Product>) analysisResult.getUpsellProducts()).clone();
            }
        }


        upsellProductAdapter = new UpsellProductAdapter(upsellProductsNotAdded, activityContext, upsellProductInterface);
        upsellProductRecyclerView.setAdapter(upsellProductAdapter);

        // The upsell section is hidden when nothing is left to offer.
        if (upsellProductsNotAdded.size() > 0) {
            upsellProductContainerLL.setVisibility(View.VISIBLE);
        } else {
            upsellProductContainerLL.setVisibility(View.GONE);
        }

        // When the analysis has upsells and isProductsChanged is set, the flag is cleared and a
        // refresh is requested.
        if (StaticValues.analysisResult.getUpsellProducts() != null && StaticValues.analysisResult.getUpsellProducts().size() > 0) {
            if(isProductsChanged) {
                if(isProductsChanged){
                    isProductsChanged = false;
                }
                refreshApi = true;
            }
        }

            // If the product ids changes, then need to call the service if not already called.
           if(productIdsForServiceRetrieven == null || !productIdsForServiceRetrieven.equals(productIds)) {
               // List.equals compares order as well, so ["a","b"] against ["b","a"] also triggers
               // a call.
               refreshApi = true;
           }

        // A promo carried over from earlier must be re-priced so the server recomputes its
        // discount.
        if (StaticValues.promocodeApplied != null && StaticValues.promocodeApplied.length() > 0) {
               refreshApi = true;
            }

        purchaseDraft.setProductIdsList(productIds);
            morningAdapter = new ProductAdapter(morningProducts, activityContext, false, upsellProductInterface, true);
            morningProductRecyclerView.setAdapter(morningAdapter);
        if (StaticValues.analysisResult != null) {
            purchaseDraft.setImageID(StaticValues.analysisResult.getImageId());
        }
        // A refresh restores the carried-over code into the field and prices with it; otherwise
        // setUpPrice draws the totals cached in StaticValues.
        if (refreshApi) {
            promoCode = StaticValues.promocodeApplied;
            if (promoCode != null && promoCode.length() > 0) {
                promoEditText.setText(promoCode);
            }
            getShippingAndTaxPricing(promoCode);
        } else {
            setUpPrice();
        }


    }


    /**
     * performing service call for getting tax and shipping prices
     * according to products
     */
    private void getShippingAndTaxPricing(final String promoCode) {
        // Sends one request to the pricing service built from the current product ids and promo
        // code; the response is handled asynchronously in the callback below.
        purchaseDraft.setEmail(StaticValues.emailId);
        // need to create array of products ids here..
        productIds = new ArrayList<>();
        // Reorder mode prices reorderProducts plus the add-on ids not already listed; otherwise
        // the ids come only from getUniqueProductsIds.
        if(fromSettingsReorder){
            morningProducts = ReorderSingleFragment.reorderProducts;
            for (Product product : morningProducts) {
                productIds.add(product.getProduct_id());
            }
            //decision making if we wanted to include this product to price
            if(AddOnFragment.addedProduct !=null && AddOnFragment.addedProduct.size() >0){
                for(String productId: AddOnFragment.addedProduct){
                    if(!productIds.contains(productId)){
                        productIds.add(productId);
                    }
                }
            }
        }
        else {
            productIds = PaymentFragment.getUniqueProductsIds(analysisResult, false, true);
        }
        purchaseDraft.setProductIdsList(productIds);
        if (StaticValues.purchase != null)
            purchaseDraft.setShippingAddress(StaticValues.purchase.getShippingAddress());
        // create promo code when is promcode available
        if (promoCode == null || promoCode.equalsIgnoreCase("") || promoCode.length() == 0) {
            purchaseDraft.setPromoCode(null);
        } else {
            purchaseDraft.setPromoCode(promoCode);
        }

        // Example: an ordering user outside settings with isDisplayRoutine false is priced as
        // non-recurring; a settings reorder by an ordering user is always recurring.
        if(fromSettingsReorder && StaticValues.isOrderedItems) {
            purchaseDraft.setRecurringOrder(true);
        }
        else {
            purchaseDraft.setRecurringOrder(StaticValues.isOrderedItems && StaticValues.analysisResult.isDisplayRoutine());
        }

        // The dialog opens before the request and each callback path dismisses it.
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021,activityContext);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {

                progressDialog.dismiss();
                // Status 200 goes to onTaxServiceSuccess and 401 to the unauthorized handler.
                // Other codes read Message and RetryService from the body, keeping "" and true if
                // parsing fails. A failed request without a body gets the internet message.
                if (response.status && response.response != null) {//success with response
                    if (response.getStatusCode() == 200) {
                        onTaxServiceSuccess(response.response);

                    } else if (response.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        String message = "";
                        boolean retry = true;
                        try {
                            JSONObject responseObjJsonObject = new JSONObject(response.response);
                            message = responseObjJsonObject.getString("Message");
                            retry = responseObjJsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        onFail(message, retry);
                    }

                } else {//failure
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true);

                }
            }
        }).getServiceTax(purchaseDraft, ServiceManager.GET_SERVICE_TAX);
        // Each id is prefixed with ", ", so ["a","b"] logs ", a, b".
        StringBuilder idSequence = new StringBuilder();
        if(purchaseDraft.getProductIdsList()!=null) {
            for (String id : purchaseDraft.getProductIdsList()) {
                idSequence.append(", ");
                idSequence.append(id);
            }
            Log.d("TEST","product ids sent: "+idSequence);
        }

    }

    /**
     * On tax service fail
     *
     * @param reason reason for failure
     */
    private void onFail(String reason, boolean retry) {
        // Re-enables the apply button and shows the reason; blank text or the literal "null" is
        // replaced by the generic retry text. OK does nothing, and Retry calls the pricing service
        // again with the current promoCode field.
        applyBtn.setEnabled(true);
        if (reason.equalsIgnoreCase("") || reason.equalsIgnoreCase("null") || reason.isEmpty()) {
            reason = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener actionNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        DialogInterface.OnClickListener actionYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getShippingAndTaxPricing(promoCode);
            }
        };

        DialogUtils.showAlert(activityContext, reason, activityContext.getResources().getString(R.string.ok), actionNo, activityContext.getResources().getString(R.string.retry), actionYes);

    }

    /**
     * On price service call success
     *
     * @param response response object for service
     */
    private void onTaxServiceSuccess(String response) {
    // Cleared before parsing, so even a response that fails to parse stops the next setupProducts
    // from forcing a refresh for this reason.
    isProductsChanged = false;
        if (response == null) {
            onFail(activityContext.getResources().getString(R.string.something_went_wrong), true);
            return;
        }


        try {
            // Each get call throws JSONException when its key is missing; values assigned before
            // the failing key, such as collectCreditCardDetails, stay set, and nothing after it
            // runs.
            JSONObject jsonObject = new JSONObject(response);
            String promoMessage = jsonObject.getString("message");
            boolean isPromoApplied = jsonObject.getBoolean("promoCodeApplied");
            double promoCodeDiscount = jsonObject.getDouble("promocodeDiscount");
            double initialDiscount = jsonObject.getDouble("initialDiscount");
            StaticValues.collectCreditCardDetails = jsonObject.getBoolean("collectCreditCardDetails");
            double shippingPrice = jsonObject.getDouble("shippingPrice");
            availableCredit = jsonObject.getDouble("availableCredit");
            double subTotal = jsonObject.getDouble("subTotal");
            double taxPercentage = jsonObject.getDouble("taxPercentage");
            double total = jsonObject.getDouble("total");
            // A null giftProducts value means no gifts; otherwise Gson turns the array into a list
            // of id strings.
            if(jsonObject.isNull("giftProducts"))
            {
                StaticValues.giftProductIds = new ArrayList<>();
            }
            else
            {
                JSONArray productsArray = jsonObject.getJSONArray("giftProducts");
                Type productListType = new TypeToken<ArrayList<String>>() {
                }.getType();
                StaticValues.giftProductIds = new Gson().fromJson(productsArray.toString(), productListType);
            }
            double totalTax = jsonObject.getDouble("totalTax");
            //gift products found in the upsell list and in the added products list
            List<Product> upsellProducts = new ArrayList<>();
            List<Product> addedProducts1 = new ArrayList<>();

            // For each gift id, matching products are found in both the added and the offer lists,
            // and their ids are recorded in the temp lists so the clear-promo handler can undo the
            // move.
            for(String giftProductId: StaticValues.giftProductIds){

                //if a free product arrives from addedProduct list
                for(Product product: addedProducts){
                    MonthlySubscription monthlySubscription = product.getMonthlySubscription();
                    if(product.getProduct_id().equalsIgnoreCase(giftProductId) || (monthlySubscription !=null && monthlySubscription.getProduct_id().equalsIgnoreCase(giftProductId))){
                        if(!addedProducts1.contains(product)){
                            addedProducts1.add(product);
                        }
                        if(!removedAddedTemp.contains(giftProductId)){
                            removedAddedTemp.add(giftProductId);
                        }
                    }
                }

                //if free products arrives from upSellProductsNot Added list
                for(Product product: upsellProductsNotAdded){
                    MonthlySubscription monthlySubscription = product.getMonthlySubscription();
                    if(product.getProduct_id().equalsIgnoreCase(giftProductId) || (monthlySubscription !=null && monthlySubscription.getProduct_id().equalsIgnoreCase(giftProductId))){
                        if(!upsellProducts.contains(product)){
                            upsellProducts.add(product);
                        }
                        if(!removedUpsellTemp.contains(giftProductId)){
                            removedUpsellTemp.add(giftProductId);
                        }
                    }
                }
            }

            // Gift products leave their source lists and join the routine list, and all three
            // adapters are refreshed.
            if (StaticValues.giftProductIds.size() > 0) {
                if(upsellProducts.size() > 0){
                    upsellProductsNotAdded.removeAll(upsellProducts);
                    morningProducts.addAll(upsellProducts);
                }
                //we ned to add the products in added products list to morning products and remove it from addedProductslist
                if(addedProducts1.size() > 0){
                    addedProducts.removeAll(addedProducts1);
                    morningProducts.addAll(addedProducts1);
                }
                productsAddedAdapter.updateProducts(addedProducts);
                upsellProductAdapter.updateProducts(upsellProductsNotAdded);
                morningAdapter.updateProducts(morningProducts);
            }
            // Stored globally so setUpPrice, setPriceStrike and later checkout screens read the
            // same totals.
            StaticValues.isFreeShipping = jsonObject.getBoolean("freeShipping");
            StaticValues.shippingText = jsonObject.getString("shippingMethodDisplayText");
            StaticValues.shippingPrice = shippingPrice;
            StaticValues.subTotal = subTotal;
            StaticValues.taxPercentage = taxPercentage;
            StaticValues.total = total;
            StaticValues.totalTax = totalTax;
            StaticValues.promoCodeDiscount = promoCodeDiscount;
            StaticValues.promoCodeResponse = promoMessage;
            StaticValues.initialDiscount = initialDiscount;

            // An applied promo with a positive discount and a non-empty code is recorded and shown
            // struck through; in any other applied case the plain prices are drawn.
            if (isPromoApplied) {
                if(promoCodeDiscount > 0)
                {
                    if (promoCode != null && !promoCode.isEmpty() && promoCode.length() > 0) {
                        StaticValues.isPromoCodeApplied = isPromoApplied;
                        StaticValues.promocodeApplied = promoCode;
                        promoApplyContainer.setVisibility(View.GONE);
                        promoSuccessContainer.setVisibility(View.VISIBLE);
                        setPriceStrike(isPromoApplied, promoMessage, promoCodeDiscount);
                    } else {
                        setUpPrice();
                    }

                }
                else
                {
                    setUpPrice();
                }

            } else {
                // With no promo applied, a blank or "null" message draws plain prices; otherwise
                // the message is shown and the promo discount, or else the initial discount,
                // decides the strike. Example: discounts of 0 and 5 give setPriceStrike(false,
                // message, 5), which strikes because 5 > 0.
                StaticValues.promocodeApplied = "";
                if (promoMessage == null || promoMessage.equalsIgnoreCase("null") || promoMessage.isEmpty() || promoMessage.length() <= 0) {
                    setUpPrice();
                } else {
                    promoApplyContainer.setVisibility(View.GONE);
                    promoSuccessContainer.setVisibility(View.VISIBLE);

                    if (promoCodeDiscount > 0.0) {
                        setPriceStrike(isPromoApplied, promoMessage, promoCodeDiscount);
                    }
                    else
                    {
                        setPriceStrike(isPromoApplied, promoMessage, initialDiscount);
                    }
                }
            }

            // Recorded so the next setupProducts can skip the call when the ids are unchanged.
            productIdsForServiceRetrieven = new ArrayList<>();
            productIdsForServiceRetrieven.addAll(productIds);

            // This local list shadows the field; the field keeps the ids that were sent.
            List<String> productIds = new ArrayList<>();
            List<String> productNames = new ArrayList<>();
            for (Product product : morningProducts) {
                productIds.add(product.getProduct_id());
                productNames.add(product.getProduct_name());
            }
            FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.ADD_PRODUCTS);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Performing striking action for prices
     * @param promoCode whether the promo code was applied
     * @param promoCodeResponse Promocode reponse
     * @param promoCodeDiscount Final discount
     */
    private void setPriceStrike(boolean promoCode, String promoCodeResponse, double promoCodeDiscount) {
        // Shows a strike-through price when a promo was applied or the discount is positive.
        // Example: subTotal 50 and total 40 show "$50.0" struck and "$40.0" beside it, because
        // plain string concatenation of a double keeps one decimal place. When subTotal is not
        // above total, the total is shown unstruck and the item price is struck instead.
        if (promoCode || promoCodeDiscount > 0) {
            discountedPriceTextView.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, 0));
            totalDiscountedPriceTV.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, 0));
            if(StaticValues.subTotal >StaticValues.total)
            {
                totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                totalPriceTV.setText("$" + StaticValues.subTotal);
                totalDiscountedPriceTV.setText("$" + StaticValues.total);
                totalDiscountedPriceTV.setVisibility(View.VISIBLE);

                priceTextView.setText("$" +ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, 0));


            }
            else {
                totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                totalPriceTV.setText("$" +StaticValues.total);
                totalDiscountedPriceTV.setVisibility(View.GONE);

                priceTextView.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, 0));
                priceTextView.setPaintFlags(priceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                discountedPriceTextView.setVisibility(View.GONE);

            }

            // The applied flag picks the message background and whether the success icon or the
            // error marker is shown.
            if (promoCode) {
                promoMessageContainer.setBackground(activityContext.getResources().getDrawable(R.drawable.custom_promocode_edit_bg));
                promoSuccessText.setText(promoCodeResponse);
                successImage.setVisibility(View.VISIBLE);
                errorPromoImageTxt.setVisibility(View.GONE);
            } else {
                promoSuccessText.setText(promoCodeResponse);
                successImage.setVisibility(View.GONE);
                errorPromoImageTxt.setVisibility(View.VISIBLE);
                promoMessageContainer.setBackground(activityContext.getResources().getDrawable(R.drawable.custom_promocode_edit_bg_default));
            }
        } else {
            // With no discount, every strike is removed and the discounted labels are hidden.
            discountedPriceTextView.setText("$0.0");
            discountedPriceTextView.setVisibility(View.GONE);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            totalDiscountedPriceTV.setText("$0.0");
            totalDiscountedPriceTV.setVisibility(View.GONE);
            totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            promoSuccessText.setText(promoCodeResponse);
            successImage.setVisibility(View.GONE);
            errorPromoImageTxt.setVisibility(View.VISIBLE);
            promoMessageContainer.setBackground(activityContext.getResources().getDrawable(R.drawable.custom_promocode_edit_bg_default));
        }
    }

    /**
     * This method performing for setting up prices
     */
    private void setUpPrice() {
        // Double.parseDouble throws on a null or non-numeric price, so every routine product needs
        // a numeric subscription price here.
        Double total = 0.0;
        for (Product obj : morningProducts) {
            total = total + Double.parseDouble(obj.getSubscription_product_price());
        }

        priceTextView.setText("$" +ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, 0));
        // Adding the promo discount back rebuilds the pre-discount total; for example, total 40
        // with discount 10 shows 50 struck and 40 beside it.
        String totalString = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total + StaticValues.promoCodeDiscount, 0);
        totalPriceTV.setText("$" + totalString);

        if (StaticValues.promoCodeDiscount > 0) {

            totalString = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal - StaticValues.promoCodeDiscount, 0);
            discountedPriceTextView.setText("$" + totalString);
            discountedPriceTextView.setVisibility(View.GONE);

            totalString = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, 0);
            totalDiscountedPriceTV.setText("$" + totalString);
            totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            totalDiscountedPriceTV.setVisibility(View.VISIBLE);
        }
        else if(StaticValues.initialDiscount > 0){
            // Same display using the initial discount: total 40 with initialDiscount 5 shows 45
            // struck and 40.
            totalPriceTV.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total + StaticValues.initialDiscount, 0));

            totalString = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal - StaticValues.initialDiscount, 0);
            discountedPriceTextView.setText("$" + totalString);
            discountedPriceTextView.setVisibility(View.GONE);

            totalString = ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, 0);
            totalDiscountedPriceTV.setText("$" + totalString);
            totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            totalDiscountedPriceTV.setVisibility(View.VISIBLE);
        }
        else {
            // With neither discount, only the undiscounted labels stay visible and no strike is
            // drawn.
            discountedPriceTextView.setText("$0.0");
            discountedPriceTextView.setVisibility(View.GONE);
            priceTextView.setPaintFlags(priceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            totalDiscountedPriceTV.setText("$0.0");
            totalDiscountedPriceTV.setVisibility(View.GONE);
            totalPriceTV.setPaintFlags(totalPriceTV.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    /**
     * Fetches the current order and stores its shipping, billing and credit card details,
     * then sets up the products.
     */
    private void getCurrentOrderAdressDetails()
    {
        // The current order is requested by the stored email; callback handling matches
        // getShippingAndTaxPricing, except that success goes to onGetAddressSuccess.
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021,activityContext);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {

                progressDialog.dismiss();

                if (response.status && response.response != null) {//success with response
                    if (response.getStatusCode() == 200) {
                        onGetAddressSuccess(response.response);
                    } else if (response.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        String message = "";
                        boolean retry = true;
                        try {
                            JSONObject responseObjJsonObject = new JSONObject(response.response);
                            message = responseObjJsonObject.getString("Message");
                            retry = responseObjJsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        onAddressGetFail(message, retry);
                    }

                } else {//failure
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onAddressGetFail(message, true);
                }
            }
        }).getCurrentOrderDetails(StaticValues.emailId, ServiceManager.GET_CURRENT_ORDER);
    }

    /**
     * Gson yields null for empty input, so the order is checked first. Shipping, billing and card
     * details are copied into StaticValues.purchase, which is created if missing, only when a
     * shipping address exists. setupProducts runs either way.
     */
    private void onGetAddressSuccess(String responseObj) {

        Type dataParseType = new TypeToken<Order>() {
        }.getType();
        Order order = new Gson().fromJson(responseObj, dataParseType);

        if (order != null && order.getShippingAddress() != null)
        {
            if(StaticValues.purchase == null)
            {
                StaticValues.purchase = new Purchase();
            }
            StaticValues.purchase.setShippingAddress(order.getShippingAddress());
            StaticValues.purchase.setBillingSameAsShipping(order.isBillingSameAsShipping());
            StaticValues.purchase.setBillingAddress(order.getBillingAddress());
            StaticValues.purchase.setCreditCardDetails(order.getCreditCardDetails());

        }
        setupProducts();

    }

    private void onAddressGetFail(String reason, boolean retry) {
        // Replaces blank or "null" text with the generic message and offers a single retry action
        // that repeats the order request.
        if (reason.equalsIgnoreCase("") || reason.equalsIgnoreCase("null") || reason.isEmpty()) {
            reason = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener actionYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCurrentOrderAdressDetails();
            }
        };

        DialogUtils.showAlert(activityContext, reason, activityContext.getResources().getString(R.string.retry), actionYes);

    }

    private void updateView() {
                // Toggles section visibility, pushes both lists to their adapters, and re-prices
                // with the globally applied promo so it survives product changes; the routine
                // adapter is refreshed by onTaxServiceSuccess when gifts move.
                if (addedProducts.size() > 0) {
                    addedUpsellProductRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    addedUpsellProductRecyclerView.setVisibility(View.GONE);
                }
                productsAddedAdapter.updateProducts(addedProducts);

                if (upsellProductsNotAdded.size() > 0) {
                    upsellProductContainerLL.setVisibility(View.VISIBLE);
                } else {
                    upsellProductContainerLL.setVisibility(View.GONE);
                }
                upsellProductAdapter.updateProducts(upsellProductsNotAdded);
            getShippingAndTaxPricing(StaticValues.promocodeApplied);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests a collection; the runtime may ignore it.
        System.gc();
        Runtime.getRuntime().gc();
    }
}

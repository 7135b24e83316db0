/*
 * Shows the last screen before an order is sent: the product list, a price breakdown, the shipping
 * and billing addresses, the masked card number and a tappable privacy and terms text. Tapping the
 * place-order button sends one of three server requests. Nearly every value it shows or sends
 * comes from static fields of StaticValues, from PaymentFragment helpers, or from the static lists
 * of ReorderSingleFragment, OrderSummaryFragment and AddOnFragment, and the success paths write
 * back into those same fields. Lifecycle order matters: onAttach stores the host listener,
 * onCreate reads the arguments, onCreateView inflates rootView, and onActivityCreated calls init,
 * which needs all three. Each request shows the shared progress dialog and dismisses it in its
 * callback, then either navigates through HomeFragmentsListener or shows an alert that re-enables
 * the button.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CardDetails;
import Models.CountryData;
import Models.CurrentRoutine;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;
import Models.StateData;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.CreditCardUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.CountryStateUtils;
import com.solronix.acneintelligence.AppUtils.MonthYearPickerDialog;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four card-validity flags are fields of the fragment, not of one dialog. Opening a card or
 * CVV dialog a second time therefore starts from whatever the last dialog left, unless its cancel
 * button reset them.
 */
public class ReviewOrderFragment extends Fragment{

    /**
     * Set only in onCreateView. Every findViewById in this class searches this view, so no setup
     * method may run before onCreateView has returned.
     */
    ViewGroup rootView;
    /**
     * Taken from getActivity() in init and used for resources, dialogs and service callbacks.
     * Until init runs it is null.
     */
    Context context;

    /**
     * Built in init with setCancelable(false), so the user cannot close it by tapping outside or
     * pressing back. Each server call shows it before sending and dismisses it first thing in the
     * callback.
     */
    private ProgressDialog progressDialog;

    /**
     * Working copy made with clone() in init. Product lookups, the arrival date and the image id
     * are read from it rather than from StaticValues directly.
     */
    private AnalysisResult analysisResult;
    /**
     * Ids sent with the purchase or the reorder. setupProducts replaces the whole list, so the
     * empty list built in the constructor is only a placeholder until init runs.
     */
    private List<String> productIds;
    private TextView shippingAddress,billingAddress,paymentModeText,paymentMethodText,titleText,subTitleText;
    private TextView privacyTermsText;
    private ImageView backIcon;
    /**
     * Set by validateCreditCardNumber, by the card-number focus listener and by its text watcher.
     * It is one of the four flags that isAllCardDetailsAreValid needs.
     */
    private boolean isCreditCardValid;
    private boolean isCardHolderNameValid;
    /**
     * Set from the month-year picker result and by validateCreditCardDate.
     */
    boolean isCardDateValid = false;
    /**
     * Read from the "isFromSettingsReorder" argument. It chooses where the products come from,
     * which request the place-order button sends and where the back button leads.
     */
    boolean fromSettingsReorder = false;

    /**
     * Copy of StaticValues.countryDataList used to turn country and state codes into names.
     * setupAddress must not run before it is filled, either from the cache in init or after
     * getCountriesData succeeds.
     */
    private ArrayList<CountryData> countryDataList;
    /**
     * Filled by setStatesList from the bundled state.json asset.
     */
    private List<StateData> statesList;
    /**
     * The only flag that updateSignInButtonState looks at, so it alone decides how the submit
     * buttons look in both dialogs.
     */
    private boolean isCvvValid;
    /**
     * Holds the same object as StaticValues.purchase when that is non-null, because init assigns
     * the reference. Setting the promo code, ids, email or image id here therefore changes the
     * shared purchase too.
     */
    private Purchase purchase;
    private View adressBorderView;
    private LinearLayout addressContainer;

    /**
     * Products shown in the list. onTaxServiceSuccess also walks this list to build the analytics
     * item ids and count.
     */
    private List<Product> morningProducts;
    private RecyclerView morningProductRecyclerView;
    private LinearLayoutManager morningLinearLayoutManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Button placeOrderBtn;

    /**
     * Non-null only between onAttach and onDetach, and only when the host activity implements
     * HomeFragmentsListener. Every navigation goes through it.
     */
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Defaults to the payment screen. onCreate overwrites it with the "backScreen" argument, and
     * onBackClicked maps it to the screen the back icon opens.
     */
    int backScreen = ScreenCodes.payment;

    /**
     * Starts all four validity flags at false, so no dialog treats a field as valid before it has
     * been checked.
     */
    public ReviewOrderFragment() {
        productIds = new ArrayList<>();
        isCreditCardValid = false;
        isCardHolderNameValid = false;
        isCardDateValid = false;
        isCvvValid = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.review_order,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before init so that the purchase event in onTaxServiceSuccess has an instance to
        // log to.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Runs here rather than in onCreateView, because init needs both the inflated rootView and
        // an attached activity for its context.
        init();
    }

    /**
     * Sets no arguments, so backScreen stays at the payment screen and fromSettingsReorder stays
     * false unless the caller sets arguments before onCreate reads them.
     */
    public static ReviewOrderFragment newInstance() {
        ReviewOrderFragment reviewOrderFragment = new ReviewOrderFragment();
        return reviewOrderFragment;
    }

    /**
     * Needs both StaticValues.analysisResult and StaticValues.loginResponse. Without either one,
     * nothing is set up and the host is asked to show the splash screen. Otherwise it prepares the
     * dialog, listeners, products, prices and purchase fields, then the address section, either at
     * once or after the country list arrives.
     */
    private void init(){
        context = getActivity();
        if(StaticValues.analysisResult != null && StaticValues.loginResponse != null) {
            try {
                // If clone throws, the stack trace is printed and analysisResult keeps its
                // previous value.
                analysisResult = StaticValues.analysisResult.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            // Initialise progress dialog
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            // The dialog title is the app name, drawn in Roboto Medium and indigo blue through two
            // spans that each cover the whole string.
            Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan robotoSpan = new CustomTFSpan(typeFace);
            SpannableString title = new SpannableString(context.getResources().getString(R.string.app_name));
            title.setSpan(robotoSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            progressDialog.setTitle(title);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

            privacyTermsText = (TextView) rootView.findViewById(R.id.terms_and_conditions_text);

            backIcon = (ImageView)rootView.findViewById(R.id.back_icon_btn);
            // Back navigation depends on backScreen and fromSettingsReorder; see onBackClicked.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked();
                }
            });

            placeOrderBtn = (Button) rootView.findViewById(R.id.place_order_btn);
            titleText = (TextView) rootView.findViewById(R.id.toolbar_title);
            subTitleText = (TextView) rootView.findViewById(R.id.toolbar_sub_title);

            placeOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled at once so a second tap cannot send a second request while one is
                    // running. The failure dialogs and the cancel buttons of the card dialogs
                    // enable it again.
                    placeOrderBtn.setEnabled(false);
                    // Ordered and reorder mode sends placeReorder with an empty CVV. Ordered and
                    // not reorder mode sends updateProductDetails to save upsell changes. Not
                    // ordered sends placeSubscription to create the first order.
                    if (StaticValues.isOrderedItems){
                        if(fromSettingsReorder){
                            placeReorder("");
                        } else {
                            updateProductDetails();
                        }
                    } else{
                        placeSubscription();
                    }

                    // Both tracking events fire on every tap, right after the request has started,
                    // so they do not depend on whether the order succeeds. The price sent is
                    // StaticValues.total.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_price", StaticValues.total);
                    AppsFlyerLib.getInstance().logEvent(context, "Review_order", eventValue);

                    AdjustEvent adjustEvent = new AdjustEvent("ADJUST_EVENT_TOKEN");
                    Adjust.trackEvent(adjustEvent);
                }
            });

            // The title and button text are changed only in this case; the click listener above
            // still decides on its own what a tap does.
            if (StaticValues.isOrderedItems && !fromSettingsReorder) { // order already placed: show the next order details
                placeOrderBtn.setText(context.getResources().getString(R.string.return_to_home));
                titleText.setText(context.getResources().getString(R.string.your_next_order));
                String arrivalDate = analysisResult.getStartDate();
                // The subtitle shows "(will arrive <date>)" only when a start date exists;
                // otherwise it is hidden so no empty parentheses appear.
                if (arrivalDate != null && !arrivalDate.equalsIgnoreCase("") && arrivalDate.length() > 0) {
                    subTitleText.setText("(" + context.getResources().getString(R.string.will_arrive) + " " + arrivalDate + ")");
                    subTitleText.setVisibility(View.VISIBLE);

                } else {
                    subTitleText.setVisibility(View.GONE);
                }

            }

            purchase = StaticValues.purchase;
            // The promo code goes onto the purchase only when the applied flag is set and the code
            // text is non-empty.
            if (StaticValues.isPromoCodeApplied) {
                if (StaticValues.promocodeApplied != null && !StaticValues.promocodeApplied.equalsIgnoreCase("") && StaticValues.promocodeApplied.length() > 0) {
                    if (purchase != null) {
                        purchase.setPromoCode(StaticValues.promocodeApplied);
                    }
                }
            }
            // Must run before purchase.setProductIdsList, because setupProducts replaces
            // productIds with the ids of the products shown.
            setupProducts();

            // The new Purchase created here stays local to this fragment. placeSubscription sends
            // StaticValues.purchase, not this field.
            if (purchase == null) {
                purchase = new Purchase();
            }
            purchase.setProductIdsList(productIds);
            purchase.setEmail(StaticValues.emailId);
            purchase.setImageID(analysisResult.getImageId());

            createClickableSpan();

            // A non-empty cached country list is copied and used at once. Otherwise the list is
            // fetched, and setupAddress runs from onGetCountryDataSuccess after the fetch
            // succeeds.
            if (StaticValues.countryDataList != null && StaticValues.countryDataList.size() > 0) {
                countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
                setupAddress();
            } else {
                getCountriesData();
            }
        }
        else{
            homeFragmentsListener.moveToSplashScreen();
        }

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the listener null.
        if (getActivity() instanceof HomeFragmentsListener){
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle getters return 0 and false for missing keys. A bundle without "backScreen"
        // therefore sets backScreen to 0, not to ScreenCodes.payment.
        if (getArguments() != null){
            backScreen = getArguments().getInt("backScreen");
            fromSettingsReorder = getArguments().getBoolean("isFromSettingsReorder");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to the activity after detaching.
        // Callbacks that arrive later find it null.
        if (homeFragmentsListener != null){
            homeFragmentsListener = null;
        }
    }


    /**
     * Sets up a vertical list with nested scrolling turned off, so it scrolls together with the
     * enclosing page. It picks the products and their ids by mode, draws the prices, then attaches
     * the adapter.
     */
    private void setupProducts() {
        morningProductRecyclerView = (RecyclerView) rootView.findViewById(R.id.product_recycler_view);
        morningLinearLayoutManager = new LinearLayoutManager(context);
        morningProductRecyclerView.setNestedScrollingEnabled(false); // disable nested scrolling
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);

        morningProducts = new ArrayList<>();
        productIds = new ArrayList<>();
        if (fromSettingsReorder){
            // Uses the static reorder list itself, not a copy, and builds the ids from it in list
            // order.
            morningProducts = ReorderSingleFragment.reorderProducts;
            for (Product product : morningProducts){ // Add all morning product ids
                productIds.add(product.getProduct_id());
            }
        } else{
            // The product list and the id list come from the same helper with the same flags, so
            // what is displayed matches what is sent.
            morningProducts = PaymentFragment.getUniqueProducts(analysisResult, false, true);

            productIds = PaymentFragment.getUniqueProductsIds(analysisResult, false, true); // get unique product ids
        }
        // set up price
        setUpPrice();

        ProductAdapter morningAdapter = new ProductAdapter(morningProducts, context, false,null);
        morningProductRecyclerView.setAdapter(morningAdapter);


    }

    /**
     * Only formats and shows figures already computed in StaticValues (subTotal, shippingPrice,
     * totalTax, promoCodeDiscount, total). No arithmetic happens here. Every amount gets a "$"
     * prefix and two decimals, so a shipping price of 5.0 shows as "$5.00".
     */
    private void setUpPrice() {
        TextView kitPriceText = (TextView) rootView.findViewById(R.id.kit_price);
        TextView subtotalPriceText = (TextView) rootView.findViewById(R.id.subtotal_price);

        TextView shippingCostText = (TextView) rootView.findViewById(R.id.shipping_cost);
        TextView taxText = (TextView) rootView.findViewById(R.id.tax);
        RelativeLayout totalCostLayout = (RelativeLayout) rootView.findViewById(R.id.total_cost_rl);
        View totalBottomLine = (View) rootView.findViewById(R.id.total_bottom_line);
        TextView totalCostText = (TextView) rootView.findViewById(R.id.total_cost_txt);
        totalCostLayout.setVisibility(View.VISIBLE);
        totalBottomLine.setVisibility(View.VISIBLE);

        int decimalVal = String.valueOf((int) StaticValues.subTotal.doubleValue()).trim().length();

        String shippingPrice = "$" + getRoundedToDecimalAndFractionalNumber(StaticValues.shippingPrice, decimalVal);
        String totalPrice = "$" + getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, decimalVal);
        // The kit price always shows the undiscounted subtotal. When a discount applies, it is
        // struck through below instead of being replaced.
        kitPriceText.setText(totalPrice);
        if (StaticValues.promoCodeDiscount > 0){
            subtotalPriceText.setText("$" + getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, decimalVal));

        } else {
            subtotalPriceText.setText(totalPrice);
        }
        String taxPrice = "$" + getRoundedToDecimalAndFractionalNumber(StaticValues.totalTax, decimalVal);

        // Apply discount program
        RelativeLayout discountContainer = (RelativeLayout) rootView.findViewById(R.id.discount_container);
        TextView discountText =(TextView) rootView.findViewById(R.id.discount_txt);
        View priceLine = (View) rootView.findViewById(R.id.price_line);
        priceLine.setVisibility(View.VISIBLE);

        // With a promo applied, the discount row is shown even for a zero discount, but the kit
        // price is struck through only when the discount is positive. For example, subtotal 60,
        // discount 10 and total 50 show a struck-through "$60.00", a discount of "$10.00" and a
        // total of "$50.00".
        if (StaticValues.isPromoCodeApplied) { // Program Promo
            if (StaticValues.promocodeApplied != null && !StaticValues.promocodeApplied.equalsIgnoreCase("") && StaticValues.promocodeApplied.length() > 0){
                if (purchase != null){
                    purchase.setPromoCode(StaticValues.promocodeApplied);
                }
            }
            discountContainer.setVisibility(View.VISIBLE);
            discountText.setText("$" + getRoundedToDecimalAndFractionalNumber(StaticValues.promoCodeDiscount, decimalVal));
            if(StaticValues.promoCodeDiscount > 0){
                kitPriceText.setPaintFlags(kitPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            totalPrice = "$" + getRoundedToDecimalAndFractionalNumber(StaticValues.total, decimalVal);

        } else { // no discount
            // Without a promo, the discount row and its separator line are hidden, which undoes
            // the separator being made visible above.
            totalPrice = "$" + getRoundedToDecimalAndFractionalNumber(StaticValues.total, decimalVal);
            discountContainer.setVisibility(View.GONE);
            priceLine.setVisibility(View.GONE);
        }
        // Free shipping still shows the shipping price, struck through, so the user sees what was
        // waived.
        if(StaticValues.isFreeShipping){
            shippingCostText.setPaintFlags(shippingCostText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        shippingCostText.setText(shippingPrice);
        taxText.setText(taxPrice);
        totalCostText.setText(totalPrice);

        TextView orderTotal = (TextView)rootView.findViewById(R.id.order_total);
        // The order total at the bottom shows the same string as the total row.
        orderTotal.setText(totalPrice);

        TextView shippingPartner = (TextView)rootView.findViewById(R.id.delivery_partner);
        shippingPartner.setText(StaticValues.shippingText);
    }


    private void setupAddress() {

        shippingAddress = (TextView) rootView.findViewById(R.id.address);
        billingAddress = (TextView) rootView.findViewById(R.id.bill_addr);
        paymentModeText = (TextView)rootView.findViewById(R.id.payment_mode);
        paymentMethodText = (TextView)rootView.findViewById(R.id.payment_method);
        addressContainer = (LinearLayout) rootView.findViewById(R.id.address_container);
        adressBorderView = (View) rootView.findViewById(R.id.address_view);

        if (purchase!=null && purchase.getShippingAddress() != null) {
            Address shipAddress = purchase.getShippingAddress();
            String address="";
            if (shippingAddress != null){
                if (shipAddress.getFirstName() != null && shipAddress.getFirstName().length() > 0) {
                    if (shipAddress.getLastName() != null && shipAddress.getLastName().length() > 0) {
                        address += shipAddress.getFirstName() + " " + shipAddress.getLastName()+",\n";
                    } else {
                        address += shipAddress.getAddressLine1() + ",\n";
                    }
                }
                if (shipAddress.getAddressLine1() != null && shipAddress.getAddressLine1().length() > 0){
                    address += shipAddress.getAddressLine1() + ",\n";
                }
                if (shipAddress.getAddressLine2() != null && shipAddress.getAddressLine2().length() > 0){
                    address += shipAddress.getAddressLine2() + ",\n";
                }

                if (shipAddress.getCity() != null && shipAddress.getCity().length() > 0) {
                    address+= shipAddress.getCity()+",\n";
                }
                // The country goes before the state. The state lookup needs the country code too,
                // so a state without a country is left out.
                if (shipAddress.getCountry() != null && shipAddress.getCountry().length() > 0) {
                    address+= CountryStateUtils.getCountryNameFromCode(shipAddress.getCountry(), countryDataList)+",\n";
                }

                if (shipAddress.getState() != null && shipAddress.getState().length() > 0 &&
                        shipAddress.getCountry() != null && shipAddress.getCountry().length() > 0) {
                    address+= CountryStateUtils.getStateNameFromCode(shipAddress.getState(), shipAddress.getCountry(), countryDataList)+",\n";
                }

                if (shipAddress.getZipCode() != null && shipAddress.getZipCode().length() > 0) {
                    address = address + shipAddress.getZipCode() + ".";
                }

            }

            shippingAddress.setText(address);

            // When billing equals shipping, a fixed sentence replaces the second address block.
            if (purchase.isBillingSameAsShipping()) {
                billingAddress.setText(context.getResources().getString(R.string.is_same_as_shipping_adress));
            } else {
                Address billAddress = purchase.getBillingAddress();
                address = "";
                if (shippingAddress != null){
                    if (billAddress.getFirstName() != null && billAddress.getFirstName().length() > 0) {
                        if (billAddress.getLastName() != null && billAddress.getLastName().length() > 0) {
                            address += billAddress.getFirstName() + " " + billAddress.getLastName()+",\n";
                        } else {
                            address += billAddress.getAddressLine1() + ",\n";
                        }
                    }
                    if (billAddress.getAddressLine1() != null && billAddress.getAddressLine1().length() > 0){
                        address += billAddress.getAddressLine1() + ",\n";
                    }
                    if (billAddress.getAddressLine2() != null && billAddress.getAddressLine2().length() > 0){
                        address += billAddress.getAddressLine2() + ",\n";
                    }

                    if (billAddress.getCity() != null && billAddress.getCity().length() > 0) {
                        address+= billAddress.getCity()+",\n";
                    }
                    if (billAddress.getCountry() != null && billAddress.getCountry().length() > 0) {
                        address+= CountryStateUtils.getCountryNameFromCode(billAddress.getCountry(), countryDataList)+",\n";
                    }

                    if (billAddress.getState() != null && billAddress.getState().length() > 0 &&
                            billAddress.getCountry() != null && billAddress.getCountry().length() > 0) {
                        address+= CountryStateUtils.getStateNameFromCode(billAddress.getState(), billAddress.getCountry(), countryDataList)+",\n";
                    }
                    if (billAddress.getZipCode() != null && billAddress.getZipCode().length() > 0) {
                        address = address + billAddress.getZipCode() + ".";
                    }
                }
                billingAddress.setText(address);
            }

            // Shows only the last four characters after the "ending with" text. For example, a
            // stored number "123456789012" shows "9012". A missing number, or one of four
            // characters or fewer, shows the not-available text and hides both payment views.
            String number = "";
            if (purchase.getCreditCardDetails() != null){
                String lastFourCardNumber = purchase.getCreditCardDetails().getCardNumber();

                if (lastFourCardNumber != null && lastFourCardNumber.length() > 4){
                    number = context.getResources().getString(R.string.ending_with) + " " + lastFourCardNumber.substring(lastFourCardNumber.length()-4);
                    paymentMethodText.setVisibility(View.VISIBLE);
                    paymentModeText.setVisibility(View.VISIBLE);
                } else {
                    number = context.getResources().getString(R.string.card_details_not_available);
                    paymentMethodText.setVisibility(View.GONE);
                    paymentModeText.setVisibility(View.GONE);
                }
            } else {
                paymentMethodText.setVisibility(View.GONE);
                paymentModeText.setVisibility(View.GONE);
                number = context.getResources().getString(R.string.card_details_not_available);
            }
            paymentModeText.setText(number);


        } else {
            // No purchase, or no shipping address, hides the whole address and payment section.
            adressBorderView.setVisibility(View.GONE);
            addressContainer.setVisibility(View.GONE);
            shippingAddress.setVisibility(View.GONE);
            billingAddress.setVisibility(View.GONE);
            paymentModeText.setVisibility(View.GONE);

        }

    }


    /**
     * Reads the bundled state.json, takes the string under the "states" key and parses it with
     * Gson into the list of StateData. A JSON error only prints its stack trace.
     */
    private void setStatesList() {
        String jsonStr = Utils.loadJSONFromAsset("state.json", context); // load states data from JSON asset
        String statesJSONString="";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            statesJSONString = jsonObject.getString("states");
        } catch (JSONException e){
            e.printStackTrace();
        }

        Gson gson = new Gson();
        // TypeToken keeps the generic element type, which Gson needs to build StateData objects
        // instead of plain maps.
        Type listType = new TypeToken<ArrayList<StateData>>(){}.getType();
        statesList = gson.fromJson(statesJSONString, listType);
    }
    /**
     * Order summary returns to settings in reorder mode; otherwise it opens the order summary with
     * reorder mode off. Results and shipping address open their own screens, and any other code
     * opens the payment screen.
     */
    private void onBackClicked(){
        Bundle bundle = new Bundle();
        if (backScreen == ScreenCodes.orderSummary){
            if (fromSettingsReorder){
                homeFragmentsListener.onBackToSettings(false);
            } else {
                bundle.putBoolean("isFromSettingsReorder", false);
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle, true, false);
            }

        } else if(backScreen == ScreenCodes.results){
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.RESULTS, bundle, true, false);

        } else if (backScreen == ScreenCodes.shippingAddress){
            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SHIPPING_FRAGMENT, bundle, true, false);
        }
        else {

            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PAYMENT_FRAGMENT, bundle, true, false);
        }
    }

    /**
     * Shows the progress dialog, runs the session check, then requests the country list. In the
     * callback, a 200 reply parses the list. A 401 goes to the unauthorized handler. Any other
     * code with a body shows the server's "Message" and lets "RetryService" decide whether Retry
     * is offered. A failed call or a missing body shows the connection message with Retry.
     */
    private void getCountriesData(){

        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));

        UnAutherizedHandler.checkSession(1021, context);

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {

                progressDialog.dismiss();

                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        onGetCountryDataSuccess(response.response);
                    } else if (response.getStatusCode() == 401) { // Error un autherized
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        // If the body is not JSON or lacks either key, message stays empty and
                        // retry stays true, so the user still gets a generic error with Retry.
                        String message = "";
                        boolean retryService = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onGetCountryDataFail(message, retryService);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onGetCountryDataFail(message, true);
                }
            }
        });
        serviceManager.getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);
    }

    /**
     * Stores the parsed list in StaticValues, so init on later visits can skip the request. The
     * fragment then works on its own copy. Gson builds an ArrayList for a List type, which is what
     * the cast relies on.
     */
    private void onGetCountryDataSuccess(String response){
        Gson gson = new Gson();
        Type listType = new TypeToken<List<CountryData>>() {}.getType();
        StaticValues.countryDataList = gson.fromJson(response, listType);
        countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
        setupAddress();
    }

    /**
     * An empty message, or the literal text "null", becomes the generic "something went wrong, try
     * again" text. Retry calls getCountriesData again, which shows the progress dialog anew.
     */
    private void onGetCountryDataFail(String message, boolean retry){
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()){
            message = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCountriesData();
            }
        };

        if (retry)
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.retry), retryListener);
        else
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok), null);
    }

    /**
     * Sends a reorder of productIds with the given CVV and the applied promo code. The email comes
     * from StaticValues, then from the "email_id" shared preference. When neither has one, the
     * dialog is closed and the app returns to the splash screen without sending anything.
     */
    private void placeReorder(String cvv) {

        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));

        String emailId = StaticValues.emailId;
        if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0){
            String savedEmailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id","");
            if(savedEmailId == null || savedEmailId.isEmpty() || savedEmailId.length() == 0){ // If email Id is not available, move to splash screen
                progressDialog.dismiss();
                UnAutherizedHandler.moveToSplash(context);
                return;
            } else {
                emailId = savedEmailId;
            }
        }

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                progressDialog.dismiss();
                boolean isSuccess = false;
                // Branches on the HTTP code only. Success needs a 200 together with a body whose
                // "status" is true. A 200 with "status" false, or any code from 400 up other than
                // 401, shows the server's "Message". A code below 400 other than 200 shows the
                // connection text.
                if (response.getStatusCode() == 200){

                    try {
                        JSONObject jsonObject = new JSONObject(response.getResponse());
                        isSuccess = jsonObject.getBoolean("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (isSuccess) {
                        onOrderSuccess();
                    } else {
                        String message = "";
                        boolean retryService = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            // A body that cannot be parsed leaves message empty, and
                            // onOrderFailure turns it into the connection text.
                            placeOrderBtn.setEnabled(true);
                            e.printStackTrace();
                        }
                         onOrderFailure(message);
                    }
                } else if (response.getStatusCode() == 401){

                    UnAutherizedHandler.onUnAutherizedError(context);

                } else if (response.getStatusCode() >= 400){
                    String message = "";
                    boolean retryService = true;
                    try {
                        JSONObject jsonObject = new JSONObject(response.response);
                        message = jsonObject.getString("Message");
                        retryService = jsonObject.getBoolean("RetryService");
                    } catch (JSONException e) {
                        placeOrderBtn.setEnabled(true);
                        e.printStackTrace();
                    }
                    onOrderFailure(message);

                } else{ // Technical issues

                    onOrderFailure(null);

                }
            }
        });
        // The promo code is read from StaticValues, not from the purchase, so it is whatever code
        // is applied at the moment of the tap.
        serviceManager.placeReorder(cvv, emailId, productIds, StaticValues.promocodeApplied, ServiceManager.PLACE_REORDER);
    }

    /**
     * Sends StaticValues.purchase as the new order. The affiliate campaign and click ids are
     * copied onto it first, but only when a click id exists. In the callback, a 200 reply goes to
     * onTaxServiceSuccess. A 401 goes to the unauthorized handler. Other codes with a body show
     * the server message with Retry or Verify Info. A failed call shows the connection text with
     * Retry and OK.
     */
    private void placeSubscription(){

        progressDialog.show();
        if (StaticValues.purchase != null && StaticValues.clickId != null){
            StaticValues.purchase.setAffiliateCampaignID(StaticValues.campaign);
            StaticValues.purchase.setAffiliateClickID(StaticValues.clickId);
        }
        DialogUtils.updateProgressDialogColor(context, progressDialog, context.getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(ScreenCodes.reviewOrder, context);

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                progressDialog.dismiss();

                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        onTaxServiceSuccess(response.response);
                    } else if (response.getStatusCode() == 401) { // Error un autherized
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        String message = "";
                        boolean retryService = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        placeOrderBtn.setEnabled(true);
                        onFail(message, retryService, false);
                    }
                } else {
                    String message = context.getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true, true);
                }
            }
        });
        serviceManager.placeOrder(StaticValues.purchase, ServiceManager.PLACE_SUBSCRIPTION);

        // Logs the ids sent, each with ", " in front; ids a and b give ", a, b".
        StringBuilder sb = new StringBuilder();
        if(StaticValues.purchase != null && StaticValues.purchase.getProductIdsList() != null){
            for(String id : StaticValues.purchase.getProductIdsList()){
                sb.append(", "+id);
            }
            Log.d("TEST", "product ids sent: "+sb);

        }

    }

    /**
     * A null, empty or whitespace-only message is replaced with the internet-connection text. OK
     * only closes the dialog. The place-order button is enabled again first.
     */
    private void onOrderFailure(String message)
    {
        placeOrderBtn.setEnabled(true);
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        // Uses the same app-name title, in Roboto Medium and indigo blue, as the progress dialog.
        Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan robotoSpan = new CustomTFSpan(typeFace);
        SpannableString title = new SpannableString(context.getResources().getString(R.string.app_name));
        title.setSpan(robotoSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (message == null || message.isEmpty() || message.trim().length() == 0){
            message = context.getResources().getString(R.string.please_check_your_internet_connection);
        }

        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok),null
                );
        AlertDialog alert=builder.create();
        alert.show();

    }
    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK marks history for reload,
     * empties the added and not-added upsell lists of the other fragments, clears every promo-code
     * field, then returns to settings.
     */
    private void onOrderSuccess() {
        AlertDialog.Builder builder=new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);

        Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan robotoSpan = new CustomTFSpan(typeFace);
        SpannableString title = new SpannableString(context.getResources().getString(R.string.app_name));
        title.setSpan(robotoSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(title);
        builder.setMessage(context.getResources().getString(R.string.placed_order_successfully))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StaticValues.isReloadHistory = true;
                        OrderSummaryFragment.addedProducts = new ArrayList<>();
                        OrderSummaryFragment.upsellProductsNotAdded = new ArrayList<>();
                        AddOnFragment.addedProduct = new ArrayList<>();
                        StaticValues.isPromoCodeApplied = false;
                        StaticValues.promoCodeResponse = "";
                        StaticValues.promoCodeDiscount = 0.0;
                        StaticValues.promocodeApplied = "";
                        homeFragmentsListener.onBackToSettings(true);
                    }
                });
        AlertDialog alert=builder.create();
        alert.show();
    }


    /**
     * Turns the privacy-policy and terms phrases inside the existing text into links to the
     * matching settings screens. Both phrases must occur in the text: indexOf returns -1
     * otherwise, and setSpan rejects a negative start. The text is trimmed before the search, so
     * the offsets match the string that is set back.
     */
    private void createClickableSpan(){
        String message = privacyTermsText.getText().toString().trim();
        String privacyString = context.getResources().getString(R.string.privacy_policy);
        int privacy_start = message.indexOf(privacyString);
        int privacy_end = (message.indexOf(privacyString)+privacyString.length());
        String termsString = context.getResources().getString(R.string.terms_and_conditions);
        int terms_start = message.indexOf(termsString);
        int terms_end = (message.indexOf(termsString)+termsString.length());

        Spannable spannable = new SpannableString(message);
        // Privacy text click event
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PRIVACY, null, false);
            }

            // Removes the default link underline; the colour span below marks the link instead.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // terms text click event
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.TERMS_ONDITIONS, null, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        spannable.setSpan(privacyClick, privacy_start, privacy_end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set click event on privacy
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.spannable_color)), privacy_start, privacy_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(termsClick, terms_start, terms_end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // set click event on terms & conditions
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.spannable_color)), terms_start, terms_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // LinkMovementMethod is what makes the ClickableSpans respond to taps. The transparent
        // highlight stops a coloured box from flashing over the tapped phrase.
        privacyTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTermsText.setHighlightColor(Color.TRANSPARENT);
        privacyTermsText.setText(spannable);
    }


    /**
     * Full-screen dialog that collects card number, holder name, expiry and CVV. Each field is
     * checked when it loses focus and while the user types. Submit runs all four checks again and
     * closes the dialog only when all four flags are true. Cancel resets the flags and enables the
     * place-order button again.
     */
    private void showDialogForCreditCardInfo(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(context.getResources().getLayout(R.layout.layout_creditcard_dialog),null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
        dialogBuilder.setView(dialogView);

        TextView credCardInfoText = (TextView) dialogView.findViewById(R.id.cvv_info);
        TextInputLayout cardNumberTIL = (TextInputLayout) dialogView.findViewById(R.id.card_number_box);
        TextInputLayout cardHolderNameTIL = (TextInputLayout) dialogView.findViewById(R.id.card_holder_box);
        TextInputLayout expiryDateTIL = (TextInputLayout) dialogView.findViewById(R.id.expiry_date_box);
        TextInputLayout cvvTIL = (TextInputLayout) dialogView.findViewById(R.id.cvv_box);

        final EditText cardNumberEditText = (EditText) dialogView.findViewById(R.id.card_number);
        final EditText cardHolderNameEditText = (EditText) dialogView.findViewById(R.id.card_holder_name);
        final EditText cardExpiryDateEditText = (EditText) dialogView.findViewById(R.id.exp_date);
        final EditText cvvEditText = (EditText) dialogView.findViewById(R.id.cvv);
        final Button submitBtn = (Button) dialogView.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);

        // When a stored card exists, the hint names its last four characters; a number of four
        // characters or fewer is shown whole.
        if (StaticValues.purchase != null && StaticValues.purchase.getCreditCardDetails() != null){
            String lastFourCardNumber = StaticValues.purchase.getCreditCardDetails().getCardNumber();
            if (lastFourCardNumber != null && lastFourCardNumber.length() > 0){
                if (lastFourCardNumber.length() > 4){
                    lastFourCardNumber = lastFourCardNumber.substring(lastFourCardNumber.length()-4);
                }
                credCardInfoText.setText(context.getResources().getString(R.string.cvv_of_card_ending_in) + " " +lastFourCardNumber);
            }
        }

        dialogBuilder.setCancelable(false);
        final AlertDialog b = dialogBuilder.create();

        b.show();
        // Set after show(), because the button belongs to the inflated view and the dialog has
        // only just been laid out. The submit button starts in the disabled style until the CVV is
        // valid.
        submitBtn.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));

        final View.OnClickListener onSubmitClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCreditCardNumber(cardNumberEditText.getText().toString().trim(), cardNumberTIL);
                validateCreditCardName(cardHolderNameEditText.getText().toString().trim(), cardHolderNameTIL);
                validateCreditCardDate(cardExpiryDateEditText.getText().toString().trim(), expiryDateTIL);
                validateCVV(cvvEditText.getText().toString().trim(), cvvTIL);
                updateSignInButtonState(submitBtn); // update submit button style
                if (isAllCardDetailsAreValid()) {
                    CardDetails cardDetails = new CardDetails();
                    cardDetails.setCardNumber(cardNumberEditText.getText().toString().trim());
                    cardDetails.setNameOnCard(cardHolderNameEditText.getText().toString().trim());
                    // Removes the slash from the expiry, so "07/27" becomes "0727".
                    cardDetails.setExpiryDate(cardExpiryDateEditText.getText().toString().trim().replace("/",""));
                    cardDetails.setCvv(cvvEditText.getText().toString().trim());
                    cardDetails.setCardType("");
                    b.dismiss();
                }
            }
        };
        submitBtn.setOnClickListener(onSubmitClick);

        // On Click Events
        cancelBtn.setOnClickListener(new View.OnClickListener() { // on cancel button press, dismiss dialog
            @Override
            public void onClick(View v) {
                isCvvValid = false;
                isCreditCardValid = false;
                isCardHolderNameValid = false;
                isCardDateValid = false;
                b.cancel();
                placeOrderBtn.setEnabled(true);
            }
        });
        // Losing focus runs the full check and can set an error. Gaining focus only clears an
        // error when the number is already valid, so an earlier error stays visible while the user
        // corrects the number.
        final View.OnFocusChangeListener onFocusChange = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String cardNumber = cardNumberEditText.getText().toString().trim();

                if (!hasFocus){
                    validateCreditCardNumber(cardNumber, cardNumberTIL);
                    updateSignInButtonState(submitBtn);
                } else {
                    if (FormValidationUtils.validateCreditCard(cardNumber)){
                        cardNumberTIL.setError(null);
                        isCreditCardValid = true;
                    }
                }
                // The holder-name keyboard action depends on whether the card number is valid at
                // that moment: DONE when valid, PREVIOUS otherwise.
                if(!isCreditCardValid){
                    cardHolderNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                } else {
                    cardHolderNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                updateSignInButtonState(submitBtn);
            }
        };

        cardNumberEditText.setOnFocusChangeListener(onFocusChange);
        cardNumberEditText.addTextChangedListener(new TextWatcher() { // Check while the user types whether the number is valid
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState(submitBtn);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardNumber = s.toString().trim();

                // Typing can only turn the flag on. A number that becomes invalid keeps its old
                // flag until the field loses focus or Submit is pressed.
                if (CreditCardUtils.isValid(cardNumber)) {
                    cardNumberTIL.setError(null);
                    isCreditCardValid = true;
                }
                updateSignInButtonState(submitBtn);
            }
        });

        final View.OnFocusChangeListener onFocusChangeCardHolder = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String cardName = cardHolderNameEditText.getText().toString().trim();

                if (!hasFocus){
                    validateCreditCardName(cardName, cardHolderNameTIL);
                    updateSignInButtonState(submitBtn);
                } else {
                    if (FormValidationUtils.validateName(cardName)){
                        cardHolderNameTIL.setError(null);
                        isCardHolderNameValid = true;
                    }
                }
                // The expiry field's keyboard action follows the holder-name validity: NEXT when
                // valid, PREVIOUS otherwise.
                if(!isCardHolderNameValid){
                    cardExpiryDateEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                } else {
                    cardExpiryDateEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                updateSignInButtonState(submitBtn);
            }
        };

        cardHolderNameEditText.setOnFocusChangeListener(onFocusChangeCardHolder);
        cardHolderNameEditText.addTextChangedListener(new TextWatcher() { // Check while the user types whether the name is valid
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState(submitBtn);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardName = s.toString().trim();

                if (FormValidationUtils.validateName(cardName)) {
                    cardHolderNameTIL.setError(null);
                    isCardHolderNameValid = true;
                }
                updateSignInButtonState(submitBtn);
            }
        });

        cardExpiryDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds "MM/YY" from the picked month and year; month 7 of 2027 gives "07/27". In
                // the current year, a month before the current month, counted from 1 as
                // Calendar.MONTH + 1, is rejected. The field is then cleared and the expiry error
                // shown. Any later year is accepted here and then checked again by
                // validateCreditCardDate's rules.
                DatePickerDialog.OnDateSetListener onDateSetListener = new  DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear,
                                          int selectedMonth, int selectedDay) {
                        boolean isValidDate = true;

                        String monthString = "";
                        if(selectedMonth < 10){
                            monthString = "0"+selectedMonth;
                        } else {
                            monthString = "" + selectedMonth;
                        }
                        String dateString ="";

                        if(selectedYear == Calendar.getInstance().get(Calendar.YEAR)){
                            if(selectedMonth < Calendar.getInstance().get(Calendar.MONTH)+1){
                                isValidDate = false;
                            } else{
                                dateString = monthString+"/"+selectedYear%100;
                            }
                        } else{
                            dateString = monthString+"/"+selectedYear%100;
                        }
                        cardExpiryDateEditText.setText(dateString);
                        if(!isValidDate){
                            isCardDateValid = false;
                            expiryDateTIL.setError(context.getResources().getString(R.string.please_enter_valid_expiry_date));
                        } else{
                            if (FormValidationUtils.validateCreditCardDate(cardExpiryDateEditText.getText().toString().trim())) {

                                expiryDateTIL.setError(null);
                                isCardDateValid = true;
                            } else { // Date is not selected

                                isCardDateValid = false;
                                expiryDateTIL.setError(context.getResources().getString(R.string.please_select_card_date));
                            }
                        }
                        updateSignInButtonState(submitBtn);

                    }

                };
                MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
                int defaultMonth, defaultYear;
                Calendar cal = Calendar.getInstance();
                // With an empty field, the picker opens four years ahead, at the current
                // Calendar.MONTH minus two.
                defaultYear = cal.get(Calendar.YEAR) + 4; // default year four years ahead
                defaultMonth = cal.get(Calendar.MONTH) - 2;

                String defaultDate = cardExpiryDateEditText.getText().toString();
                // Existing text in "MM/YY" form reopens the picker at that date: "07/27" gives
                // month 7 and year 2027.
                if (!defaultDate.equalsIgnoreCase("") && defaultDate.length() > 0){
                    String[] dateSplits = defaultDate.split("/");
                    defaultMonth = Integer.parseInt(dateSplits[0]);
                    defaultYear = Integer.parseInt(dateSplits[1]) + 2000;
                }

                monthYearPickerDialog.setListener(onDateSetListener, defaultMonth, defaultYear);
                monthYearPickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");
            }
        });

        // Same pattern as the card number: full check on losing focus, and only clearing a valid
        // field's error on gaining focus.
        cvvEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String cvv = cvvEditText.getText().toString().trim();
                if (!hasFocus){
                    validateCVV(cvv, cvvTIL);
                    updateSignInButtonState(submitBtn);
                } else {
                    if (FormValidationUtils.validateCreditCardCVV(cvv)){
                        cvvTIL.setError(null);
                        isCvvValid = true;
                    }
                }
            }
        });

        cvvEditText.addTextChangedListener(new TextWatcher() { // Check while the user types whether the CVV is valid
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState(submitBtn);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cvv = s.toString().trim();

                if (FormValidationUtils.validateCreditCardCVV(cvv)) {
                    cvvTIL.setError(null);
                    isCvvValid = true;
                }
                updateSignInButtonState(submitBtn);

            }
        });

    }

    /**
     * Small dialog asking only for the CVV of the stored card. Submit checks the CVV and, when it
     * is valid, closes the dialog and sends placeReorder with that CVV. Cancel resets the CVV flag
     * and enables the place-order button again.
     */
    private void showDialogForCVV(){
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(context.getResources().getLayout(R.layout.layout_cvv_dialog),null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);

        final TextInputLayout cvvEditTextTIL = (TextInputLayout) dialogView.findViewById(R.id.cvv_box_tip);
        final EditText cvvEditText = (EditText) dialogView.findViewById(R.id.cvv_et);
        TextView credCardInfoText = (TextView) dialogView.findViewById(R.id.cvv_info);
        final Button submitBtn = (Button) dialogView.findViewById(R.id.submit_btn);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);

        if (StaticValues.purchase != null && StaticValues.purchase.getCreditCardDetails() != null){
            String lastFourCardNumber = StaticValues.purchase.getCreditCardDetails().getCardNumber();
            if (lastFourCardNumber != null && lastFourCardNumber.length() > 0){
                if (lastFourCardNumber.length() > 4){
                    lastFourCardNumber = lastFourCardNumber.substring(lastFourCardNumber.length()-4);
                }
                credCardInfoText.setText(context.getResources().getString(R.string.cvv_of_card_ending_in) + " " +lastFourCardNumber);
            }
        }

        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.show();
        submitBtn.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));

        // on submit button press, verify whether entered details are correct or not
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is checked and sent without trim, unlike the focus and text-change
                // handlers, so surrounding spaces are part of what validateCVV sees.
                validateCVV(cvvEditText.getText().toString(), cvvEditTextTIL);
                updateSignInButtonState(submitBtn);
                if (isCvvValid) {
                    String cvv = cvvEditText.getText().toString();
                    alertDialog.dismiss();
                    placeReorder(cvvEditText.getText().toString());
                }
            }
        });

        // On Click Events
        cancelBtn.setOnClickListener(new View.OnClickListener() { // on cancel button press, dismiss dialog
            @Override
            public void onClick(View v) {
                isCvvValid = false;
                alertDialog.cancel();
                placeOrderBtn.setEnabled(true);
            }
        });

        cvvEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String cvv = cvvEditText.getText().toString().trim();
                if (!hasFocus){
                    validateCVV(cvv, cvvEditTextTIL);
                    updateSignInButtonState(submitBtn);
                } else {
                    if (FormValidationUtils.validateCreditCardCVV(cvv)){
                        cvvEditTextTIL.setError(null);
                        isCvvValid = true;
                    }
                }

                updateSignInButtonState(submitBtn);
            }
        });

        cvvEditText.addTextChangedListener(new TextWatcher() { // Check while the user types whether the CVV is valid
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState(submitBtn);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cvv = s.toString().trim();
                if (FormValidationUtils.validateCreditCardCVV(cvv)) {
                    cvvEditTextTIL.setError(null);
                    isCvvValid = true;
                }
                updateSignInButtonState(submitBtn);
            }
        });

    }

    /**
     * Each validator follows the same scheme: an empty field gets the "please enter" error,
     * non-empty text that fails its FormValidationUtils check gets the "valid value" error, and
     * anything else clears the error. The matching flag is set to the outcome.
     */
    private void validateCreditCardNumber(String number, TextInputLayout cardNumberTIL) {
        if (number.length() == 0){ // If number is not entered
            cardNumberTIL.setError(context.getResources().getString(R.string.please_enter_card_number));
            isCreditCardValid = false;
        } else if (number.length() > 0 && !FormValidationUtils.validateCreditCard(number)){ // If number length more than zero and is not valid
            cardNumberTIL.setError(context.getResources().getString(R.string.please_enter_valid_card_number));
            isCreditCardValid = false;

        } else { // Is valid
            cardNumberTIL.setError(null);
            isCreditCardValid = true;
        }
    }

    private void validateCreditCardName(String name, TextInputLayout cardHolderNameTIL) {
        if (name.length() == 0){ // If name field is empty
            cardHolderNameTIL.setError(context.getResources().getString(R.string.please_enter_card_holder_name));
            isCardHolderNameValid = false;
        } else if (name.length() > 0 && !FormValidationUtils.validateName(name)){ // If name field has value and no valid
            cardHolderNameTIL.setError(context.getResources().getString(R.string.please_enter_valid_card_holder_name));
            isCardHolderNameValid = false;
        } else { // If valid
            cardHolderNameTIL.setError(null);
            isCardHolderNameValid = true;
        }
    }

    private void validateCreditCardDate(String date, TextInputLayout cardHolderNameTIL) {
        if (date.length() == 0){ // Date is empty
            cardHolderNameTIL.setError(context.getResources().getString(R.string.please_select_card_date));
            isCardDateValid = false;
        } else if (date.length() > 0 && !FormValidationUtils.validateCreditCardDate(date)){ // date not valid
            cardHolderNameTIL.setError(context.getResources().getString(R.string.please_enter_valid_expiry_date));
            isCardDateValid = false;
        } else {
            cardHolderNameTIL.setError(null);
            isCardDateValid = true;
        }
    }

    /**
     * Public, unlike the other validators. It writes isCvvValid, which both dialogs read.
     */
    public void validateCVV(String cvv, TextInputLayout cvvTIL){
        if (cvv.length() == 0){ // CVV field is empty
            cvvTIL.setError(context.getResources().getString(R.string.please_enter_cvv));
            isCvvValid = false;
        } else if (cvv.length() > 0 && !FormValidationUtils.validateCreditCardCVV(cvv)){ // If cvv has value and no valid
            cvvTIL.setError(context.getResources().getString(R.string.please_enter_valid_cvv));
            isCvvValid = false;
        } else { // Valid cvv
            cvvTIL.setError(null);
            isCvvValid = true;
        }
    }

    /**
     * True only when all four card flags are true.
     */
    private boolean isAllCardDetailsAreValid(){
        boolean isValid = false;
        if (isCreditCardValid && isCardHolderNameValid && isCardDateValid && isCvvValid){
            isValid = true;
        }
        return isValid;
    }

    /**
     * Changes only the background drawable, not whether the button is enabled. A grey submit
     * button still runs its click handler, which checks the fields again itself.
     */
    final void updateSignInButtonState(final Button signInButton){

        if (isCvvValid){ // CVV is valid
            signInButton.setBackground(getResources().getDrawable(R.drawable.button_style_acne));
        } else { // CVV is not valid
            signInButton.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Sends the analysis image id, the upsell products removed (StaticValues.removedProducts) and
     * those added (AddOnFragment.addedProduct). A 200 reply goes to onAddOnSuccess. A 401 goes to
     * the unauthorized handler. Other codes show the server message through the two-argument
     * onFail. A failed call shows the connection text with Retry.
     */
    private void updateProductDetails() { // Send selected upsell products to server

        progressDialog.show();
        List<String> updatedProductIds = PaymentFragment.getUniqueProductsIds(analysisResult, false, true);
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));

        UnAutherizedHandler.checkSession(1018, context);

        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                progressDialog.dismiss();

                if (response.status && response.response != null) {
                    if (response.getStatusCode() == 200) {
                        onAddOnSuccess(response.response);
                    } else if (response.getStatusCode() == 401) { // Error un autherized
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        String message = "";
                        boolean retryService = true;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            placeOrderBtn.setEnabled(true);
                            e.printStackTrace();
                        }
                        onFail(message, retryService);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true);
                }
            }
        });
        serviceManager.updateOrRemoveUpsellProductsV2(analysisResult.getImageId(), StaticValues.removedProducts,AddOnFragment.addedProduct, ServiceManager.UPDATE_UPSELL_SUBSCRIPTION);

    }

    /**
     * Offers OK, which only closes the dialog, and, when retryService is true, Retry, which
     * repeats the add-on update. The place-order button is enabled again first.
     */
    private void onFail(String message, boolean retryService) { // Shows OK and an option to retry the upsell update
        placeOrderBtn.setEnabled(true);
        // An empty message, or the literal text "null", becomes the generic "something went wrong,
        // try again" text.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()){
            message = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateProductDetails();
            }
        };

        if (retryService)
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok), okListener, context.getResources().getString(R.string.retry), retryListener);
        else
            DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok), okListener);

    }

    private void onFail(String message, boolean retryService, boolean showOkOnly) { // If showOkOnly is true, OK is offered instead of verify info
        placeOrderBtn.setEnabled(true);
        // Same replacement of an empty or "null" message as in the other failure handlers.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()){
            message = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                placeSubscription();
            }
        };

        // "Verify info" opens the payment screen, where the purchase details can be entered again.
        DialogInterface.OnClickListener shippingListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PAYMENT_FRAGMENT, bundle, true, false);
            }
        };

        // showOkOnly and retry offer Retry and OK. showOkOnly alone offers OK. Retry alone offers
        // Retry and Verify Info. Neither offers only Verify Info. Retry always repeats
        // placeSubscription.
        if (showOkOnly){
            if (retryService) { // Show retry and ok option

                DialogUtils.showAlert(context, message, context.getResources().getString(R.string.retry), retryListener, context.getResources().getString(R.string.ok), null);
            } else {
                DialogUtils.showAlert(context, message, context.getResources().getString(R.string.ok), null);
            }
        } else {
            if (retryService) { // Show retry and verify info option

                DialogUtils.showAlert(context, message, context.getResources().getString(R.string.retry), retryListener, context.getResources().getString(R.string.verfy_info), shippingListener);
            } else {
                DialogUtils.showAlert(context, message, context.getResources().getString(R.string.verfy_info), shippingListener);
            }
        }

    }

    /**
     * If the reply lacks orderID or currentRoutine, the exception skips the rest of the parsing.
     * A body status of false shows the failure dialog and sets nothing. Otherwise the order flags
     * below are still set, because the request already returned 200.
     */
    private void onTaxServiceSuccess(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            boolean isSuccess = jsonObject.getBoolean("status");
            if (!isSuccess) {
                onFail(jsonObject.optString("Message", ""), jsonObject.optBoolean("RetryService", true), false);
                return;
            }
            // Reads the new order id, then replaces the current routine in the shared login
            // response with the one sent by the server, parsed with Gson.
            StaticValues.orderId = jsonObject.getString("orderID");

            JSONObject jsonObject1 = jsonObject.getJSONObject("currentRoutine");
            Gson gson = new Gson();
            Type type = new TypeToken<CurrentRoutine>() {
            }.getType();
            CurrentRoutine currentRoutine = gson.fromJson(jsonObject1.toString(), type);
            StaticValues.loginResponse.setCurrentRoutine(currentRoutine);
            StaticValues.loginResponse.setSubscriptionStatus("RecentlyPlaced");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StaticValues.isOrderedItems = true;
        StaticValues.isFirstTimeUser = false;

        // When the reply had no routine, one is built from copies of the analysis result's morning
        // and evening product lists, so the shared login response still holds a routine.
        if (StaticValues.loginResponse.getCurrentRoutine() == null && StaticValues.analysisResult != null){
            List<Product> morningList = (List<Product>) ((ArrayList<Product>) StaticValues.analysisResult.getMorningProducts()).clone();
            List<Product> eveningList = (List<Product>) ((ArrayList<Product>) StaticValues.analysisResult.getEveningProducts()).clone();
            CurrentRoutine currentRoutine = new CurrentRoutine();
            currentRoutine.setMorningProducts(morningList);
            currentRoutine.setEveningProducts(eveningList);
            StaticValues.loginResponse.setCurrentRoutine(currentRoutine);
        }

        // Joins the product ids, each followed by a comma; ids a and b give "a,b,".
        String productIds = "";
        for (Product product : morningProducts){
            productIds += product.getProduct_id() + ",";
        }

        // The purchase event logs StaticValues.total in US dollars, together with the ids and the
        // number of products shown.
        Double cost = StaticValues.total;

        Bundle bundle = new Bundle();
        bundle.putDouble(FirebaseAnalytics.Param.PRICE, cost);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, Currency.getInstance("USD").toString());
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST, productIds);
        bundle.putInt(FirebaseAnalytics.Param.ITEM_VARIANT, morningProducts.size()); // No of morning products

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle); // Log real Purchase event

        // The order summary's upsell lists are emptied so the next order starts without the
        // upsells of this one.
        OrderSummaryFragment.addedProducts = new ArrayList<>();
        OrderSummaryFragment.upsellProductsNotAdded = new ArrayList<>();

        moveToThankYou();
    }

    private void moveToThankYou(){
        Bundle bundle = new Bundle();
        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.THANK_YOU, bundle, false, false);
    }

    /**
     * Always returns exactly two fraction digits: 53.4 gives "53.40" and 53.456 gives "53.46".
     * DecimalFormat follows the default locale, so a comma decimal separator is replaced with ".";
     * the pattern has no grouping, so the only comma possible is the separator. cost must not be
     * null, because format rejects a null argument.
     */
    public static String getRoundedToDecimalAndFractionalNumber(Double cost, int decimalVal){

        /*Everytime, after decimal point there should be two places displayed for sure.
         * Eg: 53.40 will be printed as it is.
         * Example2: 53.4 will be printed as 53.40 */
        String outputData="";
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMinimumFractionDigits(2);
        outputData = df.format(cost);
        outputData = outputData.replace(",", ".");
        return outputData;
    }
    /**
     * Hides the place-order button, empties the removed and added upsell lists, then opens the
     * profile screen.
     */
    private void onAddOnSuccess(String response){
        boolean isSuccess = false;
        try {
            JSONObject jsonObject = new JSONObject(response);
            isSuccess = jsonObject.getBoolean("status");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        placeOrderBtn.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        StaticValues.removedProducts = new ArrayList<>();
        AddOnFragment.addedProduct = new ArrayList<>();
        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PROFILE, bundle, true, false);
    }

}

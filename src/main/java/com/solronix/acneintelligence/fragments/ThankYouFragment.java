/*
 * Shows the order confirmation screen after a purchase: the products bought, the price breakdown,
 * the shipping and billing addresses, the masked card and tappable privacy and terms links. Most
 * data is read from static fields in StaticValues, and the purchase falls back to a Gson-parsed
 * copy kept in shared preferences. init runs from onActivityCreated and builds the product list
 * and price summary, which also logs the purchase to the analytics libraries and clears the
 * promo-code state. It then fills in the addresses once a country list is available, either from
 * the static cache or from a service call that the user can retry from an alert.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CountryData;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;
import Models.StateData;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.CountryStateUtils;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.adapters.ProductAdapter;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs an activity that implements HomeFragmentsListener, because the link spans, the retry path
 * and the missing-data path all call homeFragmentsListener without a null check.
 */
public class ThankYouFragment extends Fragment {
    Context context;
    private TextView billingAddress;
    private TextView shippingAddress;
    private TextView paymentMethodText;
    private TextView paymentModeText;
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Clone of StaticValues.analysisResult that the product list is built from. It stays null if
     * cloning throws.
     */
    private AnalysisResult analysisResult;
    private RecyclerView morningProductRecyclerView;
    private List<Product> morningProducts;
    private TextView privacyTermsText;
    private Purchase purchase;
    private LinearLayoutManager morningLinearLayoutManager;
    private LinearLayout headerTxt;
    /**
     * Country list used to turn country and state codes in the addresses into display names. It is
     * filled from the static cache or from the service response.
     */
    private ArrayList<CountryData> countryDataList;
    private List<StateData> statesList;
    private ViewGroup rootView;
    private ProgressDialog progressDialog;
    /**
     * Event parameters for the purchase event. setUpPrice replaces this map with a fresh one
     * before logging.
     */
    private Map<String, Object> addToCart = new HashMap();

    /**
     * Turns the two phrases inside the terms text into links that open the matching settings
     * screen. Each span runs from indexOf(phrase) to indexOf(phrase) plus its length; for example,
     * a phrase of length 14 at index 10 covers indices 10 to 24. Both phrases must appear in the
     * trimmed text, because a missing phrase gives start -1 and setSpan then throws.
     */
    private void createClickableSpan() {
        String fullText = this.privacyTermsText.getText().toString().trim();
        String privacyText = this.context.getResources().getString(R.string.privacy_policy);
        int start1 = fullText.indexOf(privacyText);
        int end1 = fullText.indexOf(privacyText) + privacyText.length();
        String termsText = this.context.getResources().getString(R.string.terms_and_conditions);
        int start2 = fullText.indexOf(termsText);
        int end2 = fullText.indexOf(termsText) + termsText.length();
        SpannableString spannableString = new SpannableString(fullText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PRIVACY, null, false);
            }

            // Keeps the link color from the framework's draw state but removes the underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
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

        // Each phrase gets a clickable span and a color span over the same range, so the tappable
        // area and the colored area match.
        spannableString.setSpan(clickableSpan, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.spannable_color)),
                start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.spannable_color)),
                start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the ClickableSpans would not receive taps. The transparent
        // highlight stops a colored box from flashing over a tapped link.
        this.privacyTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        this.privacyTermsText.setHighlightColor(Color.TRANSPARENT);
        this.privacyTermsText.setText(spannableString);
    }

    /**
     * Fetches the available countries and states, with a blocking progress dialog shown for the
     * whole call. A 200 response goes to onGetCountryDataSuccess and a 401 goes to the session
     * handler. Any other status, or a failed call, goes to onGetCountryDataFail.
     */
    private void getCountriesData() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021, context);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int what) {
                // The dialog is dismissed first, so every branch below runs with it closed.
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onGetCountryDataSuccess(serviceResponse.response);
                    } else {
                        if (serviceResponse.getStatusCode() == 401) {
                            UnAutherizedHandler.onUnAutherizedError(context);
                        } else {
                            // If the error body is not JSON or lacks "Message", the message stays
                            // empty and onGetCountryDataFail swaps in the generic text.
                            String message = "";
                            boolean retryService = true;
                            try {
                                JSONObject object = new JSONObject(serviceResponse.response);
                                message = object.getString("Message");
                                retryService = object.getBoolean("RetryService");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            onGetCountryDataFail(message, retryService);
                        }
                    }
                } else {
                    // The call reported failure or returned no body, so the network message is
                    // shown with retry allowed.
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onGetCountryDataFail(message, true);
                }
            }
        });
        serviceManager.getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);
    }

    /**
     * Builds the whole screen. It requires both StaticValues.analysisResult and
     * StaticValues.loginResponse; if either is null, the user is sent to the splash screen
     * instead. The purchase must be resolved before setupProducts, because setUpPrice writes the
     * promo code into it, and setupAddress needs both the purchase and a country list.
     */
    private void init() {

        context = getActivity();
        if (StaticValues.analysisResult != null && StaticValues.loginResponse != null) {
            // The dialog cannot be cancelled, so the user waits until the country call returns.
            // Its title is the app name drawn in Roboto Medium and indigo blue.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            Typeface typeFace = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan typefaceSpan = new CustomTFSpan(typeFace);
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
            spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setTitle(spannableString);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            try {
                analysisResult = StaticValues.analysisResult.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            privacyTermsText = rootView.findViewById(R.id.terms_and_conditions_text);

            headerTxt = rootView.findViewById(R.id.header_container);
            purchase = StaticValues.purchase;
            // Fallback when the static purchase is gone: the purchase is parsed from the
            // "purchase_info" JSON preference. An empty stored string makes Gson return null, and
            // purchase then stays null.
            if (purchase == null) {
                String savedPurchase = SharedPreferenceUtils.getSharedPreferenceString(context, "purchase_info", "");
                Type myType = new TypeToken<Purchase>() {
                }.getType();
                Purchase purchaseResponse = new Gson().fromJson(savedPurchase, myType);
                if (purchaseResponse != null) {
                    purchase = purchaseResponse;
                }
            }
            setupProducts();
            createClickableSpan();
            // The add-on and gift selections are cleared after the products have been read, so a
            // new order starts empty.
            AddOnFragment.addedProduct = new ArrayList<>();
            StaticValues.giftProductIds = new ArrayList<>();
            // A non-empty cached list is cloned and used directly; otherwise the list is fetched,
            // and setupAddress runs from the success callback.
            if (StaticValues.countryDataList != null && StaticValues.countryDataList.size() > 0) {
                countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
                setupAddress();
            } else {
                getCountriesData();
            }
        } else {
            homeFragmentsListener.moveToSplashScreen();
        }

    }

    public ThankYouFragment() {
        // Required empty public constructor
    }

    public static ThankYouFragment newInstance() {
        ThankYouFragment fragment = new ThankYouFragment();
        return fragment;
    }

    /**
     * Runs init here because rootView, which init searches for views, is already created by
     * onCreateView at this point.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host activity implements HomeFragmentsListener;
        // otherwise it stays null.
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.thank_you, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows the error in an alert whose Retry button calls getCountriesData again, so the user can
     * retry as often as needed. An empty message, or the literal text "null", is replaced by the
     * generic something-went-wrong plus try-again text.
     */
    private void onGetCountryDataFail(String error, boolean retryService) {
        if (error.equalsIgnoreCase("") || error.equalsIgnoreCase("null") || error.isEmpty()) {
            error = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCountriesData();
            }
        };
        DialogUtils.showAlert(context, error, context.getResources().getString(R.string.retry), listener);
    }

    /**
     * Parses the body with Gson as a list of CountryData. The result is stored in the static cache
     * for later screens, and a clone is used locally before the addresses are filled.
     */
    private void onGetCountryDataSuccess(String response) {
        Type countryListType = new TypeToken<List<CountryData>>() {
        }.getType();
        StaticValues.countryDataList = new Gson().fromJson(response, countryListType);
        countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
        setupAddress();
    }

    /**
     * Reads the bundled state.json asset, takes its "states" field as a string and parses it into
     * StateData objects. If the JSON cannot be read, states stays empty and Gson returns null for
     * statesList.
     */
    private void setStatesList() {

        String states = "";
        String json = Utils.loadJSONFromAsset("state.json", context);
        try {
            JSONObject obj = new JSONObject(json);
            states = obj.getString("states");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Type myType = new TypeToken<ArrayList<StateData>>() {
        }.getType();
        statesList = new Gson().fromJson(states, myType);
    }

    /**
     * Fills the price summary from the static order totals, then logs the purchase to three
     * analytics libraries and resets the promo-code statics. Because of that reset, a second call
     * would show no discount.
     */
    private void setUpPrice() {
        TextView kitPrice, shippingCost, tax, discount, totalCost, deliveryPartner, subTotalPrice;
        RelativeLayout totalCostRL;
        RelativeLayout discountContainer;
        View bottomLine, priceLine;


        kitPrice = rootView.findViewById(R.id.kit_price);
        subTotalPrice = rootView.findViewById(R.id.subtotal_price);
        shippingCost = rootView.findViewById(R.id.shipping_cost);
        tax = rootView.findViewById(R.id.tax);
        totalCostRL = rootView.findViewById(R.id.total_cost_rl);
        bottomLine = rootView.findViewById(R.id.total_bottom_line);
        totalCost = rootView.findViewById(R.id.total_cost_txt);

        totalCostRL.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);

        // Counts the digits in the whole-number part of the subtotal and passes that count to
        // every amount formatted here. For example, a subtotal of 129.99 becomes 129, which gives
        // "129" and a length of 3.
        int priceLength = String.valueOf((int) StaticValues.subTotal.doubleValue()).trim().length();


        String shippingPrice = "$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.shippingPrice, priceLength);
        String subTotal = "$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, priceLength);
        kitPrice.setText(subTotal);
        if (StaticValues.promoCodeDiscount > 0)
            subTotalPrice.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.subTotal, priceLength));
        else
            subTotalPrice.setText(subTotal);
        String totalTax = "$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.totalTax, priceLength);
        String totalPrice = "";
        discountContainer = rootView.findViewById(R.id.discount_container);
        discount = rootView.findViewById(R.id.discount_txt);
        priceLine = rootView.findViewById(R.id.price_line);
        priceLine.setVisibility(View.VISIBLE);
        // With a promo code applied, the code is copied into the purchase when it is non-empty and
        // the discount row is shown. The kit price is struck through only when the discount is
        // above zero.
        if (StaticValues.isPromoCodeApplied) {
            if (StaticValues.promocodeApplied != null && !StaticValues.promocodeApplied.equalsIgnoreCase("") && StaticValues.promocodeApplied.length() > 0)
                if (purchase != null)
                    purchase.setPromoCode(StaticValues.promocodeApplied);
            discountContainer.setVisibility(View.VISIBLE);
            discount.setText("$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.promoCodeDiscount, priceLength));
            if (StaticValues.promoCodeDiscount > 0)
                kitPrice.setPaintFlags(kitPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            totalPrice = "$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, priceLength);
        } else {
            totalPrice = "$" + ReviewOrderFragment.getRoundedToDecimalAndFractionalNumber(StaticValues.total, priceLength);
            priceLine.setVisibility(View.GONE);
            discountContainer.setVisibility(View.GONE);
        }

        // With free shipping, the shipping amount is still shown but struck through.
        if (StaticValues.isFreeShipping)
            shippingCost.setPaintFlags(shippingCost.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        shippingCost.setText(shippingPrice);
        tax.setText(totalTax);
        totalCost.setText(totalPrice);
        deliveryPartner = rootView.findViewById(R.id.delivery_partner);
        deliveryPartner.setText(StaticValues.shippingText);

        // AppsFlyer Events
        addToCart = new HashMap<String, Object>();
        // The revenue sent here is the formatted total, including the leading "$".
        addToCart.put(AFInAppEventParameterName.REVENUE, totalPrice);
        AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, addToCart);

        // Adjust Events

        AdjustEvent adjustEvent = new AdjustEvent("ADJUST_PURCHASE_EVENT_TOKEN");
        // Revenue is the total rounded half up to two decimals in USD; for example, 59.456 becomes
        // 59.46.
        adjustEvent.setRevenue(new BigDecimal(StaticValues.total).setScale(2, RoundingMode.HALF_UP).doubleValue(), "USD");
        Adjust.trackEvent(adjustEvent);

        // FB Events
        FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.PURCHASE);

        // Clears the promo state after the order so that it is not carried into the next purchase.
        StaticValues.isPromoCodeApplied = false;
        StaticValues.promoCodeResponse = "";
        StaticValues.promoCodeDiscount = 0;
        StaticValues.promocodeApplied = "";
    }

    private void setupAddress() {
        String addr = "";
        shippingAddress = rootView.findViewById(R.id.address);
        this.billingAddress = rootView.findViewById(R.id.bill_addr);
        this.paymentModeText = rootView.findViewById(R.id.payment_mode);
        this.paymentMethodText = rootView.findViewById(R.id.payment_method);


        Address shippAddress = purchase.getShippingAddress();

        if (shippingAddress != null && shippingAddress != null) {
            if (shippAddress.getFirstName() != null && shippAddress.getFirstName().length() > 0) {
                if (shippAddress.getLastName() != null && shippAddress.getLastName().length() > 0) {
                    addr = shippAddress.getFirstName() + " " + shippAddress.getLastName() + ",\n";
                } else {
                    addr += shippAddress.getAddressLine1() + ",\n";
                }
            }

            if (shippAddress.getAddressLine1() != null && shippAddress.getAddressLine1().length() > 0) {
                addr += shippAddress.getAddressLine1() + ",\n";
            }
            if (shippAddress.getAddressLine2() != null && shippAddress.getAddressLine2().length() > 0) {
                addr += shippAddress.getAddressLine2() + ",\n";
            }

            if (shippAddress.getCity() != null && shippAddress.getCity().length() > 0) {
                addr += shippAddress.getCity() + ",\n";
            }
            if (shippAddress.getCountry() != null && shippAddress.getCountry().length() > 0) {
                addr += CountryStateUtils.getCountryNameFromCode(shippAddress.getCountry(), countryDataList) + ",\n";
            }

            // A state name is looked up only when a country code is also present, because the
            // state lookup needs the country code.
            if ((shippAddress.getState() != null && shippAddress.getState().length() > 0) && (shippAddress.getCountry() != null && shippAddress.getCountry().length() > 0)) {
                addr += CountryStateUtils.getStateNameFromCode(shippAddress.getState(), shippAddress.getCountry(), countryDataList) + ",\n";
            }
            if (shippAddress.getZipCode() != null && shippAddress.getZipCode().length() > 0) {
                addr += shippAddress.getZipCode() + ".";
            }

        }
        shippingAddress.setText(addr);
        addr = "";
        // When billing matches shipping, a fixed message is shown instead of a second formatted
        // address.
        if (purchase.isBillingSameAsShipping()) {
            this.billingAddress.setText(context.getResources().getString(R.string.is_same_as_shipping_adress));
        } else {
            Address billingAddress1 = purchase.getBillingAddress();
            if (shippingAddress != null) {
                if (billingAddress1.getFirstName() != null && billingAddress1.getFirstName().length() > 0) {
                    if (billingAddress1.getLastName() != null && billingAddress1.getLastName().length() > 0) {
                        addr += billingAddress1.getFirstName() + " " + billingAddress1.getLastName() + ",\n";
                    } else {
                        addr += billingAddress1.getAddressLine1() + ",\n";
                    }
                }

                if (billingAddress1.getAddressLine1() != null && billingAddress1.getAddressLine1().length() > 0) {
                    addr += billingAddress1.getAddressLine1() + ",\n";
                }
                if (billingAddress1.getAddressLine2() != null && billingAddress1.getAddressLine2().length() > 0) {
                    addr += billingAddress1.getAddressLine2() + ",\n";
                }

                if (billingAddress1.getCity() != null && billingAddress1.getCity().length() > 0) {
                    addr += billingAddress1.getCity() + ",\n";
                }
                if (billingAddress1.getCountry() != null && billingAddress1.getCountry().length() > 0) {
                    addr += CountryStateUtils.getCountryNameFromCode(billingAddress1.getCountry(), countryDataList) + ",\n";
                }

                if ((billingAddress1.getState() != null && billingAddress1.getState().length() > 0) && (billingAddress1.getCountry() != null && billingAddress1.getCountry().length() > 0)) {
                    addr += CountryStateUtils.getStateNameFromCode(billingAddress1.getState(), billingAddress1.getCountry(), countryDataList) + ",\n";
                }
                if (billingAddress1.getZipCode() != null && billingAddress1.getZipCode().length() > 0) {
                    addr += billingAddress1.getZipCode() + ".";
                }

            }
            this.billingAddress.setText(addr);
        }
        String paymentText = "";
        // Only the last four digits of the card are shown. For example, "123456789012" becomes
        // "9012", shown after the "ending with" text. A number of four or fewer characters, or no
        // card details, shows the not-available text and hides both payment views.
        if (purchase.getCreditCardDetails() != null) {
            String cardNum = purchase.getCreditCardDetails().getCardNumber();
            if (cardNum != null && cardNum.length() > 4) {
                cardNum = cardNum.substring(cardNum.length() - 4);
                paymentText = context.getResources().getString(R.string.ending_with) + " " + cardNum;
                paymentMethodText.setVisibility(View.VISIBLE);
                paymentModeText.setVisibility(View.VISIBLE);
            } else {
                paymentText = context.getResources().getString(R.string.card_details_not_available);
                paymentMethodText.setVisibility(View.GONE);
                paymentModeText.setVisibility(View.GONE);
            }

        } else {
            paymentMethodText.setVisibility(View.GONE);
            paymentModeText.setVisibility(View.GONE);
            paymentText = context.getResources().getString(R.string.card_details_not_available);
        }

        this.paymentModeText.setText(paymentText);
    }

    /**
     * Sets up a vertical product list with nested scrolling turned off, so it scrolls with the
     * page instead of on its own. The products come from PaymentFragment.getUniqueProducts applied
     * to the cloned analysis result, and the price summary is filled before the adapter is
     * attached.
     */
    private void setupProducts() {
        morningProductRecyclerView = rootView.findViewById(R.id.product_recycler_view);
        morningLinearLayoutManager = new LinearLayoutManager(context);
        morningProductRecyclerView.setNestedScrollingEnabled(false);
        morningLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        morningProductRecyclerView.setLayoutManager(morningLinearLayoutManager);
        morningProducts = new ArrayList<>();
        morningProducts = PaymentFragment.getUniqueProducts(analysisResult, false, false);
        setUpPrice();

        ProductAdapter productsAdapter = new ProductAdapter(morningProducts, context, false, null);
        morningProductRecyclerView.setAdapter(productsAdapter);
    }

}

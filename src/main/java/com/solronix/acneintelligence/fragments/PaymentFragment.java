/*
 * Collects card details and an optional separate billing address at checkout, validates each
 * field, then saves a Purchase and asks the server for shipping and tax before opening the
 * review-order screen. onActivityCreated calls init, which wires every view listener and merges
 * earlier input from StaticValues.purchase and the "purchase_info" preference. init then either
 * reuses a cached country list or fetches one, and only after that does getPurchaseFromCache fill
 * the form. Each field owns a boolean validity flag. Listeners set these flags and call
 * updateSignInButtonState, which repaints the review button from isAllAddressFieldsValid and
 * isAllCardDetailsAreValid. The static getUniqueProducts and getUniqueProductsIds merge morning,
 * evening, add-on and gift products into deduplicated lists that other screens can share.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CardDetails;
import Models.CountryData;
import Models.MonthlySubscription;
import Models.Product;
import Models.Purchase;
import Models.ServiceResponse;
import Models.StateData;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.CreditCardUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.CountryStateUtils;
import com.solronix.acneintelligence.AppUtils.FacebookAnalytics;
import com.solronix.acneintelligence.AppUtils.MonthYearPickerDialog;
import com.solronix.acneintelligence.AppUtils.StatePickerDialog;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment {

    /**
     * Purchase used to prefill the form. init seeds it from StaticValues.purchase and may top it
     * up from the preference copy, and getPurchaseFromCache reads it once the country list is
     * ready.
     */
    Purchase cachedPurchase;
    private ViewGroup rootView;
    private EditText creditCardEditText, cardDateEditText, cardNameEditText, cvvEditText;
    private EditText emailEditText, firstNameEditText, lastNameEditText, address1EditText,
            address2EditText, cityEditText, stateEditText, zipCodeEditText,
            phoneEditText, countryEditText;
    private RadioGroup billingRadioGroup;
    private RadioButton billingRadioBtn, shippingRadioBtn;
    private ConstraintLayout billingAddresContainer;
    private TextInputLayout creditCardTextInputLayout, cardDateTextInputLayout,
            cardHolderTextInputLayout, cvvTextInputLayout;
    private TextInputLayout emailTextInputLayout, firstNameTextInputLayout, lastNameTextInputLayout,
            address1TextInputLayout, address2TextInputLayout, cityTextInputLayout,
            stateTextInputLayout, zipCodeTextInputLayout,
            phoneTextInputLayout, countryTextInputLayout;
    /**
     * One flag per field, all starting false; init sets isEmailValid to true because the email
     * field is read-only. The gate methods read these flags, and isAllAddressFieldsValid reads
     * neither isEmailValid nor isAddress2Valid, so those two never block the review button.
     */
    private boolean isCreditCardValid = false, isCardHolderNameValid = false,
            isCardDateValid = false, isCvvValid = false, isEmailValid = false, isFirstNameValid = false,
            isLastNameValid = false, isAddress1Valid = false, isAddress2Valid = false,
            isCityValid = false, isStateValid = false, isZipCodeValid = false,
            isPhoneValid = false, isCountryValid = false;
    private ImageView backIcon;
    private Button reviewOrderBtn;

    /**
     * Filled by init from the "states" array of the state.json asset through Gson.
     */
    private ArrayList<StateData> statesList;

    /**
     * Countries with their states and zip patterns, either a shallow clone of
     * StaticValues.countryDataList or the list parsed from the service. Positions returned by the
     * country picker index straight into this list, and the code-to-name lookups in
     * CountryStateUtils search it.
     */
    private ArrayList<CountryData> countryDataList;
    /**
     * Codes, not display names, are what the billing address stores. A null or empty country code
     * blocks the state picker and makes validateZipCode fail. isAllAddressFieldsValid recomputes
     * the state code from the displayed state name each time it runs.
     */
    private String selectedCountryCode, selectedStateCode;
    /**
     * Private clone of StaticValues.analysisResult, taken in init. The review button reads the
     * image id and product lists from it.
     */
    private AnalysisResult analysisResult;
    private TextView privacyTermsText;

    /**
     * Set in onAttach only when the host activity implements HomeFragmentsListener, and cleared in
     * onDetach. Every screen change from this fragment goes through it.
     */
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Created in init as non-cancelable, so the user cannot dismiss it while a request runs. Each
     * service callback dismisses it before branching on the result.
     */
    private ProgressDialog progressDialog;

    /**
     * Takes no arguments; all the data the screen needs is read from StaticValues when init runs.
     */
    public static PaymentFragment newInstance() {
        PaymentFragment paymentFragment = new PaymentFragment();
        return paymentFragment;
    }

    private void createClickableSpan() {
        // The text is trimmed before the spans are placed, and this trimmed copy is what gets set
        // back on the view. Both resource strings must appear in it, because a missing one gives
        // indexOf -1 and setSpan rejects a negative start.
        String fullText = privacyTermsText.getText().toString().trim();
        String privacyText = activityContext.getResources().getString(R.string.privacy_policy);
        int privacyStartIndex = fullText.indexOf(privacyText);
        // The end index is start plus length. For a text "See A and B" with privacy string "A",
        // the span covers index 4 up to 5, the exclusive end.
        int privacyEndIndex = fullText.indexOf(privacyText) + privacyText.length();

        String termsText = activityContext.getResources().getString(R.string.terms_and_conditions);
        int termsStartIndex = fullText.indexOf(termsText);
        int termsEndIndex = fullText.indexOf(termsText) + termsText.length();

        SpannableString ss = new SpannableString(fullText);

        ClickableSpan privacyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PRIVACY, null, false);
            }

            // Keeps the default link drawing from super but turns off the underline. The
            // ForegroundColorSpan added over the same range supplies the visible color.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan termsClickSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.TERMS_ONDITIONS, null, false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // Each range gets two spans: the clickable one for the tap and a ForegroundColorSpan for
        // the color. SPAN_EXCLUSIVE_EXCLUSIVE keeps them from growing if text is inserted at their
        // edges.
        ss.setSpan(privacyClickSpan, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.spannable_color)), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(termsClickSpan, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.spannable_color)), termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod. The
        // transparent highlight hides the selection flash shown when a link is pressed.
        privacyTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTermsText.setHighlightColor(Color.TRANSPARENT);

        privacyTermsText.setText(ss);
    }

    /**
     * Loads countries and states from the server. A 200 reply goes to onGetCountryDataSuccess,
     * which fills countryDataList and then prefills the form. A 401 hands over to
     * UnAutherizedHandler. Any other status goes to onGetCountryDataFail with the server message,
     * and a missing response gets the connection message with retry allowed.
     */
    private void getCountriesData() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        // Checks the session before the request is built, using the payment screen code.
        UnAutherizedHandler.checkSession(ScreenCodes.payment, activityContext);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int processCode) {
                // Dismissed first so the dialog closes on every outcome, including before an error
                // dialog appears.
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onGetCountryDataSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        // Defaults used when the error body is not JSON or lacks a key. getString
                        // throws on a missing "Message", which skips the RetryService read too,
                        // leaving an empty message and retry set to true.
                        boolean retryService = true;
                        String errorMessage = "";
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResponse.response);
                            errorMessage = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onGetCountryDataFail(errorMessage, retryService);
                    }
                } else {
                    String errorMessage = getResources().getString(R.string.please_check_your_internet_connection);
                    onGetCountryDataFail(errorMessage, true);
                }

            }
        });
        serviceManager.getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);

    }

    /**
     * Fills the form from cachedPurchase. Both call sites run it only after countryDataList is
     * set, which it needs to turn the stored country and state codes into display names. Each
     * setText fires that field's TextWatcher, so flags and the button update as the text lands.
     */
    private void getPurchaseFromCache() {

        if (cachedPurchase != null) {

            if (cachedPurchase.getBillingAddress() != null) {
                Address billingAddress = cachedPurchase.getBillingAddress();
                address1EditText.setText(billingAddress.getAddressLine1());
                address2EditText.setText(billingAddress.getAddressLine2());
                cityEditText.setText(billingAddress.getCity());
                emailEditText.setText(billingAddress.getEmail());
                firstNameEditText.setText(billingAddress.getFirstName());
                lastNameEditText.setText(billingAddress.getLastName());
                phoneEditText.setText(billingAddress.getPhoneNumber());

                // Stored codes are mapped to names for display. The codes themselves go straight
                // into selectedCountryCode and selectedStateCode, so the pickers and zip
                // validation work without a reverse lookup.
                String countryName = CountryStateUtils.getCountryNameFromCode(billingAddress.getCountry(), countryDataList);
                selectedCountryCode = billingAddress.getCountry();
                String stateName = CountryStateUtils.getStateNameFromCode(billingAddress.getState(), billingAddress.getCountry(), countryDataList);
                selectedStateCode = billingAddress.getState();

                countryEditText.setText(countryName);
                stateEditText.setText(stateName);

                zipCodeEditText.setText(billingAddress.getZipCode());
            }

            // Checking a radio button fires the group listener, which shows or hides the billing
            // box. With a separate billing address, each restored field is validated so missing or
            // bad values show their error at once. Email is included here, even though the address
            // gate does not read its flag.
            if (cachedPurchase.isBillingSameAsShipping()) {
                shippingRadioBtn.setChecked(true);
            } else {
                billingRadioBtn.setChecked(true);
                validateEmailId(emailEditText.getText().toString().trim());
                validateFirstName(firstNameEditText.getText().toString().trim());
                validateLastName(lastNameEditText.getText().toString().trim());
                validateAddress1(address1EditText.getText().toString().trim());
                validateCity(cityEditText.getText().toString().trim());
                validateState(stateEditText.getText().toString().trim());
                validateCountry(countryEditText.getText().toString().trim());
                validateZipCode(zipCodeEditText.getText().toString().trim());
                validatePhone(phoneEditText.getText().toString().trim());

            }

            if (cachedPurchase.getCreditCardDetails() != null) {
                CardDetails cardDetails = cachedPurchase.getCreditCardDetails();
                creditCardEditText.setText(cardDetails.getCardNumber());

                // Stored expiry is MMYY; display it as MM/YY
                String expString = cardDetails.getExpiryDate();
                StringBuffer newExpString = new StringBuffer();
                // Only strings longer than two characters get the slash, for example "0825"
                // becomes "08/25". A null, empty or two-character value leaves the buffer empty,
                // so the field shows nothing.
                if (expString != null && !expString.isEmpty() && expString.length() > 2) {
                    newExpString = new StringBuffer(expString);
                    newExpString.insert(2, "/");

                }
                cardDateEditText.setText(newExpString);


                cardNameEditText.setText(cardDetails.getNameOnCard());
                cvvEditText.setText(cardDetails.getCvv());
                // The expiry is validated in its displayed MM/YY form, the same form the date
                // picker writes.
                validateCreditCardDate(cardDateEditText.getText().toString().trim());
                validateCreditCardNumber(creditCardEditText.getText().toString().trim());
                validateCreditCardName(cardNameEditText.getText().toString().trim());
                validateCVV(cvvEditText.getText().toString().trim());
            }
            // A final repaint after all the restores, so the button matches the combined state of
            // every flag.
            updateSignInButtonState();
        }
    }

    /**
     * The host activity, captured at the start of init. Resources, dialogs, preferences and the
     * session checks all use it, so it is null until init runs.
     */
    Context activityContext;

    /**
     * Sends StaticValues.purchase, which the review button sets just before calling this, to the
     * tax service. A 200 reply goes to onTaxServiceSuccess, which stores the totals and navigates.
     * 401 goes to UnAutherizedHandler, and the other failures go to onFail, which re-enables the
     * review button and may offer a retry that calls this method again.
     */
    private void getShippingAndTaxPricing() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(ScreenCodes.payment, activityContext);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int processCode) {
                progressDialog.dismiss();
                if (serviceResponse.status && serviceResponse.response != null) {
                    if (serviceResponse.getStatusCode() == 200) {
                        onTaxServiceSuccess(serviceResponse.response);
                    } else if (serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    } else {
                        boolean retryService = true;
                        String errorMessage = "";
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResponse.response);
                            errorMessage = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onFail(errorMessage, retryService);
                    }
                } else {
                    String errorMessage = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(errorMessage, true);
                }
            }
        });
        Purchase purchase = StaticValues.purchase;
        serviceManager.getServiceTax(purchase, ServiceManager.GET_SERVICE_TAX);
        // Only builds a debug log line. Each id is prefixed with a comma and space, so ids a and b
        // log as ", a, b".
        StringBuilder productIds = new StringBuilder();
        if (StaticValues.purchase.getProductIdsList() != null) {
            for (String id :
                    StaticValues.purchase.getProductIdsList()) {
                productIds.append(", ").append(id);
            }

            Log.d("TEST", "product ids sent: " + productIds);
        }


    }

    /**
     * Builds the product list in this order: morning, evening, add-ons, gifts. Duplicates are
     * dropped by product id, and the result is sorted by display order. Add-on and gift ids are
     * looked up among the upsell products and match either a product id or its monthly
     * subscription's product id. When isFromOrders is true, add-ons and gifts are left out.
     */
    public static List<Product> getUniqueProducts(AnalysisResult analysisResult, boolean isFromOrders, boolean isFromReplenishment) {
        List<Product> productList = new ArrayList<>();
        List<Product> tempProductList = analysisResult.getMorningProducts();
        // Linear duplicate scan against what has been kept so far. A product that appears in both
        // the morning and evening lists is added only once, from the morning pass.
        for (Product product : tempProductList) {
            boolean isProductNotAdded = true;
            for (Product p : productList) {
                if (p.getProduct_id().equals(product.getProduct_id())) {
                    isProductNotAdded = false;
                    break;
                }
            }
            if (isProductNotAdded) {
                // The removal filter only applies to removable products when isFromReplenishment
                // is true, and drops those whose ids are in StaticValues.removedProducts. In every
                // other case the product is kept.
                if (product.isRemovable() && isFromReplenishment) {
                    if (!StaticValues.removedProducts.contains(product.getProduct_id()))
                        productList.add(product);
                } else
                    productList.add(product);
            }
        }
        tempProductList = analysisResult.getEveningProducts();
        for (Product product : tempProductList) {
            boolean isProductNotAdded = true;
            for (Product p : productList) {
                if (p.getProduct_id().equals(product.getProduct_id())) {
                    isProductNotAdded = false;
                    break;
                }
            }
            if (isProductNotAdded) {
                if (product.isRemovable() && isFromReplenishment) {
                    if (!StaticValues.removedProducts.contains(product.getProduct_id()))
                        productList.add(product);
                } else
                    productList.add(product);
            }
        }

        // An add-on id is skipped when some kept product already has that id, either as its own id
        // or as its subscription's id. This keeps a subscription variant from being added next to
        // its base product.
        if (AddOnFragment.addedProduct != null && AddOnFragment.addedProduct.size() > 0 && !isFromOrders) {
            List<Product> upsellProducts = analysisResult.getUpsellProducts();
            for (String id : AddOnFragment.addedProduct) {
                boolean isProductNotAdded = true;
                for (Product p : productList) {
                    MonthlySubscription monthlySubscription = null;
                    if (p != null && p.getMonthlySubscription() != null) {
                        monthlySubscription = p.getMonthlySubscription();
                    }
                    if (p.getProduct_id().equals(id) ||
                            (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                        isProductNotAdded = false;
                        break;
                    }
                }
                if (isProductNotAdded) {
                    // The first upsell product that matches wins because of the break. An id with
                    // no matching upsell product adds nothing.
                    for (Product p : upsellProducts) {
                        MonthlySubscription monthlySubscription = null;
                        if (p != null && p.getMonthlySubscription() != null) {
                            monthlySubscription = p.getMonthlySubscription();
                        }
                        if (p.getProduct_id().equals(id) ||
                                (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                            if (p.isRemovable() && isFromReplenishment) {
                                if (!StaticValues.removedProducts.contains(p.getProduct_id()))
                                    productList.add(p);
                            } else
                                productList.add(p);
                            break;
                        }
                    }
                }
            }
        }

        // Same lookup as the add-on block, driven by StaticValues.giftProductIds. Because it runs
        // after the add-ons, a gift that is also an add-on is not added twice.
        if (StaticValues.giftProductIds != null && StaticValues.giftProductIds.size() > 0 && !isFromOrders) {
            List<Product> upsellProducts = analysisResult.getUpsellProducts();
            for (String id : StaticValues.giftProductIds) {
                boolean isProductNotAdded = true;
                for (Product p : productList) {
                    MonthlySubscription monthlySubscription = null;
                    if (p != null && p.getMonthlySubscription() != null) {
                        monthlySubscription = p.getMonthlySubscription();
                    }
                    if (p.getProduct_id().equals(id) ||
                            (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                        isProductNotAdded = false;
                        break;
                    }
                }
                if (isProductNotAdded) {
                    for (Product p : upsellProducts) {
                        MonthlySubscription monthlySubscription = null;
                        if (p != null && p.getMonthlySubscription() != null) {
                            monthlySubscription = p.getMonthlySubscription();
                        }
                        if (p.getProduct_id().equals(id) ||
                                (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                            if (p.isRemovable() && isFromReplenishment) {
                                if (!StaticValues.removedProducts.contains(p.getProduct_id()))
                                    productList.add(p);
                            } else
                                productList.add(p);
                            break;
                        }
                    }
                }
            }
        }

        // Ascending by display order. Collections.sort is stable, so products with equal orders
        // keep their insertion order, morning first. For example, orders 3, 1, 2 come out as 1, 2,
        // 3.
        Collections.sort(productList, new Comparator<Product>() {
            @Override
            public int compare(Product o1, Product o2) {
                if (o1.getDisplayOrder() > o2.getDisplayOrder()) {
                    return 1;
                } else if (o1.getDisplayOrder() < o2.getDisplayOrder()) {
                    return -1;
                } else return 0;
            }
        });
        return productList;
    }

    /**
     * Walks products in the same order as getUniqueProducts but returns ids, unsorted. Unlike that
     * method, every seen product goes into the duplicate-check list before the removal filter, so
     * a removed product still blocks its duplicates. For add-ons or gifts matched through a
     * subscription, the subscription's product id is recorded, with no removal filter.
     */
    public static List<String> getUniqueProductsIds(AnalysisResult analysisResult, boolean isOrderScreen, boolean isFromReplenishment) {
        List<Product> productList = new ArrayList<>();
        List<String> productIds = new ArrayList<>();
        List<Product> tempProductList = analysisResult.getMorningProducts();
        for (Product product : tempProductList) {
            boolean isProductNotAdded = true;
            for (Product p : productList) {
                if (p.getProduct_id().equals(product.getProduct_id())) {
                    isProductNotAdded = false;
                    break;
                }
            }
            if (isProductNotAdded) {
                // The product is recorded for the duplicate check even when the removal filter
                // then keeps its id out of the result.
                productList.add(product);
                if (product.isRemovable() && isFromReplenishment) {
                    if (!StaticValues.removedProducts.contains(product.getProduct_id()))
                        productIds.add(product.getProduct_id());
                } else
                    productIds.add(product.getProduct_id());
            }
        }
        tempProductList = analysisResult.getEveningProducts();
        for (Product product : tempProductList) {
            boolean isProductNotAdded = true;
            for (Product p : productList) {
                if (p.getProduct_id().equals(product.getProduct_id())) {
                    isProductNotAdded = false;
                    break;
                }
            }
            if (isProductNotAdded) {
                productList.add(product);
                if (product.isRemovable() && isFromReplenishment) {
                    if (!StaticValues.removedProducts.contains(product.getProduct_id()))
                        productIds.add(product.getProduct_id());
                } else
                    productIds.add(product.getProduct_id());
            }
        }

        if (AddOnFragment.addedProduct != null && AddOnFragment.addedProduct.size() > 0 && !isOrderScreen) {
            List<Product> upsellProducts = analysisResult.getUpsellProducts();
            for (String id : AddOnFragment.addedProduct) {
                boolean isProductNotAdded = true;
                for (Product p : productList) {
                    MonthlySubscription monthlySubscription = null;
                    if (p != null && p.getMonthlySubscription() != null) {
                        monthlySubscription = p.getMonthlySubscription();
                    }
                    if (p.getProduct_id().equals(id) ||
                            (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                        isProductNotAdded = false;
                        break;
                    }
                }
                if (isProductNotAdded) {
                    for (Product p : upsellProducts) {
                        MonthlySubscription monthlySubscription = null;
                        if (p != null && p.getMonthlySubscription() != null) {
                            monthlySubscription = p.getMonthlySubscription();
                        }
                        if (p.getProduct_id().equals(id) ||
                                (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                            productList.add(p);
                            // When the match came through the subscription, the subscription id is
                            // what gets sent. For example, add-on id S1 that equals upsell product
                            // P's subscription id adds S1, not P's own id.
                            if (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id)) {
                                productIds.add(p.getMonthlySubscription().getProduct_id());
                                break;
                            } else {
                                if (p.isRemovable() && isFromReplenishment) {
                                    if (!StaticValues.removedProducts.contains(p.getProduct_id()))
                                        productIds.add(p.getProduct_id());
                                } else
                                    productIds.add(p.getProduct_id());
                            }
                            break;
                        }
                    }
                }
            }
        }


        if (StaticValues.giftProductIds != null && StaticValues.giftProductIds.size() > 0 && !isOrderScreen) {
            List<Product> upsellProducts = analysisResult.getUpsellProducts();
            for (String id : StaticValues.giftProductIds) {
                boolean isProductNotAdded = true;
                for (Product p : productList) {
                    MonthlySubscription monthlySubscription = null;
                    if (p != null && p.getMonthlySubscription() != null) {
                        monthlySubscription = p.getMonthlySubscription();
                    }
                    if (p.getProduct_id().equals(id) ||
                            (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                        isProductNotAdded = false;
                        break;
                    }
                }
                if (isProductNotAdded) {
                    for (Product p : upsellProducts) {
                        MonthlySubscription monthlySubscription = null;
                        if (p != null && p.getMonthlySubscription() != null) {
                            monthlySubscription = p.getMonthlySubscription();
                        }
                        if (p.getProduct_id().equals(id) ||
                                (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id))) {
                            productList.add(p);
                            if (monthlySubscription != null && monthlySubscription.getProduct_id().equals(id)) {
                                productIds.add(p.getMonthlySubscription().getProduct_id());
                                break;
                            } else {
                                if (p.isRemovable() && isFromReplenishment) {
                                    if (!StaticValues.removedProducts.contains(p.getProduct_id()))
                                        productIds.add(p.getProduct_id());
                                } else
                                    productIds.add(p.getProduct_id());
                            }
                            break;
                        }
                    }
                }
            }
        }

        // Ids come back in insertion order: morning, evening, add-ons, gifts.
        return productIds;
    }

    /**
     * Clears the error text on all ten billing address layouts when the user switches to billing
     * same as shipping, so hidden fields do not keep stale messages. The validity flags are left
     * as they are.
     */
    private void hideAddressFieldErrors() {
        emailTextInputLayout.setError(null);
        firstNameTextInputLayout.setError(null);
        lastNameTextInputLayout.setError(null);
        address1TextInputLayout.setError(null);
        address2TextInputLayout.setError(null);
        cityTextInputLayout.setError(null);
        stateTextInputLayout.setError(null);
        countryTextInputLayout.setError(null);
        zipCodeTextInputLayout.setError(null);
        phoneTextInputLayout.setError(null);
    }

    /**
     * Runs only when an analysis result and a login response are both in StaticValues; otherwise
     * it sends the user to the splash screen. The order matters. Views and listeners are wired
     * before the prefill because each setText in getPurchaseFromCache fires watchers that call
     * updateSignInButtonState, which needs billingRadioGroup and reviewOrderBtn. The prefill
     * itself waits for the country list.
     */
    private void init() {
        activityContext = getActivity();

        if (StaticValues.analysisResult != null && StaticValues.loginResponse != null) {
            try {
                // If cloning throws, the stack trace is printed and analysisResult stays unset.
                analysisResult = StaticValues.analysisResult.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            progressDialog = new ProgressDialog(activityContext);
            progressDialog.setCancelable(false);
            // Builds a dialog title styled with the Roboto-Medium font span and the indigo color.
            Typeface customFonts = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
            CustomTFSpan spanString = new CustomTFSpan(customFonts);
            SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
            title.setSpan(spanString, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0,
                    title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setTitle(title);
            progressDialog.setMessage(activityContext.getResources().getString(R.string.please_wait));

            privacyTermsText = rootView.findViewById(R.id.terms_and_conditions_text);
            backIcon = rootView.findViewById(R.id.back_icon_btn);
            // Back always returns to the shipping screen, with an empty bundle.
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SHIPPING_FRAGMENT, bundle, false, false);
                }
            });

            // The bundled state list is read from the state.json asset. A JSONException while
            // reading the "states" key is printed, not thrown.
            String jsonFileString = Utils.loadJSONFromAsset("state.json", activityContext);
            String data = "";

            try {
                JSONObject obj = new JSONObject(jsonFileString);
                data = obj.getString("states");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<StateData>>() {
            }.getType();
            statesList = gson.fromJson(data, type);

            reviewOrderBtn = rootView.findViewById(R.id.review_order);

            reviewOrderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button is never disabled by the state checks, so a tap with invalid data
                    // runs the else branch and shows every error. isAllAddressFieldsValid also
                    // re-derives the state code here. On the valid path the button is disabled
                    // until onFail re-enables it, or until the screen changes after success.
                    if (isAllAddressFieldsValid() && isAllCardDetailsAreValid()) {
                        reviewOrderBtn.setEnabled(false);
                        Purchase purchase = new Purchase();
                        // A billing address is built only when the billing radio button is chosen.
                        // Names, address lines and city get their first letter capitalized; email,
                        // phone and zip are stored trimmed as typed.
                        if (!isBillingAndShippingAddressEqual()) {
                            purchase.setBillingSameAsShipping(false);
                            Address billingAddress = new Address();
                            billingAddress.setAddressLine1(Utils.getFirstLetterCapital(address1EditText.getText().toString().trim()));
                            billingAddress.setAddressLine2(Utils.getFirstLetterCapital(address2EditText.getText().toString().trim()));
                            billingAddress.setCity(Utils.getFirstLetterCapital(cityEditText.getText().toString().trim()));
                            billingAddress.setEmail(emailEditText.getText().toString().trim());
                            billingAddress.setFirstName(Utils.getFirstLetterCapital(firstNameEditText.getText().toString().trim()));
                            billingAddress.setLastName(Utils.getFirstLetterCapital(lastNameEditText.getText().toString().trim()));
                            billingAddress.setPhoneNumber(phoneEditText.getText().toString().trim());
                            // Uses the picked code when there is one. Otherwise it looks the code
                            // up from the displayed name and keeps it in the field for the next
                            // submit.
                            if (selectedCountryCode != null && selectedCountryCode.length() > 0) {
                                billingAddress.setCountry(selectedCountryCode);
                            } else {
                                selectedCountryCode = CountryStateUtils.getCountryCodeFromCountryName(countryEditText.getText().toString().trim(), countryDataList);
                                billingAddress.setCountry(selectedCountryCode);
                            }
                            if (selectedStateCode != null && selectedStateCode.length() > 0) {
                                billingAddress.setState(selectedStateCode);
                            } else {
                                selectedStateCode = CountryStateUtils.getStateCodeFromStateName(stateEditText.getText().toString().trim(), selectedCountryCode, countryDataList);
                                billingAddress.setState(selectedStateCode);
                            }
                            billingAddress.setZipCode(zipCodeEditText.getText().toString().trim());
                            purchase.setBillingAddress(billingAddress);
                        } else {
                            purchase.setBillingSameAsShipping(true);
                        }
                        // The shipping address is carried over from the existing
                        // StaticValues.purchase, so that object must already be set when this
                        // screen submits.
                        purchase.setShippingAddress(StaticValues.purchase.getShippingAddress());
                        CardDetails cardDetails = new CardDetails();
                        cardDetails.setCardNumber(creditCardEditText.getText().toString().trim());
                        cardDetails.setNameOnCard(cardNameEditText.getText().toString().trim());
                        // The expiry is stored without the slash, for example "08/27" becomes
                        // "0827". getPurchaseFromCache inserts the slash back.
                        cardDetails.setExpiryDate(cardDateEditText.getText().toString().trim().replace("/",""));
                        cardDetails.setCvv(cvvEditText.getText().toString().trim());
                        cardDetails.setCardType("");
                        purchase.setCreditCardDetails(cardDetails);

                        purchase.setEmail(StaticValues.emailId);

                        // The image id links the order to the analysis held in analysisResult.
                        purchase.setImageID(analysisResult.getImageId());

                        // Called with isOrderScreen and isFromReplenishment both false, so add-on
                        // and gift ids are included and no removal filter applies.
                        List<String> productIdList = getUniqueProductsIds(analysisResult, false, false);
                        purchase.setProductIdsList(productIdList);

                        purchase.setImageID(analysisResult.getImageId());
                        // The promo code is attached only while StaticValues.isPromoCodeApplied is
                        // true; onTaxServiceSuccess later refreshes that flag from the server
                        // reply.
                        if (StaticValues.isPromoCodeApplied) {
                            purchase.setPromoCode(StaticValues.promocodeApplied);
                        }

                        // StaticValues.purchase keeps the full card details, CVV and expiry
                        // included, because getShippingAndTaxPricing reads this object right
                        // after.
                        StaticValues.purchase = purchase;
                        Gson gson = new Gson();
                        // For the preference copy, the card on the same purchase object is swapped
                        // for one holding only the number and name, so the saved JSON has no CVV
                        // or expiry. The full card is put back right after serializing, because
                        // this object is also StaticValues.purchase.
                        CardDetails storedCardDetails = new CardDetails();
                        storedCardDetails.setCardNumber(cardDetails.getCardNumber());
                        storedCardDetails.setNameOnCard(cardDetails.getNameOnCard());
                        storedCardDetails.setCardType("");
                        purchase.setCreditCardDetails(storedCardDetails);
                        String jsonCreatedString = gson.toJson(purchase);
                        purchase.setCreditCardDetails(cardDetails);
                        SharedPreferenceUtils.setSharedPreferenceValue(activityContext,
                                "purchase_info", jsonCreatedString);
                        getShippingAndTaxPricing();

                    } else {
                        // Running each validator shows error text on every field that is still
                        // empty or invalid. Address fields are checked only when the billing box
                        // is in use.
                        if (!isBillingAndShippingAddressEqual()) {
                            validateEmailId(emailEditText.getText().toString().trim());
                            validateFirstName(firstNameEditText.getText().toString().trim());
                            validateLastName(lastNameEditText.getText().toString().trim());
                            validateAddress1(address1EditText.getText().toString().trim());
                            validateCity(cityEditText.getText().toString().trim());
                            validateState(stateEditText.getText().toString().trim());
                            validateCountry(countryEditText.getText().toString().trim());
                            validateZipCode(zipCodeEditText.getText().toString().trim());
                            validatePhone(phoneEditText.getText().toString().trim());
                        }
                        validateCreditCardNumber(creditCardEditText.getText().toString().trim());
                        validateCreditCardName(cardNameEditText.getText().toString().trim());
                        validateCreditCardDate(cardDateEditText.getText().toString().trim());
                        validateCVV(cvvEditText.getText().toString().trim());
                    }
                }
            });

            creditCardEditText = rootView.findViewById(R.id.card_number);
            cardNameEditText = rootView.findViewById(R.id.card_holder_name);
            cardDateEditText = rootView.findViewById(R.id.exp_date);
            cvvEditText = rootView.findViewById(R.id.cvv);

            // Email is prefilled from StaticValues.emailId and cannot be focused or clicked. Its
            // flag is set to true here so the email field never blocks the form.
            emailEditText = rootView.findViewById(R.id.email_addr);
            isEmailValid = true;
            emailEditText.setFocusable(false);
            emailEditText.setClickable(false);
            emailEditText.setText(StaticValues.emailId);
            firstNameEditText = rootView.findViewById(R.id.first_name);
            lastNameEditText = rootView.findViewById(R.id.last_name);
            address1EditText = rootView.findViewById(R.id.addr1);
            address2EditText = rootView.findViewById(R.id.addr2);
            cityEditText = rootView.findViewById(R.id.city);
            stateEditText = rootView.findViewById(R.id.state);
            countryEditText = rootView.findViewById(R.id.country_et);
            zipCodeEditText = rootView.findViewById(R.id.zipcode);
            phoneEditText = rootView.findViewById(R.id.phone);
            billingRadioGroup = rootView.findViewById(R.id.billing_addr_radio_group);
            billingAddresContainer = rootView.findViewById(R.id.address_box);

            billingRadioBtn = rootView.findViewById(R.id.billing_radio_btn);
            shippingRadioBtn = rootView.findViewById(R.id.shipping_radio_btn);

            // Choosing the shipping option clears errors and hides the box. Both choices repaint
            // the button, since isAllAddressFieldsValid returns true straight away when the
            // shipping option is checked.
            billingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int resId) {
                    switch (resId) {
                        case R.id.billing_radio_btn:
                            billingAddresContainer.setVisibility(View.VISIBLE);
                            break;
                        case R.id.shipping_radio_btn:
                            hideAddressFieldErrors();
                            billingAddresContainer.setVisibility(View.GONE);
                            break;
                    }
                    updateSignInButtonState();
                }

            });

            creditCardTextInputLayout = rootView.findViewById(R.id.card_number_box);
            cardHolderTextInputLayout = rootView.findViewById(R.id.card_holder_box);
            cardDateTextInputLayout = rootView.findViewById(R.id.expiry_date_box);
            cvvTextInputLayout = rootView.findViewById(R.id.cvv_box);

            emailTextInputLayout = rootView.findViewById(R.id.email_box);
            firstNameTextInputLayout = rootView.findViewById(R.id.first_name_box);
            lastNameTextInputLayout = rootView.findViewById(R.id.last_name_box);
            address1TextInputLayout = rootView.findViewById(R.id.addr1_box);
            address2TextInputLayout = rootView.findViewById(R.id.addr2_box);
            cityTextInputLayout = rootView.findViewById(R.id.city_box);
            stateTextInputLayout = rootView.findViewById(R.id.state_box);
            countryTextInputLayout = rootView.findViewById(R.id.country_box);
            zipCodeTextInputLayout = rootView.findViewById(R.id.zip_code_box);
            phoneTextInputLayout = rootView.findViewById(R.id.phone_box);

            // Merges the in-memory purchase with the saved preference copy. The merge only runs
            // when the saved copy has card details. Those card details replace the in-memory ones
            // only when those are absent or have no card number. The saved billing address
            // replaces the in-memory one only when the saved copy uses a separate billing address
            // with a non-empty state and the in-memory one has no state.
            cachedPurchase = StaticValues.purchase;
            String purchaseFromCache = SharedPreferenceUtils.getSharedPreferenceString(activityContext, "purchase_info", "");
            if (purchaseFromCache != null && purchaseFromCache.length() > 0) {
                Type purchaseType = new TypeToken<Purchase>() {
                }.getType();
                Gson purchaseGson = new Gson();
                Purchase shippingResultObj = purchaseGson.fromJson(purchaseFromCache, purchaseType);
                if (shippingResultObj != null) {
                    try {
                        if (shippingResultObj.getCreditCardDetails() != null) {
                            if (cachedPurchase == null) {
                                cachedPurchase = new Purchase();
                            }
                            if (cachedPurchase.getCreditCardDetails() == null) {
                                CardDetails cardObj = shippingResultObj.getCreditCardDetails();
                                // CVV and expiry are cleared on the restored card so the user
                                // always enters them again; only the number and name come back.
                                cardObj.setCvv(null);
                                cardObj.setExpiryDate(null);
                                cachedPurchase.setCreditCardDetails(cardObj);
                            } else if (cachedPurchase.getCreditCardDetails().getCardNumber() == null) {
                                CardDetails cardObj = shippingResultObj.getCreditCardDetails();
                                cardObj.setCvv(null);
                                cardObj.setExpiryDate(null);
                                cachedPurchase.setCreditCardDetails(cardObj);
                            } else if (cachedPurchase.getCreditCardDetails().getCardNumber().equalsIgnoreCase("") ||
                                    cachedPurchase.getCreditCardDetails().getCardNumber().length() == 0) {
                                CardDetails cardObj = shippingResultObj.getCreditCardDetails();
                                cardObj.setCvv(null);
                                cardObj.setExpiryDate(null);
                                cachedPurchase.setCreditCardDetails(cardObj);
                            }

                            // When the saved copy used the shipping address for billing, there is
                            // no billing address to take from it.
                            if (shippingResultObj.isBillingSameAsShipping()) {
                                //Do nothing
                            } else {
                                if (shippingResultObj.getBillingAddress() != null && shippingResultObj.getBillingAddress().getState() != null &&
                                        !shippingResultObj.getBillingAddress().getState().equalsIgnoreCase("") &&
                                        shippingResultObj.getBillingAddress().getState().length() > 0) {
                                    if (cachedPurchase.getBillingAddress() == null) {
                                        cachedPurchase.setBillingAddress(shippingResultObj.getBillingAddress());
                                        cachedPurchase.setBillingSameAsShipping(shippingResultObj.isBillingSameAsShipping());
                                    } else {
                                        if (cachedPurchase.getBillingAddress().getState() == null) {
                                            cachedPurchase.setBillingAddress(shippingResultObj.getBillingAddress());
                                            cachedPurchase.setBillingSameAsShipping(shippingResultObj.isBillingSameAsShipping());
                                        } else {
                                            if (cachedPurchase.getBillingAddress().getState().equalsIgnoreCase("") ||
                                                    cachedPurchase.getBillingAddress().getState().length() == 0) {
                                                cachedPurchase.setBillingAddress(shippingResultObj.getBillingAddress());
                                                cachedPurchase.setBillingSameAsShipping(shippingResultObj.isBillingSameAsShipping());
                                            }
                                        }
                                    }
                                }
                            }
                            // StaticValues.purchase now points at the saved copy. cachedPurchase
                            // keeps its own reference, so the prefill uses the merged object.
                            StaticValues.purchase = shippingResultObj;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


            // On blur, the full validator runs and may show an error. On focus, the error is only
            // cleared if the number already passes, so no error appears while the user is still in
            // the field. The next field's keyboard action is then set from the flag.
            creditCardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String card = creditCardEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateCreditCardNumber(card);
                    } else {
                        if (FormValidationUtils.validateCreditCard(card)) {
                            creditCardTextInputLayout.setError(null);
                            isCreditCardValid = true;
                        }
                    }

                    if (!isCreditCardValid)
                        cardNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        cardNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    updateSignInButtonState();
                }
            });

            // While typing, the flag follows CreditCardUtils.isValid, and errors are only cleared
            // here, never shown. Blur and the submit path use
            // FormValidationUtils.validateCreditCard instead.
            creditCardEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // This repaint runs before afterTextChanged updates the flag. The second
                    // repaint in afterTextChanged is the one that reflects the new text.
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String card = editable.toString().trim();
                    if (CreditCardUtils.isValid(card)) {
                        creditCardTextInputLayout.setError(null);
                        isCreditCardValid = true;
                    } else {
                        isCreditCardValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // Same focus pattern as the card number, using validateName. The expiry field's
            // keyboard action depends on the result.
            cardNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String cardName = cardNameEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateCreditCardName(cardName);
                    } else {
                        if (FormValidationUtils.validateName(cardName)) {
                            cardHolderTextInputLayout.setError(null);
                            isCardHolderNameValid = true;
                        }
                    }
                    if (!isCardHolderNameValid)
                        cardDateEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        cardDateEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    updateSignInButtonState();
                }
            });

            cardNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String cardName = editable.toString().trim();
                    if (FormValidationUtils.validateName(cardName)) {
                        cardHolderTextInputLayout.setError(null);
                        isCardHolderNameValid = true;
                    } else {
                        isCardHolderNameValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // The expiry is chosen, not typed: a tap opens MonthYearPickerDialog. Its listener
            // writes MM/YY text, or empty text when the date is in the past.
            cardDateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker arg0, int year,
                                              int month, int changedDay) {
                            boolean isWrongDateSelected = false;
                            String expiryDate = "";
                            String monthNumber;
                            // Zero-pads one-digit months, so 3 becomes "03" while 12 stays "12".
                            if(month < 10)
                                monthNumber = "0"+month;
                            else
                                monthNumber = month+"";
                            // Calendar.MONTH counts from zero, so adding one makes it comparable
                            // with the picked month. In the current year, a month before the
                            // current one is flagged as wrong and the text is cleared. The year is
                            // cut to two digits, so 2027 becomes 27.
                            if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                                if (month < Calendar.getInstance().get(Calendar.MONTH) + 1)
                                    isWrongDateSelected = true;
                                else {
                                    expiryDate = monthNumber + "/" + year % 100;
                                }
                            } else {
                                expiryDate = monthNumber + "/" + year % 100;
                            }
                            cardDateEditText.setText(expiryDate);

                            // A rejected past date gets the invalid-expiry message. A date that
                            // passes here but fails FormValidationUtils.validateCreditCardDate
                            // gets the select-date message.
                            if (!isWrongDateSelected) {
                                if (FormValidationUtils.validateCreditCardDate(cardDateEditText.getText().toString().trim())) {
                                    cardDateTextInputLayout.setError(null);
                                    isCardDateValid = true;
                                } else {
                                    isCardDateValid = false;
                                    cardDateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_card_date));
                                }
                            } else {
                                isCardDateValid = false;
                                cardDateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_expiry_date));
                            }

                            updateSignInButtonState();
                        }
                    };

                    MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
                    Calendar calendar = Calendar.getInstance();
                    // Starting position of the picker when the field is empty.
                    int year = calendar.get(Calendar.YEAR) + 4;
                    int month = calendar.get(Calendar.MONTH) - 2;

                    String selectedExpDate = cardDateEditText.getText().toString();
                    // An existing MM/YY value sets the starting position instead, so "08/27" opens
                    // on month 8 of 2027.
                    if (!selectedExpDate.equalsIgnoreCase("") && selectedExpDate.length() > 0) {
                        String[] dateComponents = selectedExpDate.split("/");
                        month = Integer.parseInt(dateComponents[0]);
                        year = Integer.parseInt(dateComponents[1]) + 2000;
                    }

                    pickerDialog.setListener(listener, month, year);

                    pickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");

                }
            });

            // Same focus pattern, using the CVV validator: errors only on blur, and only cleared
            // on focus.
            cvvEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String cvv = cvvEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateCVV(cvv);
                    } else {
                        if (FormValidationUtils.validateCreditCardCVV(cvv)) {
                            cvvTextInputLayout.setError(null);
                            isCvvValid = true;
                        }
                    }
                    updateSignInButtonState();
                }
            });

            // While typing, the flag tracks validateCreditCardCVV in both directions; error text
            // is only ever cleared here.
            cvvEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String cvv = editable.toString().trim();
                    if (FormValidationUtils.validateCreditCardCVV(cvv)) {
                        cvvTextInputLayout.setError(null);
                        isCvvValid = true;
                    } else {
                        isCvvValid = false;
                    }
                    updateSignInButtonState();
                }
            });


            // Same focus pattern for email. In practice the field is not focusable, so this only
            // runs if that setting changes.
            emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String emailId = emailEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateEmailId(emailId);
                    } else {
                        if (FormValidationUtils.validateEmailAddress(emailId)) {
                            emailTextInputLayout.setError(null);
                            isEmailValid = true;
                        }
                    }

                    if (!isEmailValid)
                        firstNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        firstNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    updateSignInButtonState();

                }
            });

            emailEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                // The watcher only ever sets the email flag to true; it never clears it.
                @Override
                public void afterTextChanged(Editable editable) {
                    String emailAddr = editable.toString().trim();
                    if (FormValidationUtils.validateEmailAddress(emailAddr)) {
                        emailTextInputLayout.setError(null);
                        isEmailValid = true;
                    }
                    updateSignInButtonState();
                }
            });

            // First-name focus handling; the last-name field's keyboard action depends on this
            // flag.
            firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String firstName = firstNameEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateFirstName(firstName);
                    } else {
                        if (FormValidationUtils.validateName(firstName)) {
                            firstNameTextInputLayout.setError(null);
                            isFirstNameValid = true;
                        }
                    }

                    if (!isFirstNameValid)
                        lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    updateSignInButtonState();
                }
            });

            // While typing, the flag follows validateName, so the button can switch to enabled as
            // soon as the name passes.
            firstNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String firstName = editable.toString().trim();
                    if (FormValidationUtils.validateName(firstName)) {
                        firstNameTextInputLayout.setError(null);
                        isFirstNameValid = true;
                    } else {
                        isFirstNameValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // Last-name focus handling; the first address line's keyboard action depends on this
            // flag.
            lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String lastName = lastNameEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateLastName(lastName);
                    } else {
                        if (FormValidationUtils.validateName(lastName)) {
                            lastNameTextInputLayout.setError(null);
                            isLastNameValid = true;
                        }
                    }

                    if (!isLastNameValid)
                        address1EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        address1EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    updateSignInButtonState();
                }
            });

            lastNameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String lastName = editable.toString().trim();
                    if (FormValidationUtils.validateName(lastName)) {
                        lastNameTextInputLayout.setError(null);
                        isLastNameValid = true;
                    } else {
                        isLastNameValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            address1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String address1 = address1EditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateAddress1(address1);
                    } else {
                        if (FormValidationUtils.validateName(address1)) {
                            address1TextInputLayout.setError(null);
                            isAddress1Valid = true;
                        }
                    }

                    if (!isAddress1Valid)
                        address2EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        address2EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    updateSignInButtonState();

                }
            });

            address1EditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                // The flag goes false only when the text is empty. Non-empty text that fails
                // validateName leaves the previous flag value in place.
                @Override
                public void afterTextChanged(Editable editable) {
                    String address1 = editable.toString().trim();
                    if (FormValidationUtils.validateName(address1)) {
                        address1TextInputLayout.setError(null);
                        isAddress1Valid = true;
                    } else if (address1.length() == 0) {
                        isAddress1Valid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // City uses the same focus pattern as the names, with validateName as its check.
            cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String city = cityEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateCity(city);
                    } else {
                        if (FormValidationUtils.validateName(city)) {
                            cityTextInputLayout.setError(null);
                            isCityValid = true;
                        }
                    }
                    updateSignInButtonState();
                }
            });

            cityEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String city = editable.toString().trim();
                    if (FormValidationUtils.validateName(city)) {
                        cityTextInputLayout.setError(null);
                        isCityValid = true;
                    } else {
                        isCityValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // The state picker needs a selected country, and it lists that country's states from
            // countryDataList. It reuses DatePickerDialog.OnDateSetListener, and the first int
            // carries the picked position. -1 means nothing was picked, so the current text is
            // simply validated again.
            stateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker arg0, int position,
                                              int month, int changedDay) {
                            if (selectedCountryCode != null && selectedCountryCode.length() > 0) {
                                if (position != -1) {
                                    String stateName = "";
                                    ArrayList<StateData> stateDataList = null;
                                    CountryData countryData = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode, countryDataList);
                                    // The code from the picked row is saved, so the billing
                                    // address does not depend on a lookup by name.
                                    stateDataList = countryData.getStates();
                                    if (stateDataList != null) {
                                        stateName = stateDataList.get(position).getStateName();
                                        selectedStateCode = stateDataList.get(position).getStateCode();
                                    }

                                    stateEditText.setText(stateName);
                                }
                                String stateName = stateEditText.getText().toString().trim();
                                if (validateState(stateName)) {
                                    stateTextInputLayout.setError(null);
                                    isStateValid = true;
                                } else {
                                    isStateValid = false;
                                    stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));
                                }
                            } else {
                                // When no country is selected, the error is shown on the country
                                // field, since that is what the user has to fix first.
                                isCountryValid = false;
                                countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                            }

                            if (!isStateValid)
                                zipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                            else
                                zipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            updateSignInButtonState();
                        }
                    };

                    StatePickerDialog pickerDialog = new StatePickerDialog();
                    if (selectedCountryCode != null && selectedCountryCode.length() > 0) {

                        ArrayList<StateData> stateDataList = null;
                        CountryData countryData = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode, countryDataList);
                        stateDataList = countryData.getStates();

                        pickerDialog.setListener(activityContext, listener, stateDataList);
                        pickerDialog.show(getFragmentManager(), "StatePickerDialog");
                    } else {
                        isCountryValid = false;
                        countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                    }

                }
            });

            // The country picker returns a position into countryDataList. If a valid state was
            // already chosen and the new country's code differs, the state is cleared with an
            // error, because state codes belong to one country. A zip already entered is then
            // checked again against the new country's pattern.
            countryEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker arg0, int position,
                                              int month, int changedDay) {

                            if (position != -1) {
                                String counName = "";
                                if (countryDataList != null) {
                                    counName = countryDataList.get(position).getCountryName();
                                    if (isStateValid && selectedCountryCode != null && !selectedCountryCode.equalsIgnoreCase(countryDataList.get(position).getCountryCode())) {
                                        selectedStateCode = "";
                                        stateEditText.setText("");
                                        isStateValid = false;
                                        stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));
                                    }
                                    selectedCountryCode = countryDataList.get(position).getCountryCode();
                                }
                                countryEditText.setText(counName);
                            }
                            String countryName = countryEditText.getText().toString().trim();
                            if (validateCountry(countryName)) {
                                countryTextInputLayout.setError(null);
                                isCountryValid = true;
                            } else {
                                isCountryValid = false;
                                countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                            }
                            if (zipCodeEditText.getText().toString().trim().length() > 0) {
                                // Switching to CA reformats a zip that is already typed, for
                                // example "K1A0B1" becomes "K1A 0B1", before it is validated.
                                if (selectedCountryCode != null
                                        && selectedCountryCode.equalsIgnoreCase("CA")
                                        && zipCodeEditText.getText().toString().length() > 3 &&
                                        zipCodeEditText.getText().toString().charAt(3) != ' ') {
                                    zipCodeEditText.getText().insert(3, " ");
                                }
                                String zipCode = zipCodeEditText.getText().toString().trim();
                                validateZipCode(zipCode);
                            }


                            updateSignInButtonState();
                        }
                    };

                    StatePickerDialog pickerDialog = new StatePickerDialog();


                    pickerDialog.setCountryListener(activityContext, listener, countryDataList);
                    pickerDialog.show(getFragmentManager(), "Country picker dialog");


                }
            });
            // Zip validation uses the pattern that getCountryRegXFromCode returns for the selected
            // country. On focus, the error is only cleared when the zip already matches.
            zipCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String zipCode = zipCodeEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validateZipCode(zipCode);
                    } else {
                        if (FormValidationUtils.validateZipByCountryCode(zipCode, CountryStateUtils.getCountryRegXFromCode(selectedCountryCode, countryDataList))) {
                            zipCodeTextInputLayout.setError(null);
                            isZipCodeValid = true;
                        }
                    }

                    if (!isZipCodeValid)
                        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    else
                        phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    updateSignInButtonState();
                }
            });

            zipCodeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    Log.d("TAG", "onTextChanged: s " + s + " start " + i + " before " + i1 + " count " + i2);
                    zipCodeEditText.requestFocus(zipCodeEditText.getText().toString().length());
                    // Canadian postal codes get a space after the third character
                    if (selectedCountryCode != null
                            && selectedCountryCode.equalsIgnoreCase("CA")
                            && zipCodeEditText.getText().toString().length() > 3 &&
                            zipCodeEditText.getText().toString().charAt(3) != ' ') {
                        // Inserting the space fires this watcher again. On that pass index 3
                        // already holds a space, so the insert does not repeat.
                        zipCodeEditText.getText().insert(3, " ");
                        Log.d("TAG", "onTextChanged: came to length constraint ");
                    }
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The flag tracks the country pattern in both directions while typing; error
                    // text only appears on blur or submit.
                    String zipCode = editable.toString().trim();
                    if (FormValidationUtils.validateZipByCountryCode(zipCode, CountryStateUtils.getCountryRegXFromCode(selectedCountryCode, countryDataList))) {
                        zipCodeTextInputLayout.setError(null);
                        isZipCodeValid = true;
                    } else {
                        isZipCodeValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // Phone uses the same focus-and-watch pattern, with FormValidationUtils.validatePhone
            // as its check.
            phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    String phone = phoneEditText.getText().toString().trim();
                    if (!hasFocus) {
                        validatePhone(phone);
                    } else {
                        if (FormValidationUtils.validatePhone(phone)) {
                            phoneTextInputLayout.setError(null);
                            isPhoneValid = true;
                        }
                    }
                    updateSignInButtonState();
                }
            });

            phoneEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String phone = editable.toString().trim();
                    if (FormValidationUtils.validatePhone(phone)) {
                        phoneTextInputLayout.setError(null);
                        isPhoneValid = true;
                    } else {
                        isPhoneValid = false;
                    }
                    updateSignInButtonState();
                }
            });
            // The span setup needs privacyTermsText, which init found at the start.
            createClickableSpan();
            // A cached country list is cloned, a shallow copy, and the form is prefilled right
            // away. Otherwise the list is fetched, and onGetCountryDataSuccess prefills the form
            // when it arrives.
            if (StaticValues.countryDataList != null && StaticValues.countryDataList.size() > 0) {
                countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
                getPurchaseFromCache();
            } else
                getCountriesData();
        } else {
            // Without an analysis result and a login response there is nothing to pay for, so the
            // user is sent back to the splash screen.
            homeFragmentsListener.moveToSplashScreen();
        }
    }

    /**
     * Returns true when billing uses the shipping address. Otherwise it has side effects: it looks
     * up the state code from the displayed state name, and clears the state text and flag when no
     * code matches. An empty country clears the country text and flag. updateSignInButtonState
     * calls it on every keystroke, so these side effects run often.
     */
    private boolean isAllAddressFieldsValid() {
        boolean isAllAddressFieldsValid = true;
        boolean isBillingSameAsShipping = billingRadioGroup.getCheckedRadioButtonId() == R.id.shipping_radio_btn;
        if (isBillingSameAsShipping)
            isAllAddressFieldsValid = true;
        else {
            if (selectedCountryCode != null && selectedCountryCode.length() > 0) {
                selectedStateCode = CountryStateUtils.getStateCodeFromStateName(stateEditText.getText().toString().trim(), selectedCountryCode, countryDataList);
                if (selectedStateCode != null && selectedStateCode.length() > 0) {
                    //do nothing
                } else {
                    isStateValid = false;
                    stateEditText.setText("");
                }
            } else {
                isCountryValid = false;
                countryEditText.setText("");
            }
            if (isFirstNameValid && isLastNameValid && isAddress1Valid && isCityValid && isStateValid &&
                    isCountryValid && isZipCodeValid && isPhoneValid)
                isAllAddressFieldsValid = true;
            else
                isAllAddressFieldsValid = false;
        }

        return isAllAddressFieldsValid;
    }

    /**
     * All four card flags must be true: number, holder name, expiry and CVV.
     */
    private boolean isAllCardDetailsAreValid() {
        return isCreditCardValid && isCardHolderNameValid && isCardDateValid && isCvvValid;
    }

    /**
     * Reports which radio button is checked; it does not compare the two addresses.
     */
    private boolean isBillingAndShippingAddressEqual() {
        boolean isBillingSameAsShipping = billingRadioGroup.getCheckedRadioButtonId() == R.id.shipping_radio_btn;
        return isBillingSameAsShipping;
    }

    /**
     * Runs once onTaxServiceSuccess has stored the totals; the review screen gets an empty bundle.
     */
    private void moveTOReivewOrder() {
        Bundle bundle = new Bundle();
        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER, bundle, false, false);
    }

    /**
     * Re-enables the review button that the submit disabled. An empty message, or the literal text
     * null, is replaced with a generic try-again message. When a retry is allowed, the Retry
     * button calls getShippingAndTaxPricing again, which resends the current
     * StaticValues.purchase.
     */
    private void onFail(String errorMessage, boolean shouldRetryService) {
        reviewOrderBtn.setEnabled(true);
        if (errorMessage.equalsIgnoreCase("") || errorMessage.equalsIgnoreCase("null") || errorMessage.isEmpty())
            errorMessage = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);

        DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

            }
        };

        DialogInterface.OnClickListener retryBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getShippingAndTaxPricing();
            }
        };

        if (shouldRetryService)
            DialogUtils.showAlert(activityContext, errorMessage, activityContext.getResources().getString(R.string.ok), dialogButtonClickListener,
                    activityContext.getResources().getString(R.string.retry),
                    retryBtnClickListener);
        else
            DialogUtils.showAlert(activityContext, errorMessage, activityContext.getResources().getString(R.string.ok), dialogButtonClickListener);
    }

    /**
     * Unlike onFail, a retryable failure gets only a Retry button, and it reloads the country
     * list. A non-retryable one gets an OK button with no listener.
     */
    private void onGetCountryDataFail(String errorMessage, boolean shouldRetryService) {
        if (errorMessage.equalsIgnoreCase("") || errorMessage.equalsIgnoreCase("null") || errorMessage.isEmpty())
            errorMessage = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);

        DialogInterface.OnClickListener retryBtnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                getCountriesData();
            }
        };
        if (shouldRetryService)
            DialogUtils.showAlert(activityContext, errorMessage, activityContext.getResources().getString(R.string.retry), retryBtnClickListener);
        else
            DialogUtils.showAlert(activityContext, errorMessage, activityContext.getResources().getString(R.string.ok), null);
    }

    /**
     * Parses the country list, stores a clone in StaticValues.countryDataList so the next init can
     * skip the request, and then prefills the form.
     */
    private void onGetCountryDataSuccess(String jsonString) {
        Gson gson = new Gson();
        //Code to deserialise country data json string in country data object
        Type type = new TypeToken<List<CountryData>>() {
        }.getType();
        countryDataList = gson.fromJson(jsonString, type);
        StaticValues.countryDataList = (ArrayList<CountryData>) countryDataList.clone();
        getPurchaseFromCache();
    }

    /**
     * Logs the payment-start event, then reads the totals and promo fields from the reply.
     * getDouble or getBoolean throws on the first missing key. For example, if "totalTax" is
     * missing, the earlier values are kept, totalTax stays 0, and the promo and shipping-text
     * statics keep their old values. The totals are stored and the review screen opens even when
     * parsing fails.
     */
    private void onTaxServiceSuccess(String jsonString) {

        FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.INITIATE_PAYMENT);
        double shippingPrice = 0;
        double subTotal = 0;
        double taxPercentage = 0;
        double total = 0;
        double totalTax = 0;

        if (jsonString != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                shippingPrice = jsonObject.getDouble("shippingPrice");
                subTotal = jsonObject.getDouble("subTotal");
                taxPercentage = jsonObject.getDouble("taxPercentage");
                total = jsonObject.getDouble("total");
                totalTax = jsonObject.getDouble("totalTax");
                String promoCodeRes = jsonObject.getString("message");
                boolean isPromoApplied = jsonObject.getBoolean("promoCodeApplied");
                double promoCodeDiscount = jsonObject.getDouble("promocodeDiscount");
                StaticValues.isFreeShipping = jsonObject.getBoolean("freeShipping");
                StaticValues.shippingText = jsonObject.getString("shippingMethodDisplayText");
                StaticValues.promoCodeResponse = promoCodeRes;
                StaticValues.isPromoCodeApplied = isPromoApplied;
                StaticValues.promoCodeDiscount = promoCodeDiscount;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        StaticValues.shippingPrice = shippingPrice;
        StaticValues.subTotal = subTotal;
        StaticValues.taxPercentage = taxPercentage;
        StaticValues.total = total;
        StaticValues.totalTax = totalTax;
        moveTOReivewOrder();
    }

    /**
     * Only the background drawable changes, and the button stays enabled. Taps on invalid data
     * reach the click handler, which shows the errors.
     */
    private void updateSignInButtonState() {
        if (isAllAddressFieldsValid() && isAllCardDetailsAreValid()) {
            reviewOrderBtn.setBackground(getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            reviewOrderBtn.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Only checks that the text is not empty; the parameter holds the address line despite its
     * name.
     */
    private void validateAddress1(String firstName) {
        if (firstName.length() == 0) {
            address1TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
            isAddress1Valid = false;
        } else {
            address1TextInputLayout.setError(null);
            isAddress1Valid = true;
        }
    }

    private void validateAddress2(String firstName) {
        if (firstName.length() == 0) {
            address2TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
            isAddress2Valid = false;
        } else {
            address2TextInputLayout.setError(null);
            isAddress2Valid = true;
        }
    }

    /**
     * Three outcomes: empty shows the enter-CVV message, failing validateCreditCardCVV shows the
     * invalid-CVV message, and anything else clears the error and sets the flag.
     */
    private void validateCVV(String cvv) {
        if (cvv.length() == 0) {
            cvvTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_cvv));
            isCvvValid = false;
        } else if (cvv.length() > 0 && !FormValidationUtils.validateCreditCardCVV(cvv)) {
            cvvTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_cvv));
            isCvvValid = false;
        } else {
            cvvTextInputLayout.setError(null);
            isCvvValid = true;
        }
    }

    /**
     * City goes through the name validator, so the same character rules as first and last name
     * apply.
     */
    private void validateCity(String firstName) {
        if (firstName.length() == 0) {
            cityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_city));
            isCityValid = false;
        } else if (firstName.length() > 0 && !FormValidationUtils.validateName(firstName)) {
            cityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_city));
            isCityValid = false;
        } else {
            cityTextInputLayout.setError(null);
            isCityValid = true;
        }
    }

    /**
     * Only checks that the text is not empty, and returns the flag for the country picker
     * listener. The selected code is checked separately in isAllAddressFieldsValid.
     */
    private boolean validateCountry(String country) {
        if (country.length() == 0) {
            countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_country));
            isCountryValid = false;
        } else {
            countryTextInputLayout.setError(null);
            isCountryValid = true;
        }
        return isCountryValid;
    }

    /**
     * Expects the MM/YY text that the picker writes. Empty text gets the select message; text that
     * fails validateCreditCardDate gets the invalid-expiry message.
     */
    private void validateCreditCardDate(String cardDate) {
        if (cardDate.length() == 0) {
            cardDateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_card_date));
            isCardDateValid = false;
        } else if (cardDate.length() > 0 && !FormValidationUtils.validateCreditCardDate(cardDate)) {
            cardDateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_expiry_date));
            isCardDateValid = false;
        } else {
            cardDateTextInputLayout.setError(null);
            isCardDateValid = true;
        }
    }

    private void validateCreditCardName(String cardName) {
        if (cardName.length() == 0) {
            cardHolderTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_card_holder_name));
            isCardHolderNameValid = false;
        } else if (cardName.length() > 0 && !FormValidationUtils.validateName(cardName)) {
            cardHolderTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_card_holder_name));
            isCardHolderNameValid = false;
        } else {
            cardHolderTextInputLayout.setError(null);
            isCardHolderNameValid = true;
        }
    }

    /**
     * Blur and submit use FormValidationUtils.validateCreditCard here, while the typing watcher
     * uses CreditCardUtils.isValid.
     */
    private void validateCreditCardNumber(String number) {
        if (number.length() == 0) {
            creditCardTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_card_number));
            isCreditCardValid = false;
        } else if (number.length() > 0 && !FormValidationUtils.validateCreditCard(number)) {
            creditCardTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_card_number));
            isCreditCardValid = false;
        } else {
            creditCardTextInputLayout.setError(null);
            isCreditCardValid = true;
        }
    }

    /**
     * Standard three-way check: empty, fails validateEmailAddress, or valid.
     */
    private void validateEmailId(String emailId) {
        if (emailId.length() == 0) {
            emailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_email));
            isEmailValid = false;
        } else if (emailId.length() > 0 && !FormValidationUtils.validateEmailAddress(emailId)) {
            emailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_email));
            isEmailValid = false;
        } else {
            emailTextInputLayout.setError(null);
            isEmailValid = true;
        }
    }

    /**
     * Empty gets the enter message and failing validateName gets the invalid message; the flag
     * follows.
     */
    private void validateFirstName(String firstName) {
        if (firstName.length() == 0) {
            firstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_first_name));
            isFirstNameValid = false;
        } else if (firstName.length() > 0 && !FormValidationUtils.validateName(firstName)) {
            firstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_first_name));
            isFirstNameValid = false;
        } else {
            firstNameTextInputLayout.setError(null);
            isFirstNameValid = true;
        }
    }

    /**
     * Same three-way check as the first name, applied to the last name.
     */
    private void validateLastName(String lastName) {
        if (lastName.length() == 0) {
            lastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_last_name));
            isLastNameValid = false;
        } else if (lastName.length() > 0 && !FormValidationUtils.validateName(lastName)) {
            lastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_last_name));
            isLastNameValid = false;
        } else {
            lastNameTextInputLayout.setError(null);
            isLastNameValid = true;
        }
    }

    /**
     * Phone is checked with FormValidationUtils.validatePhone, which is not tied to the selected
     * country.
     */
    private void validatePhone(String phone) {
        if (phone.length() == 0) {
            phoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_phone));
            isPhoneValid = false;
        } else if (phone.length() > 0 && !FormValidationUtils.validatePhone(phone)) {
            phoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_phone));
            isPhoneValid = false;
        } else {
            phoneTextInputLayout.setError(null);
            isPhoneValid = true;
        }
    }

    /**
     * Only checks that the text is not empty. It returns the flag so the state picker listener can
     * use it directly; the code lookup happens in isAllAddressFieldsValid.
     */
    private boolean validateState(String state) {
        if (state.length() == 0) {
            stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_state));
            isStateValid = false;
        } else {
            stateTextInputLayout.setError(null);
            isStateValid = true;
        }
        return isStateValid;
    }

    /**
     * A country must be selected first, because its pattern decides which zips are valid. Without
     * one, the zip gets the select-country error whatever it contains.
     */
    private void validateZipCode(String zipCode) {
        if (selectedCountryCode == null || selectedCountryCode.length() == 0) {
            zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
            isZipCodeValid = false;
        } else {
            if (zipCode.length() == 0) {
                zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_zip_code));
                isZipCodeValid = false;
            } else if (zipCode.length() > 0 && !FormValidationUtils.validateZipByCountryCode(zipCode, CountryStateUtils.getCountryRegXFromCode(selectedCountryCode, countryDataList))) {
                zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_zip_code));
                isZipCodeValid = false;
            } else {
                zipCodeTextInputLayout.setError(null);
                isZipCodeValid = true;
            }
        }
    }

    /**
     * init runs here because onCreateView has already set rootView and the activity is attached,
     * so findViewById and getActivity both work.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        init();
    }

    /**
     * The listener is cast only when the activity implements the interface; otherwise it stays
     * null.
     */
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

    /**
     * Inflated without attaching to the container, since the fragment manager adds the view
     * itself.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.payment, container, false);
        return rootView;
    }

    /**
     * Asks the runtime for garbage collection twice; both calls are requests that the runtime may
     * ignore.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (homeFragmentsListener != null)
            homeFragmentsListener = null;
    }


}

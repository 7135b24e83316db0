/*
 * Collects a shipping address on a checkout screen, validates it field by field, then stores it in
 * the shared purchase and in cached preferences before moving on to payment or order review. init
 * wires the form. Most text fields get a focus listener that shows error text when focus leaves
 * and a text watcher that quietly rechecks on each edit, and both call updateSignInButtonState.
 * That method repaints the save button from per-field boolean flags that every listener and
 * validator share. Country and state data come from StaticValues.countryDataList, or from a
 * service call when that list is empty. A saved address is filled in only once that list is
 * present. The user must pick a country before a state, and the zip pattern depends on the chosen
 * country.
 */
package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.AnalysisResult;
import Models.CountryData;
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.solronix.acneintelligence.AppUtils.StatePickerDialog;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.HomeActivity;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddressFragment extends Fragment {
    private ViewGroup rootView;
    /**
     * Set from getActivity in init. Used for resources, dialogs, preferences and pickers, so
     * nothing here works before init runs.
     */
    Context activity;
    private EditText addr1,addr2,email,city,firstName,lastNameEditText,phoneNumber,zipCode,state,country;
    private TextInputLayout addr1_TextInputLayout,addr2_TextInputLayout,email_TextInputLayout,cityTextInputLayout,firstName_TextInputLayout,
            last_Name_TextInputLayout,
            phoneTextInputLayout,zipCodeTextInputLayout,stateTextInputLayout,countryTextInputLayout;
    private Button saveContinueBtn;
    private boolean isEmailValid = false,isFirstNameValid = false,isLastNameValid = false,isAddress1Valid = false,isAddress2Valid = false,
            isCityValid = false,isCountryValid = false,isStateValid = false,isZipCodeValid = false,isPhoneValid = false;
    private TextView privacyTermsText;
    private HomeFragmentsListener homeFragmentsListener;
    private ImageView backIcon;
    /**
     * The default is order summary. onCreate replaces it with the "backScreen" argument whenever
     * arguments exist, and Bundle.getInt yields 0 when that key is absent. The back icon goes to
     * the special order summary only when this equals ScreenCodes.specialOrderSummary.
     */
    int backScreen = ScreenCodes.orderSummary;
    /**
     * Source of the address used to prefill the form. It is taken from StaticValues.purchase, or
     * rebuilt from the cached "purchase_info" JSON when that is null.
     */
    private Purchase purchase;
    /**
     * Local clone of StaticValues.analysisResult. It stays null if cloning throws, and it is then
     * passed on as null to getUniqueProducts.
     */
    private AnalysisResult analysisResult;
    private ProgressDialog progressDialog;
    /**
     * Shallow ArrayList copy of StaticValues.countryDataList. Every name, code and zip-pattern
     * lookup in this class goes through it, so it must be set before any prefill or picker use.
     */
    private ArrayList<CountryData> countryDataList;
    /**
     * The country code is set by the country picker, by prefill, or by lookup from the country
     * text on save. The state code is set by the state picker and is recomputed from the state
     * text on every call to isAllFieldsValid.
     */
    private String selectedCountryCode,selectedStateCode;

    /**
     * Returns a fragment with no arguments, so backScreen keeps its order-summary default unless
     * arguments are attached later.
     */
    public static ShippingAddressFragment newInstance() {
        return new ShippingAddressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept because init looks up every view through it after the host activity
        // exists.
        rootView = (ViewGroup) inflater.inflate(R.layout.shipping_address, container, false);
        return  rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs here rather than in onCreateView because it needs both getActivity and the
        // inflated rootView.
        super.onActivityCreated(savedInstanceState);
        init();

    }

    private void init(){

        activity=getActivity();
        // Both the analysis result and the login response must be present. Otherwise none of the
        // form is wired and the listener is asked to move to the splash screen.
        if (StaticValues.analysisResult != null && StaticValues.loginResponse != null) {

            try {
                // If clone throws, the trace is printed and analysisResult stays null.
                analysisResult = StaticValues.analysisResult.clone ();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace ();
            }

            // The dialog cannot be cancelled by the user; only the service callback dismisses it.
            // Its title is the app name with the Roboto Medium font and indigo colour spanned over
            // its whole length.
            progressDialog = new ProgressDialog (activity);
            progressDialog.setCancelable (false);
            Typeface typeFace = TypeFaces.getTypeFace (activity , "fonts/Roboto-Medium.ttf");
            CustomTFSpan TfSpan = new CustomTFSpan (typeFace);
            SpannableString ss1 = new SpannableString (activity.getResources ().getString (R.string.app_name));
            ss1.setSpan (TfSpan , 0 , ss1.length () , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan (new ForegroundColorSpan (activity.getResources ().getColor (R.color.indigo_blue)) , 0 , ss1.length () , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setTitle (ss1);
            progressDialog.setMessage (activity.getResources ().getString (R.string.please_wait));
            privacyTermsText = rootView.findViewById(R.id.terms_and_conditions_text);

            backIcon = rootView.findViewById(R.id.back_icon_btn);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // An empty bundle goes with the back navigation. The last two flags are the
                   // same as those used for every back move in this class.
                   Bundle bundle=new Bundle();
                    if(backScreen == ScreenCodes.specialOrderSummary) {
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.SPECIAL_ORDER_SUMMARY, bundle,true,false);
                    }else {
                        homeFragmentsListener.onChangeScreen(HomeActivity.Screens.ORDER_SUMMARY, bundle,true,false);
                    }
                }
            });
            // privacyTermsText must be looked up first, because createClickableSpan reads its
            // current text to place the link spans.
            createClickableSpan();
            email = rootView.findViewById(R.id.email_addr);
            // The email field is display-only: it is filled from StaticValues.emailId and marked
            // valid up front, so it is never edited here.
            email.setFocusable(false);
            email.setClickable(false);
            isEmailValid = true;
            email.setText(StaticValues.emailId);
            firstName = rootView.findViewById(R.id.first_name);
            lastNameEditText = rootView.findViewById(R.id.last_name);
            addr1 = rootView.findViewById(R.id.addr1);
            addr2 = rootView.findViewById(R.id.addr2);
            city = rootView.findViewById(R.id.city);
            country = rootView.findViewById(R.id.country_et);
            state = rootView.findViewById(R.id.state);
            zipCode = rootView.findViewById(R.id.zipcode);
            phoneNumber = rootView.findViewById(R.id.phone);

            email_TextInputLayout= rootView.findViewById(R.id.email_box);
            firstName_TextInputLayout = rootView.findViewById(R.id.first_name_box);
            last_Name_TextInputLayout = rootView.findViewById(R.id.last_name_box);
            addr1_TextInputLayout = rootView.findViewById(R.id.addr1_box);
            addr2_TextInputLayout = rootView.findViewById(R.id.addr2_box);
            cityTextInputLayout = rootView.findViewById(R.id.city_box);
            countryTextInputLayout = rootView.findViewById(R.id.country_box);
            stateTextInputLayout = rootView.findViewById(R.id.state_box);
            zipCodeTextInputLayout = rootView.findViewById(R.id.zip_code_box);
            phoneTextInputLayout = rootView.findViewById(R.id.phone_box);

            saveContinueBtn = rootView.findViewById(R.id.save_continue_btn);

            // Start from the in-memory purchase. The cache fallback below runs only when it is
            // null.
            purchase=StaticValues.purchase;
            List<String> productIds=new ArrayList<>();
            List<String> productNames=new ArrayList<>();
            // Collects product IDs and names from the unique products of the cloned analysis
            // result. Both boolean arguments are passed as false.
            List<Product> uniqueResults = PaymentFragment.getUniqueProducts(analysisResult,false,false);
            for(Product product : uniqueResults){
                productIds.add(product.getProduct_id());
                productNames.add(product.getProduct_name());
            }
            // Logs an initiate-checkout event each time the form is set up, before any field is
            // filled.
            FacebookAnalytics.logChiefMediaEvents(FacebookAnalytics.EventType.INITIATE_CHECKOUT);
            // Cache fallback. When "purchase_info" holds JSON, it is parsed and a fresh Purchase
            // gets only the cached shipping address; other cached fields are not copied. With an
            // empty cache, purchase stays null and no prefill happens.
            if(purchase == null){
                String purchaseInfo = SharedPreferenceUtils.getSharedPreferenceString(activity,"purchase_info","");
                if(purchaseInfo != null && purchaseInfo.length() > 0) {
                    Type purchaseType = new TypeToken<Purchase>(){}.getType();
                    Purchase purchaseObj = new Gson().fromJson(purchaseInfo,purchaseType);
                    purchase = new Purchase();
                    if(purchaseObj != null && purchaseObj.getShippingAddress() != null) {
                        purchase.setShippingAddress(purchaseObj.getShippingAddress());
                    }
                }
            }
            // Prefill needs the country list to turn stored codes into names. It either waits for
            // the service call, which then calls getPurchaseFromCache, or copies the static list
            // and prefills at once.
            if(StaticValues.countryDataList == null || StaticValues.countryDataList.size() <= 0) {

                getCountriesData();
            } else {
                countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
                getPurchaseFromCache();
            }

            // On save, isAllFieldsValid also recomputes selectedStateCode from the state text and
            // may clear that text. The address is built only when it returns true.
            saveContinueBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(isAllFieldsValid()){

                        // Disabled before navigating so further taps do nothing while the screen
                        // changes. updateSignInButtonState re-enables it only when all fields are
                        // valid again.
                        saveContinueBtn.setEnabled(false);

                        Purchase purchaseObj = new Purchase();
                        Address shippingAddress = new Address();
                        // Names, address lines and city are trimmed and passed through
                        // Utils.getFirstLetterCapital. Email, phone and zip are only trimmed.
                        shippingAddress.setAddressLine1(Utils.getFirstLetterCapital(addr1.getText().toString().trim()));
                        shippingAddress.setAddressLine2(Utils.getFirstLetterCapital(addr2.getText().toString().trim()));
                        shippingAddress.setCity(Utils.getFirstLetterCapital(city.getText().toString().trim()));
                        shippingAddress.setEmail(email.getText().toString().trim());
                        shippingAddress.setFirstName(Utils.getFirstLetterCapital(firstName.getText().toString().trim()));
                        shippingAddress.setLastName(Utils.getFirstLetterCapital(lastNameEditText.getText().toString().trim()));
                        shippingAddress.setPhoneNumber(phoneNumber.getText().toString().trim());
                        // When no country was picked, the code is looked up from the shown country
                        // name and also kept in selectedCountryCode.
                        if(selectedCountryCode == null || !(selectedCountryCode.length() > 0)) {
                            selectedCountryCode = CountryStateUtils.getCountryCodeFromCountryName(country.getText().toString().trim(),countryDataList);
                            shippingAddress.setCountry(selectedCountryCode);
                        } else {
                            shippingAddress.setCountry(selectedCountryCode);
                        }

                        // isAllFieldsValid has just recomputed selectedStateCode and returns true
                        // only when it is non-empty, so at this point the stored code is the one
                        // used.
                        if(selectedStateCode == null || !(selectedStateCode.length() > 0)) {
                            selectedStateCode = CountryStateUtils.getStateCodeFromStateName(state.getText().toString().trim(),selectedCountryCode,countryDataList);

                            shippingAddress.setState(selectedStateCode);
                        } else {
                            shippingAddress.setState(selectedStateCode);
                        }
                        shippingAddress.setZipCode(zipCode.getText().toString().trim());

                        purchaseObj.setShippingAddress(shippingAddress);
                        // Only the shipping address of the shared purchase is replaced, so any
                        // other fields already set on it are kept.
                        if(StaticValues.purchase == null){
                            StaticValues.purchase = new Purchase();
                        }
                        StaticValues.purchase.setShippingAddress(purchaseObj.getShippingAddress());
                        // When card details are not collected, billing is marked the same as
                        // shipping. When they are, the flag is left untouched.
                        if(!StaticValues.collectCreditCardDetails)
                        StaticValues.purchase.setBillingSameAsShipping(true);

                        // Updates the cache with the new address. An existing cached purchase
                        // keeps its other fields and gets its address swapped. When nothing parses
                        // from the cache, a new purchase holding only the address is written.
                        String purchaseInfo = SharedPreferenceUtils.getSharedPreferenceString(activity,"purchase_info","");
                        Type purchaseType = new TypeToken<Purchase>(){}.getType();
                        Purchase purchaseObjFromCache = new Gson().fromJson(purchaseInfo,purchaseType);
                        if(purchaseObjFromCache != null) {
                            purchaseObjFromCache.setShippingAddress(shippingAddress);
                            String purchaseInfoCache = new Gson().toJson(purchaseObjFromCache);
                            SharedPreferenceUtils.setSharedPreferenceValue(activity,"purchase_info",purchaseInfoCache);
                        } else {
                            Purchase purchase = new Purchase();
                            purchase.setShippingAddress(shippingAddress);
                            String purchaseInfoCache = new Gson().toJson(purchase);
                            SharedPreferenceUtils.setSharedPreferenceValue(activity,"purchase_info",purchaseInfoCache);
                        }
                        Bundle bunble = new Bundle();
                        // Goes to payment when card details are collected. Otherwise it goes to
                        // review order, with backScreen set to this screen so review can return
                        // here.
                        if(StaticValues.collectCreditCardDetails){
                            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.PAYMENT_FRAGMENT,bunble,false,false);
                        } else {
                            bunble.putInt("backScreen", ScreenCodes.shippingAddress);
                            homeFragmentsListener.onChangeScreen(HomeActivity.Screens.REVIEW_ORDER,bunble,false,false);
                        }

                    } else {
                        validateEmailId(email.getText().toString().trim());
                        validateFirstName(firstName.getText().toString().trim());
                        validateLastName(lastNameEditText.getText().toString().trim());
                        validateAddress1(addr1.getText().toString().trim());
                        validateCity(city.getText().toString().trim());
                        validateState(state.getText().toString().trim());
                        validateZipCode(zipCode.getText().toString().trim());
                        validatePhone(phoneNumber.getText().toString().trim());
                        updateSignInButtonState();
                    }
                }
            });
            // On blur, validateEmailId shows or clears the error. On focus, the error is cleared
            // only if the text already passes, and a failing text keeps its old flag.
            email.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String userName = email.getText().toString().trim();

                    if(!isFocused) {
                        validateEmailId(userName);

                    }else if(FormValidationUtils.validateEmailAddress(userName)) {
                        email_TextInputLayout.setError(null);
                        isEmailValid = true;
                    }
                    // The next field's keyboard action depends on this field: first name shows
                    // "previous" while email is invalid and "next" once it is valid.
                    if(!isEmailValid){
                        firstName.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    } else {
                        firstName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                    updateSignInButtonState();

                }
            });
            // Each edit refreshes the button. afterTextChanged can set isEmailValid to true but
            // never to false; only validateEmailId turns it off.
            email.addTextChangedListener (new TextWatcher () {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean isEmailValidation = FormValidationUtils.validateEmailAddress(email.getText().toString().trim());
                    if(isEmailValidation){
                        email_TextInputLayout.setError(null);
                        isEmailValid = true;
                    }
                    updateSignInButtonState();
                }
            });

            // Same focus pattern as email. validateFirstName runs on blur, and a passing name
            // clears the error on focus. Last name's keyboard action follows this flag.
            firstName.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String firstNameValue = firstName.getText().toString().trim();

                    if(!isFocused) {
                        validateFirstName(firstNameValue);

                    }else if(FormValidationUtils.validateName(firstNameValue)) {
                        firstName_TextInputLayout.setError(null);
                        isFirstNameValid = true;
                    }
                    if(!isFirstNameValid){
                        lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    } else {
                        lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                    updateSignInButtonState();

                }
            });
            // Unlike the email watcher, this one sets isFirstNameValid both ways on every edit,
            // without showing error text.
            firstName.addTextChangedListener (new TextWatcher () {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                   updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean isFirstNameValidation = FormValidationUtils.validateName(firstName.getText().toString().trim());
                    if(isFirstNameValidation){
                        firstName_TextInputLayout.setError(null);
                        isFirstNameValid = true;
                    } else {
                        isFirstNameValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            lastNameEditText.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String lastNameValue = lastNameEditText.getText().toString().trim();

                    if(!isFocused) {
                        validateLastName(lastNameValue);

                    }else if(FormValidationUtils.validateName(lastNameValue)) {
                        last_Name_TextInputLayout.setError(null);
                        isLastNameValid = true;
                    }
                    if(!isLastNameValid){
                        addr1.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    } else {
                        addr1.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }

                    updateSignInButtonState();

                }
            });
            // Sets isLastNameValid both ways from FormValidationUtils.validateName on every edit,
            // without error text.
            lastNameEditText.addTextChangedListener (new TextWatcher () {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean isLastNameValidation = FormValidationUtils.validateName(lastNameEditText.getText().toString().trim());
                    if(isLastNameValidation){
                        last_Name_TextInputLayout.setError(null);
                        isLastNameValid = true;
                    } else {
                        isLastNameValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // On focus the text is checked with the name rule. On blur validateAddress1 checks
            // only for emptiness, so a non-empty line that fails the name rule still becomes valid
            // when focus leaves.
            addr1.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String address1Value = addr1.getText().toString().trim();

                    if(!isFocused) {
                        validateAddress1(address1Value);

                    }else if(FormValidationUtils.validateName(address1Value)) {
                        addr1_TextInputLayout.setError(null);
                        isAddress1Valid = true;
                    }
                    if(!isAddress1Valid){
                        addr2.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                    } else {
                        addr2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                    }
                    updateSignInButtonState();

                }
            });
            addr1.addTextChangedListener (new TextWatcher () {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A line passing the name rule becomes valid. An empty line becomes invalid. A
                    // non-empty line failing the name rule keeps whatever flag it had.
                    boolean isAddress1Validation = FormValidationUtils.validateName(addr1.getText().toString().trim());
                    if(isAddress1Validation){
                        addr1_TextInputLayout.setError(null);
                        isAddress1Valid = true;
                    } else if(addr1.getText().toString().trim().length() == 0) {
                        isAddress1Valid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // Same focus pattern for city, with no keyboard-action change afterwards.
            city.setOnFocusChangeListener (new View.OnFocusChangeListener () {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String cityValue = city.getText().toString().trim();

                    if(!isFocused) {
                        validateCity(cityValue);

                    }else if(FormValidationUtils.validateName(cityValue)) {
                        cityTextInputLayout.setError(null);
                        isCityValid = true;
                    }
                    updateSignInButtonState();

                }
            });
            // Sets isCityValid both ways from the name rule on every edit, without error text.
            city.addTextChangedListener (new TextWatcher () {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean isCityValidation = FormValidationUtils.validateName(city.getText().toString().trim());
                    if(isCityValidation){
                        cityTextInputLayout.setError(null);
                        isCityValid = true;
                    } else {
                        isCityValid = false;
                    }
                    updateSignInButtonState();
                }
            });


            // The state field opens a picker instead of taking typed input. The picker reports its
            // choice through a DatePickerDialog.OnDateSetListener, where the second argument is
            // the chosen index into the state list and month and day are ignored.
            state.setOnClickListener(new View.OnClickListener() {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectItem, int month, int day) {
                        // A state choice is honoured only after a country has been picked;
                        // otherwise the country field shows the select-country error.
                        if(selectedCountryCode != null && selectedCountryCode.length() > 0) {
                            if (selectItem != -1) {

                                String item = "";
                                // The state list is looked up again from the selected country, and
                                // index selectItem picks both the shown name and the stored code.
                                // When that list is null, the text is set to empty.
                                ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode,countryDataList).getStates();
                                if (stateList != null) {
                                    item = stateList.get(selectItem).getStateName();
                                    selectedStateCode = stateList.get(selectItem).getStateCode();
                                }
                                state.setText(item);
                            }
                            // validateState checks only that the text is non-empty and sets the
                            // flag itself. The branches below repeat its outcome, but with the
                            // select-state message in place of the enter-state one.
                            if(validateState(state.getText().toString().trim())){
                                stateTextInputLayout.setError(null);
                                isStateValid = true;
                            } else {
                                isStateValid = false;
                                stateTextInputLayout.setError(activity.getResources().getString(R.string.please_select_state));
                            }
                        }else {
                            isCountryValid = false;
                            countryTextInputLayout.setError(activity.getResources().getString(R.string.please_select_country));
                        }

                        // Zip's keyboard action becomes "next" once a valid state is set and
                        // "previous" while it is not.
                        if(!isStateValid){
                            zipCode.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                        } else {
                            zipCode.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }

                        updateSignInButtonState();
                    }
                };

                @Override
                public void onClick(View view) {

                    // Without a selected country the picker is not shown, and the country error is
                    // raised instead.
                    if(selectedCountryCode != null && selectedCountryCode.length() > 0) {
                        StatePickerDialog statePicker = new StatePickerDialog();
                        // The picker receives the state list of the selected country, so the
                        // indices it returns line up with the list read in onDateSet.
                        ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode,countryDataList).getStates();
                        statePicker.setListener(activity, listener, stateList);

                        statePicker.show(getFragmentManager(), "StatePickerDialog");
                    } else {
                        isCountryValid = false;
                        countryTextInputLayout.setError(activity.getResources().getString(R.string.please_select_country));
                    }
                }
            });
            // The country field also opens a picker. Its listener gets the chosen index into
            // countryDataList in the second argument.
            country.setOnClickListener(new View.OnClickListener() {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int selectItem, int month, int day) {
                        if(selectItem != -1) {

                            String item = "";
                            if (countryDataList != null) {
                                item = countryDataList.get(selectItem).getCountryName();
                                // When a valid state is set and the new code differs from the
                                // current one, the state is wiped. For example, picking a
                                // different country after choosing a state leaves empty state
                                // text, an empty code and the select-state error. Picking the same
                                // country again keeps the state.
                                if(isStateValid
                                        && selectedCountryCode != null
                                        && !selectedCountryCode.equalsIgnoreCase(countryDataList.get(selectItem).getCountryCode())
                                        ){
                                    // clear the state when the country code changes
                                    selectedStateCode = "";
                                    state.setText("");
                                    isStateValid = false;
                                    stateTextInputLayout.setError(activity.getResources().getString(R.string.please_select_state));
                                }
                                selectedCountryCode = countryDataList.get(selectItem).getCountryCode();
                            }

                            country.setText(item);
                        }
                        // validateCountry checks only that the shown name is non-empty and sets
                        // the flag and error. The branches repeat that result with the
                        // select-country message.
                        if(validateCountry(country.getText().toString().trim())){
                            countryTextInputLayout.setError(null);
                            isCountryValid = true;
                        } else {
                            isCountryValid = false;
                            countryTextInputLayout.setError(activity.getResources().getString(R.string.please_select_country));
                        }
                        // A zip already typed is rechecked against the new country's pattern. For
                        // "CA" a space is first put at index 3 if missing, so "K1A0B1" becomes
                        // "K1A 0B1".
                        if(zipCode.getText().toString().trim().length() > 0){
                            if(selectedCountryCode != null && selectedCountryCode.equalsIgnoreCase("CA") ){
                                if (zipCode.getText().toString().length() > 3 && zipCode.getText().toString().charAt(3) != ' ') {
                                    zipCode.getText().insert(3, " ");
                                }
                            }
                            validateZipCode(zipCode.getText().toString().trim());
                        }

                        updateSignInButtonState();
                    }
                };

                @Override
                public void onClick(View view) {

                    // StatePickerDialog is reused for countries through setCountryListener, fed
                    // the whole country list.
                    StatePickerDialog countryPicker = new StatePickerDialog();
                    countryPicker.setCountryListener(activity, listener,countryDataList);


                    // getFragmentManager is the fragment's host manager; the tag names the dialog
                    // instance.
                    countryPicker.show(getFragmentManager(), "Country picker dialog");
                }

            });

                // Same focus pattern for zip, using the selected country's pattern. Phone's
                // keyboard action becomes "done" once the zip is valid.
                zipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean isFocused) {

                        String zipCodeValue = zipCode.getText().toString().trim();

                        if (!isFocused) {
                            validateZipCode(zipCodeValue);

                        } else if (FormValidationUtils.validateZipByCountryCode(zipCodeValue,CountryStateUtils.getCountryRegXFromCode(selectedCountryCode,countryDataList))) {
                            zipCodeTextInputLayout.setError(null);
                            isZipCodeValid = true;
                        }
                        if (!isZipCodeValid) {
                            phoneNumber.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                        } else {
                            phoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        }
                        updateSignInButtonState();
                    }
                });

            zipCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // For "CA" a space is inserted at index 3 whenever the fourth character is not
                // one. The insert changes the Editable and fires this watcher again, but on that
                // pass index 3 is a space, so the nesting stops. For example, "M5V2" becomes "M5V
                // 2".
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("TAG", "onTextChanged: s " + s + " start " + start + " before " + before + " count " + count);

                    if(selectedCountryCode != null && selectedCountryCode.equalsIgnoreCase("CA") ){
                        if (zipCode.getText().toString().length() > 3 && zipCode.getText().toString().charAt(3) != ' ') {
                            zipCode.getText().insert(3, " ");
                            Log.d("TAG", "onTextChanged: came to length constraint ");
                        }
                    }
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Sets isZipCodeValid both ways from the country pattern on every edit,
                    // without error text. It reads the text after any space insertion above.
                    boolean isZipCodeValidation = FormValidationUtils.validateZipByCountryCode(zipCode.getText().toString().trim(),CountryStateUtils.getCountryRegXFromCode(selectedCountryCode,countryDataList));
                    if (isZipCodeValidation) {
                        zipCodeTextInputLayout.setError(null);
                        isZipCodeValid = true;
                    } else {
                        isZipCodeValid = false;
                    }
                    updateSignInButtonState();
                }
            });

            // Same focus pattern for phone, with no keyboard-action change afterwards.
            phoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {

                    String phoneValue = phoneNumber.getText().toString().trim();

                    if (!isFocused) {
                        validatePhone(phoneValue);

                    } else if (FormValidationUtils.validatePhone(phoneValue)) {
                        phoneTextInputLayout.setError(null);
                        isPhoneValid = true;
                    }
                    updateSignInButtonState();
                }
            });
            // Sets isPhoneValid both ways from FormValidationUtils.validatePhone on every edit,
            // without error text.
            phoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    updateSignInButtonState();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    boolean isPhoneNumberValidation = FormValidationUtils.validatePhone(phoneNumber.getText().toString().trim());
                    if (isPhoneNumberValidation) {
                        phoneTextInputLayout.setError(null);
                        isPhoneValid = true;
                    } else {
                        isPhoneValid = false;
                    }
                    updateSignInButtonState();
                }
            });
        }else {
            // Reached when the analysis result or the login response is missing. No views are
            // wired in this case.
            homeFragmentsListener.moveToSplashScreen();
        }

    }
    /**
     * When all fields are valid, the button is enabled and given the active style. Otherwise only
     * the background changes and the enabled state is left alone, so the button stays tappable and
     * a tap runs the error-showing branch of the click handler.
     */
    private void updateSignInButtonState() {

        if (isAllFieldsValid()) {
            saveContinueBtn.setEnabled(true);
            saveContinueBtn.setBackground(activity.getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            saveContinueBtn.setBackground(activity.getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Side effect: selectedStateCode is recomputed from the state text and the selected country on
     * every call, and that happens on every keystroke. If no code matches, for example after a
     * country change leaves an old state name, the state text and flag are cleared. The state
     * field has no text watcher, so clearing it does not call back here.
     */
    private boolean isAllFieldsValid() {
        selectedStateCode = CountryStateUtils.getStateCodeFromStateName(state.getText().toString().trim(),selectedCountryCode,countryDataList);
        if(!(selectedStateCode != null && selectedStateCode.length() > 0)) {
            isStateValid = false;
            state.setText("");
        }
        return isFirstNameValid && isLastNameValid && isAddress1Valid  && isCityValid && isStateValid && isZipCodeValid && isPhoneValid;
    }
    /**
     * Shared validator pattern: empty text gets the "enter" message, non-empty text that fails its
     * rule gets the "valid" message, and anything else clears the error. The field's flag is set
     * to match in each case.
     */
    private void validateEmailId(String emailValue){
        if(emailValue.length() == 0){
            email_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_email));
            isEmailValid = false;
        } else if(emailValue.length()>0 && !FormValidationUtils.validateEmailAddress(emailValue)) {
            email_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_email));
            isEmailValid = false;
        } else {
            email_TextInputLayout.setError(null);
            isEmailValid = true;
        }
    }
    /**
     * Uses FormValidationUtils.validateName for the rule and updates isFirstNameValid.
     */
    private void validateFirstName(String firstNameValue){
        if(firstNameValue.length() == 0){
            firstName_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_first_name));
            isFirstNameValid = false;
        } else if(firstNameValue.length()>0 && !FormValidationUtils.validateName(firstNameValue)) {
            firstName_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_first_name));
            isFirstNameValid = false;
        } else {
            firstName_TextInputLayout.setError(null);
            isFirstNameValid = true;
        }
    }
    /**
     * Same rule as first name, with last-name messages, updating isLastNameValid.
     */
    private void validateLastName(String lastNameValue){
        if(lastNameValue.length() == 0){
            last_Name_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_last_name));
            isLastNameValid = false;
        } else if(lastNameValue.length()>0 && !FormValidationUtils.validateName(lastNameValue)) {
            last_Name_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_last_name));
            isLastNameValid = false;
        } else {
            last_Name_TextInputLayout.setError(null);
            isLastNameValid = true;
        }
    }
    /**
     * Checks only for emptiness. Any non-empty text is accepted here, unlike the name rule used by
     * the focus listener and watcher.
     */
    private void validateAddress1(String address1Value){
        if(address1Value.length() == 0){
            addr1_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_address));
            isAddress1Valid = false;
        }else {
            addr1_TextInputLayout.setError(null);
            isAddress1Valid = true;
        }
    }
    private void validateAddress2(String address2Value){
        if(address2Value.length() == 0){
            addr2_TextInputLayout.setError(activity.getResources().getString(R.string.please_enter_address));
            isAddress2Valid = false;
        }else {
            addr2_TextInputLayout.setError(null);
            isAddress2Valid = true;
        }
    }
    /**
     * City uses the name rule, with city messages.
     */
    private void validateCity(String cityValue){
        if(cityValue.length() == 0){
            cityTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_city));
            isCityValid = false;
        } else if(cityValue.length()>0 && !FormValidationUtils.validateName(cityValue)) {
            cityTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_city));
            isCityValid = false;
        } else {
            cityTextInputLayout.setError(null);
            isCityValid = true;
        }
    }
    /**
     * Checks only for non-empty text and returns the flag it set, so callers can branch on it
     * directly.
     */
    private boolean validateState(String stateValue){
        if(stateValue.length() == 0){
            stateTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_state));
            isStateValid = false;
        } else {
            stateTextInputLayout.setError(null);
            isStateValid = true;
        }
        return isStateValid;
    }
    /**
     * Checks only that a country name is shown. It does not check that the name matches a known
     * code.
     */
    private boolean validateCountry(String countryValue){
        if(countryValue.length() == 0){
            countryTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_country));
            isCountryValid = false;
        } else {
            countryTextInputLayout.setError(null);
            isCountryValid = true;
        }
        return isCountryValid;
    }

    /**
     * A zip is judged only against the selected country's pattern. With no country selected, it is
     * always invalid and shows the select-country message, whatever was typed.
     */
    private void validateZipCode(String zipCodeValue){
        if(selectedCountryCode != null && selectedCountryCode.length() != 0) {
            if (zipCodeValue.length() == 0) {
                zipCodeTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_zip_code));
                isZipCodeValid = false;
            } else if (zipCodeValue.length() > 0 && !FormValidationUtils.validateZipByCountryCode(zipCodeValue,CountryStateUtils.getCountryRegXFromCode(selectedCountryCode,countryDataList))) {
                zipCodeTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_zip_code));
                isZipCodeValid = false;
            } else {
                zipCodeTextInputLayout.setError(null);
                isZipCodeValid = true;
            }
        }else {
            zipCodeTextInputLayout.setError(activity.getResources().getString(R.string.please_select_country));
            isZipCodeValid = false;
        }
    }
    /**
     * Phone uses FormValidationUtils.validatePhone, with phone messages.
     */
    private void validatePhone(String valuePhone){
        if(valuePhone.length() == 0){
            phoneTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_phone));
            isPhoneValid = false;
        } else if(valuePhone.length()>0 && !FormValidationUtils.validatePhone(valuePhone)) {
            phoneTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_phone));
            isPhoneValid = false;
        } else {
            phoneTextInputLayout.setError(null);
            isPhoneValid = true;
        }
    }
    /**
     * Turns the first occurrence of the privacy-policy and terms phrases in the layout text into
     * coloured links. Both phrases must appear in that text: indexOf returns -1 otherwise, and
     * setSpan does not accept a negative start.
     */
    private void createClickableSpan() {
        final String description = privacyTermsText.getText().toString().trim();
        final String privacyPolicy = activity.getResources ().getString (R.string.privacy_policy);
        int privacyPolicyIx = description.indexOf(privacyPolicy);
        int privacyPolicyEnd = privacyPolicyIx + privacyPolicy.length();
        final String termsText = activity.getResources ().getString (R.string.terms_and_conditions);
        int termsIdx = description.indexOf(termsText);
        int termsEnd = termsIdx + termsText.length();
        SpannableString ss = new SpannableString(description);

        // Tapping the privacy phrase opens the privacy settings screen through the listener, with
        // no arguments.
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.PRIVACY,null,false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the span below but removes the default underline.
                ds.setUnderlineText(false);
            }
        };
        // Tapping the terms phrase opens the terms settings screen the same way.
        ClickableSpan termsClick = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                homeFragmentsListener.onChangeSettingsScreen(HomeActivity.SettingsScreen.TERMS_ONDITIONS,null,false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Each phrase gets two spans over the same range: one for taps and one for colour.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing over text inserted at their edges.
        ss.setSpan(privacyClick, privacyPolicyIx, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.spannable_color)), privacyPolicyIx, privacyPolicyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(termsClick, termsIdx, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.spannable_color)), termsIdx, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps. The transparent
        // highlight hides the press background.
        privacyTermsText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTermsText.setHighlightColor(Color.TRANSPARENT);
        privacyTermsText.setText(ss);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init, so backScreen is settled before the back icon's listener reads it.
        if(getArguments() != null) {
            backScreen = getArguments().getInt("backScreen");
        }
    }

    /**
     * Shows the progress dialog, then fetches countries and states. The callback dismisses the
     * dialog first and then branches on the response. The code 1021 is passed to
     * UnAutherizedHandler.checkSession as given.
     */
    private void getCountriesData() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activity,progressDialog, getResources().getColor(R.color.indigo_blue));

        UnAutherizedHandler.checkSession(1021,activity);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse serviceResponse, int apiId) {
                progressDialog.dismiss();

                // The status flag and a non-null body are both needed to look at the HTTP code.
                // Anything else is reported as a connection problem with retry enabled.
                if (serviceResponse.status && serviceResponse.response != null) {

                    // 200 parses and stores the list, and 401 goes to the unauthorized handler.
                    // Any other code reads "Message" and "RetryService" from the JSON body.
                    if(serviceResponse.getStatusCode() == 200) {
                        onGetCountryDataSuccess(serviceResponse.response);
                    } else if(serviceResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                    }  else {
                        String message = "";
                        boolean retry = true;
                        // If the body is not JSON or lacks either key, message stays empty and
                        // retry stays true, which leads to the generic retry alert.
                        try {
                            JSONObject jsonObject = new JSONObject(serviceResponse.response);
                            message = jsonObject.getString("Message");
                            retry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace ();
                        }
                        onGetCountryDataFail(message, retry);
                    }
                } else {
                    String noIntConnection =  getResources().getString (R.string.please_check_your_internet_connection);
                    onGetCountryDataFail(noIntConnection,true);
                }
            }
        });
        serviceManager.getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);
    }

    /**
     * An empty message or the literal text "null" is replaced by the something-went-wrong and
     * try-again strings joined by a space.
     */
    private void onGetCountryDataFail(String message, boolean enableRetry) {
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {
            message = activity.getResources().getString(R.string.something_went_wrong) + " " + activity.getResources().getString(R.string.try_again);
        }
        // Retry calls getCountriesData again, which reshows the progress dialog and repeats the
        // request.
        DialogInterface.OnClickListener retryClick  = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getCountriesData();
            }
        };
        // With retry disabled, the alert offers only OK with no action, and the form stays without
        // country data.
        if(enableRetry) {
            DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.retry), retryClick );
        } else {
            DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.ok), null);
        }
    }

    /**
     * Parses the body as a list of CountryData into the static list, so later visits skip the
     * request. It then clones it locally and prefills, since prefill needs the list for name
     * lookups.
     */
    private void onGetCountryDataSuccess(String response) {
        Type stringStringMap = new TypeToken<List<CountryData>>(){}.getType();
        StaticValues.countryDataList = new Gson().fromJson(response,stringStringMap);
        countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
        getPurchaseFromCache();
    }

    /**
     * Runs only after countryDataList is set, and only when there is a purchase with a shipping
     * address. The stored country and state codes are turned into the names shown in the fields.
     */
    private void getPurchaseFromCache() {

        if(purchase != null && purchase.getShippingAddress() != null) {
            Address  shippingAddress = purchase.getShippingAddress();
            addr1.setText(shippingAddress.getAddressLine1());
            addr2.setText(shippingAddress.getAddressLine2());
            city.setText(shippingAddress.getCity());
            firstName.setText(shippingAddress.getFirstName());
            lastNameEditText.setText(shippingAddress.getLastName());
            phoneNumber.setText(shippingAddress.getPhoneNumber());
            String countryName = CountryStateUtils.getCountryNameFromCode(shippingAddress.getCountry(),countryDataList);
            country.setText(countryName);
            // The country code is derived back from the shown name, so it is empty when the stored
            // code has no match in the list. It must be set before the zip text below, because the
            // zip watcher reads it for the "CA" space and the pattern.
            selectedCountryCode = CountryStateUtils.getCountryCodeFromCountryName(country.getText().toString().trim(),countryDataList);
            // The state name is looked up with the stored country code, not the derived one.
            String stateName = CountryStateUtils.getStateNameFromCode(shippingAddress.getState(),shippingAddress.getCountry(),countryDataList);
            state.setText(stateName);
            zipCode.setText(shippingAddress.getZipCode());

            // Runs every error-showing validator so a restored address shows its errors at once,
            // then refreshes the button.
            validateEmailId(email.getText().toString().trim());
            validateFirstName(firstName.getText().toString().trim());
            validateLastName(lastNameEditText.getText().toString().trim());
            validateAddress1(addr1.getText().toString().trim());
            validateCity(city.getText().toString().trim());
            validateCountry(country.getText().toString().trim());
            validateState(state.getText().toString().trim());
            validateZipCode(zipCode.getText().toString().trim());
            validatePhone(phoneNumber.getText().toString().trim());
            updateSignInButtonState();

        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only when the host activity implements HomeFragmentsListener;
        // otherwise it stays null, and every navigation call in this class uses it.
        if(getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the activity afterwards.
        if(homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }

    }
}

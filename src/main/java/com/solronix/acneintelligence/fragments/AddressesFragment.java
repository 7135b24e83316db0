package com.solronix.acneintelligence.fragments;

import Models.Address;
import Models.CountryData;
import Models.Order;
import Models.ServiceResponse;
import Models.StateData;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.CountryStateUtils;
import com.solronix.acneintelligence.AppUtils.StatePickerDialog;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields hold both forms' state and are shared by init's anonymous listeners, the service
 * callbacks and the validators. The views they touch are bound only in init, so none of this works
 * before onActivityCreated has run.
 */
public class AddressesFragment extends Fragment {

    /**
     * Set in onAttach only when the host activity implements HomeFragmentsListener, and cleared in
     * onDetach. The back icon, the leave-without-saving button and the success dialog call
     * onBackToSettings(false) on it directly, so they rely on the host implementing the interface.
     */
    private HomeFragmentsListener homeFragmentsListener;
    private ViewGroup rootView;
    /**
     * Assigned from getActivity() at the start of init and used for every resource lookup, dialog
     * and session call; it stays null until init runs.
     */
    Context activityContext;

    private EditText emailEditText, firstNameEditText, lastNameEditText, address1EditText, address2EditText, cityEditText, stateEditText, zipCodeEditText, phoneEditText, countryEditText;
    private TextInputLayout emailTextInputLayout, firstNameTextInputLayout, lastNameTextInputLayout, address1TextInputLayout, address2TextInputLayout, cityTextInputLayout, stateTextInputLayout, zipCodeTextInputLayout, phoneTextInputLayout,countryTextInputLayout;

    private EditText billingEmailEditText, billingFirstNameEditText, billingLastNameEditText, billingAddress1EditText, billingAddress2EditText, billingCityEditText, billingStateEditText, billingZipCodeEditText, billingPhoneEditText,billingCountryEditText;
    private TextInputLayout billingEmailTextInputLayout, billingFirstNameTextInputLayout, billingLastNameTextInputLayout, billingAddress1TextInputLayout, billingAddress2TextInputLayout, billingCityTextInputLayout, billingStateTextInputLayout, billingZipCodeTextInputLayout, billingPhoneTextInputLayout,billingCountryTextInputLayout;

    /**
     * Holds the whole billing form. The radio listener sets it to GONE for the same-address option
     * and to VISIBLE for the different-address option.
     */
    private ConstraintLayout billingAddresContainer;

    /**
     * The checked id of this group is the only thing isBillingAndShippingAddressEqual reads.
     * Same-address mode therefore means "same-address option checked", not that the two forms hold
     * equal values.
     */
    private RadioGroup billingRadioGroup;
    private RadioButton billingRadioBtn, shippingRadioBtn;

    private Button saveContinueBtn;

    private ImageView backIcon;

    /**
     * Shared by the order load, the country load and the save call. init makes it non-cancelable
     * so a back press cannot close it while a request is pending, and each service callback
     * dismisses it as its first step.
     */
    ProgressDialog progressDialog;



    /**
     * Rebuilt as a new object on each save in different-address mode. In same-address mode it is
     * set to the shippingAddress object itself, so both address parameters of the update call then
     * point at one instance.
     */
    Address billingAddress = new Address();
    /**
     * One object reused across saves: each save overwrites its fields from the form, and a retry
     * from the failure dialog resends it exactly as last built.
     */
    Address shippingAddress = new Address();
    /**
     * Integer tags tell each validateX method which field set to check: 1 to 9 and 100 for
     * shipping, 11 to 99 and 101 for billing. A validator only tests equality with its shipping
     * tag, so any other value takes the billing branch; for example bCity = 66 is not sCity = 6,
     * so validateCity updates the billing city.
     */
    private final int sEmail = 1;
    private final int sFirstName = 2;
    private final int sLastName = 3;
    private final int sAddr1 = 4;
    /**
     * Each flag records whether its field passed the last check. Focus listeners, text watchers,
     * picker callbacks, the server load and the validators all write them, and isAllFieldsValid
     * combines them. All start false; init then sets the two email flags true.
     */
    private boolean isEmailValid = false;
    private boolean isFirstNameValid = false;
    private boolean isLastNameValid = false;
    private boolean isAddress1Valid = false;
    private boolean isAddress2Valid = false;
    private boolean isCityValid = false;
    private final int sAddr2 = 5;
    private boolean isStateValid = false;
    private boolean isZipCodeValid = false;
    private boolean isPhoneValid = false;
    private boolean isbillingEmailValid = false;
    private boolean isbillingFirstNameValid = false;
    private boolean isbillingLastNameValid = false;
    private boolean isbillingAddress1Valid = false;
    private boolean isbillingAddress2Valid = false;
    private boolean isbillingCityValid = false;
    private boolean isbillingStateValid = false;
    private final int sCity = 6;
    private boolean isbillingZipCodeValid = false;
    private boolean isbillingPhoneValid = false;
    private final int sState = 7;
    private final int sZipcode = 8;
    private final int sPhone = 9;

    private final int bEmail = 11;
    private final int bFirstName = 22;
    private final int bLastName = 33;
    private final int bAddr1 = 44;
    private final int bAddr2 = 55;
    private final int bCity = 66;
    private final int bState = 77;
    private final int bZipcode = 88;
    private final int bPhone = 99;
    private final int sCountry = 100;
    private final int bCountry = 101;
    private boolean isCountryValid = false;
    private boolean isbillingCountryValid = false;

/**
 * Shipping state code, set by the state picker or taken from the server. Save falls back to a name
 * lookup when it is empty, and isAllFieldsValid recomputes it from the state text on every
 * button-state check.
 */
private String selectedStateCode;
/**
 * Billing counterparts of the shipping codes, written by the billing pickers, the server load, the
 * save path and isAllFieldsValid.
 */
private String bselectedStateCode;
private String bselectedCountryCode;
/**
 * Shipping country code. It selects the state list offered by the state picker, the postal-code
 * pattern used by every shipping zip check, and whether the "CA" space insertion applies. While it
 * is null or empty, the state picker does not open and validateZipCode asks for a country.
 */
private String selectedCountryCode;
/**
 * Working copy of the cached country list, made with ArrayList.clone. The clone copies the list
 * but shares its CountryData elements. It is the source for every code/name lookup, both pickers
 * and the zip patterns.
 */
private ArrayList<CountryData> countryDataList;

    public AddressesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AddressesFragment.
     */
    public static AddressesFragment newInstance() {
        // Creates the fragment without an arguments bundle; what it shows comes from StaticValues
        // and the two service calls.
        AddressesFragment fragment = new AddressesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(
                R.layout.addresses, container, false);

        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // returned view itself. rootView is kept so init can look up every child view.
        return rootView;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from getActivity() rather than from the context parameter, and
        // stays null when the activity does not implement HomeFragmentsListener.
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls only ask the runtime for a garbage collection, and the VM treats each as a
        // hint it may ignore.
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference means this fragment no longer keeps the detached activity
        // reachable through the listener.
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because onCreateView has already produced rootView and getActivity() is
        // non-null, and init needs both for its views, context and dialogs.
        init();
    }

    /**
     * This method is used to initialize all the views
     */
    private void init() {

        // Order in init matters. Views are bound first, then the progress dialog, then every
        // listener, and only at the end the data load. The load callbacks fill the bound views and
        // depend on the watchers and the radio listener already being registered.
        activityContext = getActivity();
        emailEditText = rootView.findViewById(R.id.email_addr);
        // The email fields only display the registered email and cannot take focus or clicks, so
        // their focus listeners and validateEmailId never run from user input. The flag is
        // therefore set true directly.
        emailEditText.setFocusable(false);
        emailEditText.setClickable(false);
        isEmailValid = true;
        emailEditText.setText(StaticValues.emailId); // registered email id

        firstNameEditText = rootView.findViewById(R.id.first_name);
        lastNameEditText = rootView.findViewById(R.id.last_name);
        address1EditText = rootView.findViewById(R.id.addr1);
        address2EditText = rootView.findViewById(R.id.addr2);
        stateEditText = rootView.findViewById(R.id.state);
        countryEditText=rootView.findViewById(R.id.country);
        cityEditText = rootView.findViewById(R.id.city);
        zipCodeEditText = rootView.findViewById(R.id.zipcode);
        phoneEditText = rootView.findViewById(R.id.phone);


        // The billing email gets the same read-only treatment. This matters because
        // isAllFieldsValid requires isbillingEmailValid in different-address mode, and here it
        // starts true.
        billingEmailEditText = rootView.findViewById(R.id.b_email_addr);
        billingEmailEditText.setFocusable(false);
        billingEmailEditText.setClickable(false);
        isbillingEmailValid = true;
        billingEmailEditText.setText(StaticValues.emailId); // registered email id

        billingFirstNameEditText = rootView.findViewById(R.id.b_first_name);
        billingLastNameEditText = rootView.findViewById(R.id.b_last_name);
        billingAddress1EditText = rootView.findViewById(R.id.b_addr1);
        billingAddress2EditText = rootView.findViewById(R.id.b_addr2);
        billingStateEditText = rootView.findViewById(R.id.b_state);
        billingCityEditText = rootView.findViewById(R.id.b_city);
        billingCountryEditText = rootView.findViewById(R.id.b_country);
        billingZipCodeEditText = rootView.findViewById(R.id.b_zipcode);
        billingPhoneEditText = rootView.findViewById(R.id.b_phone);


        emailTextInputLayout = rootView.findViewById(R.id.enter_email);
        firstNameTextInputLayout = rootView.findViewById(R.id.first_name_box);
        lastNameTextInputLayout = rootView.findViewById(R.id.last_name_box);
        address1TextInputLayout = rootView.findViewById(R.id.enter_addr1);
        address2TextInputLayout = rootView.findViewById(R.id.enter_addr2);
        cityTextInputLayout = rootView.findViewById(R.id.enter_city);
        stateTextInputLayout = rootView.findViewById(R.id.enter_state);
        countryTextInputLayout=rootView.findViewById(R.id.enter_contry);
        zipCodeTextInputLayout = rootView.findViewById(R.id.enter_zip);
        phoneTextInputLayout = rootView.findViewById(R.id.enter_phone);


        billingEmailTextInputLayout = rootView.findViewById(R.id.b_enter_email);
        billingFirstNameTextInputLayout = rootView.findViewById(R.id.b_first_name_box);
        billingLastNameTextInputLayout = rootView.findViewById(R.id.b_last_name_box);
        billingAddress1TextInputLayout = rootView.findViewById(R.id.b_enter_addr1);
        billingAddress2TextInputLayout = rootView.findViewById(R.id.b_enter_addr2);
        billingCityTextInputLayout = rootView.findViewById(R.id.b_enter_city);
        billingStateTextInputLayout = rootView.findViewById(R.id.b_enter_state);
        billingCountryTextInputLayout = rootView.findViewById(R.id.b_enter_contry);
        billingZipCodeTextInputLayout = rootView.findViewById(R.id.b_enter_zip);
        billingPhoneTextInputLayout = rootView.findViewById(R.id.b_enter_phone);

        saveContinueBtn = rootView.findViewById(R.id.review_order);

        billingRadioGroup = rootView.findViewById(R.id.billing_addr_radio_group);
        billingAddresContainer = rootView.findViewById(R.id.b_address_box);
        billingRadioBtn = rootView.findViewById(R.id.same_billing_address);
        shippingRadioBtn = rootView.findViewById(R.id.use_different_address);

        // Built once and reused by every request; setCancelable(false) stops a back press from
        // closing it mid-request.
        progressDialog = new ProgressDialog(activityContext);
        progressDialog.setCancelable(false);

        // The title is the app name with a Roboto-Medium typeface span and an indigo color span
        // over its whole length. SPAN_EXCLUSIVE_EXCLUSIVE stops either span from growing if text
        // is inserted at its edges.
        Typeface robotoMedium = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
        CustomTFSpan typeFaceSpan = new CustomTFSpan(robotoMedium);
        SpannableString progressText = new SpannableString(getResources().getString(R.string.app_name));
        progressText.setSpan(typeFaceSpan, 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        progressDialog.setTitle(progressText);
        progressDialog.setMessage(activityContext.getResources().getString(R.string.please_wait));

        // Switching options changes which flags isAllFieldsValid requires, so the button state is
        // recomputed after every change. Choosing same-address also clears the billing errors,
        // because the hidden form is no longer validated.
        billingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.same_billing_address:
                        hideAddressFieldErrors();
                        billingAddresContainer.setVisibility(View.GONE);

                        break;
                    case R.id.use_different_address:
                        billingAddresContainer.setVisibility(View.VISIBLE);
                        break;
                }
                updateSignInButtonState();
            }
        });
        // Builds the address objects from the form first and validates afterwards, so the objects
        // hold the typed values even when the save is refused.
        saveContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //Make shippingAddress data to send

                shippingAddress.setFirstName(firstNameEditText.getText().toString().trim());
                // Text values are trimmed before they go into shippingAddress; no email is set on
                // it here.
                shippingAddress.setLastName(lastNameEditText.getText().toString().trim());
                shippingAddress.setAddressLine1(address1EditText.getText().toString().trim());
                shippingAddress.setAddressLine2(address2EditText.getText().toString().trim());
                shippingAddress.setCity(cityEditText.getText().toString().trim());
                shippingAddress.setPhoneNumber(phoneEditText.getText().toString().trim());
                shippingAddress.setZipCode(zipCodeEditText.getText().toString().trim());


                //country code

                if(selectedCountryCode!=null && selectedCountryCode.length()>0){
                    shippingAddress.setCountry(selectedCountryCode);
                }
                else{
                    // When neither the picker nor the server supplied a code, the code is looked
                    // up from the trimmed country name in countryDataList. The result is stored
                    // back in selectedCountryCode, so later saves and zip checks reuse it.
                    selectedCountryCode = CountryStateUtils.getCountryCodeFromCountryName(countryEditText.getText().toString().trim(), countryDataList);
                    shippingAddress.setCountry(selectedCountryCode);
                }

                //state code
                if(selectedStateCode!= null && selectedStateCode.length()>0){
                    shippingAddress.setState(selectedStateCode);
                }
                else{
                    // Same fallback for the state: the name in the state field is looked up, and
                    // the result replaces selectedStateCode.
                    selectedStateCode = CountryStateUtils.getStateCodeFromStateName(stateEditText.getText().toString().trim(), selectedStateCode, countryDataList);
                    shippingAddress.setState(selectedStateCode);
                }



                // The radio option, not a comparison of field values, decides whether the billing
                // form is read at all.
                if(!isBillingAndShippingAddressEqual()){
                    // A new object: after a same-address save, billing was the shipping object.
                    billingAddress = new Address();
                    billingAddress.setFirstName(billingFirstNameEditText.getText().toString().trim());
                    billingAddress.setLastName(billingLastNameEditText.getText().toString().trim());
                    billingAddress.setAddressLine1(billingAddress1EditText.getText().toString().trim());
                    billingAddress.setAddressLine2(billingAddress2EditText.getText().toString().trim());
                    billingAddress.setCity(billingCityEditText.getText().toString().trim());
                    billingAddress.setZipCode(billingZipCodeEditText.getText().toString().trim());
                    billingAddress.setPhoneNumber(billingPhoneEditText.getText().toString().trim());
                    //country code formatting
                    if(bselectedCountryCode!=null && bselectedCountryCode.length()>0){
                        billingAddress.setCountry(bselectedCountryCode);
                    }
                    else{
                        bselectedCountryCode = CountryStateUtils.getCountryCodeFromCountryName(billingCountryEditText.getText().toString().trim(), countryDataList);
                        billingAddress.setCountry(bselectedCountryCode);
                    }

                    //state code formatting
                    if(bselectedStateCode!= null && bselectedStateCode.length()>0){
                        billingAddress.setState(bselectedStateCode);
                    }
                    else{
                        bselectedStateCode = CountryStateUtils.getStateCodeFromStateName(billingStateEditText.getText().toString().trim(), bselectedStateCode, countryDataList);
                        billingAddress.setState(bselectedStateCode);
                    }

                }
                else{

                    // Billing becomes the very object used for shipping, so whatever is written to
                    // shippingAddress is also what goes out as the billing address.
                    billingAddress =shippingAddress;
                }



                if (!isAllFieldsValid()) {

                    validateFirstName(firstNameEditText.getText().toString().trim(), sFirstName);
                    validateLastName(lastNameEditText.getText().toString().trim(), sLastName);
                    validateAddress1(address1EditText.getText().toString().trim(), sAddr1);
                    validateCity(cityEditText.getText().toString().trim(), sCity);
                    validateCountry(countryEditText.getText().toString().trim(), sCountry);
                    validateState(stateEditText.getText().toString().trim(), sState);
                    validateZipCode(zipCodeEditText.getText().toString().trim(), sZipcode);
                    validatePhone(phoneEditText.getText().toString().trim(), sPhone);


                    if (!isBillingAndShippingAddressEqual()) {
                        validateFirstName(billingFirstNameEditText.getText().toString().trim(), bFirstName);
                        validateLastName(billingLastNameEditText.getText().toString().trim(), bLastName);
                        validateAddress1(billingAddress1EditText.getText().toString().trim(), bAddr1);
                        validateCity(billingCityEditText.getText().toString().trim(), bCity);
                        validateCountry(billingCountryEditText.getText().toString().trim(), bCountry);
                        validateState(billingStateEditText.getText().toString().trim(), bState);
                        validateZipCode(billingZipCodeEditText.getText().toString().trim(), bZipcode);
                        validatePhone(billingPhoneEditText.getText().toString().trim(), bPhone);

                    }
                    // Returning here sends nothing; the objects built above stay in the fields
                    // until the next save overwrites them.
                    return;
                }
                else{
                    // The dialog is shown before the request starts. updateAddress shows it again,
                    // and every outcome of that call, including its early return, dismisses it.
                    progressDialog.show();
                    DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
                    updateAddress();
                }

            }
        });

        // Back navigation first checks whether the form differs from what the server returned, so
        // unsaved edits are not dropped without a prompt.
        backIcon = rootView.findViewById(R.id.back_icon_btn);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The snapshots keep the raw, untrimmed text, so a trailing space alone counts as
                // a change in the comparison below. The email is included because it is compared
                // too.
                Address oldShippingAddress, oldBillingAddress;
                oldShippingAddress = new Address();
                oldShippingAddress.setAddressLine1(address1EditText.getText().toString());
                oldShippingAddress.setAddressLine2(address2EditText.getText().toString());
                oldShippingAddress.setCity(cityEditText.getText().toString());
                oldShippingAddress.setEmail(emailEditText.getText().toString());
                oldShippingAddress.setFirstName(firstNameEditText.getText().toString());
                oldShippingAddress.setLastName(lastNameEditText.getText().toString());
                oldShippingAddress.setPhoneNumber(phoneEditText.getText().toString());
                // statecode receives the country code derived from the country name. It is stored
                // as the country and also passed as the country key for the state lookup.
                String statecode = CountryStateUtils.getCountryCodeFromCountryName(countryEditText.getText().toString().trim(), countryDataList);
                oldShippingAddress.setState(CountryStateUtils.getStateCodeFromStateName(stateEditText.getText().toString().trim(), statecode, countryDataList));
                oldShippingAddress.setCountry(statecode);
                oldShippingAddress.setZipCode(zipCodeEditText.getText().toString());

                // In same-address mode this stays an empty Address, and the billing comparison
                // below is skipped.
                oldBillingAddress = new Address();

                if (!isBillingAndShippingAddressEqual()) {

                    oldBillingAddress.setAddressLine1(billingAddress1EditText.getText().toString());
                    oldBillingAddress.setAddressLine2(billingAddress2EditText.getText().toString());
                    oldBillingAddress.setCity(billingCityEditText.getText().toString());
                    oldBillingAddress.setEmail(billingEmailEditText.getText().toString());
                    oldBillingAddress.setFirstName(billingFirstNameEditText.getText().toString());
                    oldBillingAddress.setLastName(billingLastNameEditText.getText().toString());
                    oldBillingAddress.setPhoneNumber(billingPhoneEditText.getText().toString());
                    String billingStateCode = CountryStateUtils.getCountryCodeFromCountryName(billingCountryEditText.getText().toString().trim(), countryDataList);
                    oldBillingAddress.setState(CountryStateUtils.getStateCodeFromStateName(billingStateEditText.getText().toString().trim(), billingStateCode, countryDataList));
                    oldBillingAddress.setCountry(billingStateCode);
                    oldBillingAddress.setZipCode(billingZipCodeEditText.getText().toString());
                }

                boolean isUpdateDetails = false;

                try { // compare the entered values with the ones from the server

                    // All ten fields must equal the server copy for the shipping form to count as
                    // unchanged; one difference sets isUpdateDetails. Example: the server held
                    // city "Springfield" and the field reads "Springfield " with a trailing space,
                    // so equals fails and the save prompt appears.
                    if (!(oldShippingAddress.getEmail().equals(serverShippingAddress.getEmail()) &&
                            oldShippingAddress.getAddressLine1().equals(serverShippingAddress.getAddressLine1()) &&
                            oldShippingAddress.getAddressLine2().equals(serverShippingAddress.getAddressLine2()) &&
                            oldShippingAddress.getCity().equals(serverShippingAddress.getCity()) &&
                            oldShippingAddress.getFirstName().equals(serverShippingAddress.getFirstName()) &&
                            oldShippingAddress.getLastName().equals(serverShippingAddress.getLastName()) &&
                            oldShippingAddress.getState().equals(serverShippingAddress.getState()) &&
                            oldShippingAddress.getCountry().equals(serverShippingAddress.getCountry()) &&
                            oldShippingAddress.getZipCode().equals(serverShippingAddress.getZipCode()) &&
                            oldShippingAddress.getPhoneNumber().equals(serverShippingAddress.getPhoneNumber())
                    )) {

                        isUpdateDetails = true;
                    }



                    // Billing is compared only in different-address mode. It is compared against
                    // serverBillingAddress, which is still the empty default when the loaded order
                    // said billing equals shipping.
                    if (!isBillingAndShippingAddressEqual()) {



                        if (!(oldBillingAddress.getEmail().equals(serverBillingAddress.getEmail()) &&
                                oldBillingAddress.getAddressLine1().equals(serverBillingAddress.getAddressLine1()) &&
                                oldBillingAddress.getAddressLine2().equals(serverBillingAddress.getAddressLine2()) &&
                                oldBillingAddress.getCity().equals(serverBillingAddress.getCity()) &&
                                oldBillingAddress.getFirstName().equals(serverBillingAddress.getFirstName()) &&
                                oldBillingAddress.getLastName().equals(serverBillingAddress.getLastName()) &&
                                oldBillingAddress.getState().equals(serverBillingAddress.getState()) &&
                                oldBillingAddress.getCountry().equals(serverBillingAddress.getCountry()) &&
                                oldBillingAddress.getZipCode().equals(serverBillingAddress.getZipCode()) &&
                                oldBillingAddress.getPhoneNumber().equals(serverBillingAddress.getPhoneNumber())
                        )) {

                            isUpdateDetails = true;
                        }



                    }


                } catch (Exception e) {
                    // Any exception in the comparisons, such as equals called on a null getter
                    // result, is printed and swallowed. isUpdateDetails keeps the value it had
                    // reached, so a throw during the shipping check leaves it false and the screen
                    // closes without asking.
                    e.printStackTrace();
                }


                // Only a real difference brings up the save prompt. The prompt cannot be
                // cancelled, so the user must pick one of its two buttons.
                if (isUpdateDetails) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);
                    //setting title for Alert Dialog
                    Typeface boldFont = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
                    CustomTFSpan typeFaceSpan = new CustomTFSpan(boldFont);
                    SpannableString progressText = new SpannableString(activityContext.getResources().getString(R.string.app_name));
                    progressText.setSpan(typeFaceSpan, 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    progressText.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //setting title alert dialog
                    alertDialog.setTitle(progressText).setMessage("Do you want to save details").setCancelable(false)
                            .setPositiveButton(activityContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    // The positive button carries the "no" label; it leaves
                                    // without saving.
                                    homeFragmentsListener.onBackToSettings(false);

                                }
                            })
                            .setNegativeButton(activityContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The "yes" button replays the save button's click, so the
                                    // whole save path runs: the objects are rebuilt, the fields
                                    // are validated, and the request is sent only if every
                                    // required flag passes.
                                    saveContinueBtn.performClick();
                                }
                            });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
                else {
                    //call back listener to change fragment
                    homeFragmentsListener.onBackToSettings(false);
                }
            }
        });

        // Follows the same pattern as the other fields. The field is unfocusable, so the user
        // cannot trigger a focus change on it.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = emailEditText.getText().toString().trim();
                if (!gotFocus) {
                    validateEmailId(value, sEmail);
                } else {
                    if (FormValidationUtils.validateEmailAddress(value)) {
                        emailTextInputLayout.setError(null);
                        isEmailValid = true;
                    }
                }

                if(isEmailValid==false){
                    firstNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    firstNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Losing focus runs the full validator, which shows an error for an empty or rejected
        // name. Gaining focus only clears an error when the current value already passes. Errors
        // therefore appear when the user leaves a field, not when the user enters it.
        firstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = firstNameEditText.getText().toString().trim();
                if (!gotFocus)
                    validateFirstName(value, sFirstName);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        firstNameTextInputLayout.setError(null);
                        isFirstNameValid = true;
                    }
                }

                // The next field's IME action follows this field's validity: PREVIOUS while this
                // one is invalid, NEXT once it passes.
                if(isFirstNameValid==false){
                    lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        lastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = lastNameEditText.getText().toString().trim();
                if (!gotFocus)
                    validateLastName(value, sLastName);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        lastNameTextInputLayout.setError(null);
                        isLastNameValid = true;
                    }
                }

                if(isLastNameValid==false){
                    address1EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    address1EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        address1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = address1EditText.getText().toString().trim();
                if (!gotFocus)
                    validateAddress1(value, sAddr1);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        address1TextInputLayout.setError(null);
                        isAddress1Valid = true;
                    }
                }

                if(isAddress1Valid==false){
                    address2EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    address2EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // City uses the same focus pattern but changes no IME action.
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = cityEditText.getText().toString().trim();
                if (!gotFocus)
                    validateCity(value, sCity);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        cityTextInputLayout.setError(null);
                        isCityValid = true;
                    }
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        //setting the state code from datepicker dialog
        stateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The picker reports its choice through a DatePickerDialog.OnDateSetListener. The
               // second argument carries the chosen index in the state list, and the code treats
               // -1 as no selection.
               DatePickerDialog.OnDateSetListener onListener=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int position, int month, int dayOfMonth) {
                        // The country is checked again when the choice arrives, so a state is only
                        // stored while a shipping country is selected.
                        if(selectedCountryCode!=null && selectedCountryCode.length()>0){
                            String stateName = "";
                            // The index is looked up in the selected country's state list; its
                            // name goes into the field and its code into selectedStateCode.
                            // Example: index 2 stores the name and code of the third state in the
                            // list.
                            if (position != -1) {
                                ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode, countryDataList).getStates();
                                if (stateList != null) {
                                    stateName = stateList.get(position).getStateName();
                                    selectedStateCode = stateList.get(position).getStateCode();
                                }
                                // When the state list is null, the field is set to an empty name
                                // and the validation below fails.
                                stateEditText.setText(stateName);
                            }
                            String value = stateEditText.getText().toString().trim();
                            // validateState sets its own error for an empty value. The else branch
                            // then replaces that error with the "please select" wording the
                            // pickers use.
                            if (validateState(value, sState)) {
                                stateTextInputLayout.setError(null);
                                isStateValid = true;
                            } else {
                                isStateValid = false;
                                stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));
                            }
                        }
                        else{
                            // Without a country, the state choice is discarded and the error goes
                            // onto the country field instead.
                            isCountryValid=false;
                            countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));

                        }

                        if(isStateValid==false){
                            zipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                        }
                        else {
                            zipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }

                        // Check if all fields are validated
                        updateSignInButtonState();
                    }
                };

                // The picker opens only when a shipping country is selected, and it lists that
                // country's states. Otherwise the tap only flags the country field.
                if(selectedCountryCode!=null &&selectedCountryCode.length()>0){

                    StatePickerDialog dialog = new StatePickerDialog();
                    // getCountryObjectFromCode finds the country by the stored code in
                    // countryDataList, and its getStates list is what the dialog shows and what
                    // the callback indexes into.
                    ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(selectedCountryCode, countryDataList).getStates();
                    dialog.setListener(activityContext, onListener, stateList);
                    dialog.show(getFragmentManager(), "StatePickerDialog");
                }else{
                    isCountryValid=false;
                    countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                }

            }
        });

        //setting and displaying country value

        countryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a country choice, the callback clears any state that belonged to a different
                // country, stores the new code and name, re-validates the country, and then
                // reformats and re-checks a non-empty zip code against the new country's rules.
                DatePickerDialog.OnDateSetListener onListener1=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int position, int month, int dayOfMonth) {

                        String countryName = "";
                        if (position != -1) {
                            if (countryDataList != null) {

                                countryName = countryDataList.get(position).getCountryName();
                                // chcek if selected state code does't belong to selected country code then clear the value
                                if(isStateValid && selectedCountryCode!=null && !selectedCountryCode.equalsIgnoreCase(countryDataList.get(position).getCountryCode())){
                                    selectedStateCode ="";
                                    stateEditText.setText("");
                                    isStateValid=false;
                                    stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));

                                }
                                // The new code is stored only after the comparison above, which
                                // needs the previous value.
                                selectedCountryCode = countryDataList.get(position).getCountryCode();
                            }

                            // If countryDataList is null, the field is set to an empty name, and
                            // that name fails the country validation below.
                            countryEditText.setText(countryName);
                        }
                        // The country flag is taken from the text now in the field, which is
                        // non-empty whenever a name was found for the chosen index.
                        String countryText = countryEditText.getText().toString().trim();
                        if (validateCountry(countryText, sCountry)) {
                            countryTextInputLayout.setError(null);
                            isCountryValid = true;
                        } else {
                            isCountryValid = false;
                            countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));

                        }

                        //auto adding space

                        if(zipCodeEditText.getText().toString().trim().length()>0) {
                            // For "CA", compared without regard to case, a space is inserted after
                            // the third character when it is not already there: "A1B2C3" becomes
                            // "A1B 2C3". The zip watcher also fires on this insert.
                            if (selectedCountryCode != null && selectedCountryCode.equalsIgnoreCase("CA")) {

                                // insert a space after the first 3 characters
                                if (zipCodeEditText.getText().toString().length() > 3 && zipCodeEditText.getText().toString().charAt(3) != ' ') {
                                    zipCodeEditText.getText().insert(3, " ");
                                }
                            }
                            String value = zipCodeEditText.getText().toString().trim();
                            // The zip is re-validated only when it is non-empty, and then against
                            // the pattern of the newly selected country.
                            validateZipCode(value, sZipcode);
                        }

                        // Check if all fields are validated
                        updateSignInButtonState();
                    }
                };
                // The same dialog class serves countries through setCountryListener, with the full
                // working country list.
                StatePickerDialog dialog = new StatePickerDialog();
                dialog.setCountryListener(activityContext, onListener1, countryDataList);
                dialog.show(getFragmentManager(), "Country picker dialog");
            }
        });


        // Zip focus: gaining focus clears the error only when the value already matches the
        // selected country's pattern. Losing focus runs validateZipCode, which also requires a
        // selected country.
        zipCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = zipCodeEditText.getText().toString().trim();
                if (!gotFocus)
                    validateZipCode(value, sZipcode);
                else {
                    if (FormValidationUtils.validateZipByCountryCode(value.trim(), CountryStateUtils.getCountryRegXFromCode(selectedCountryCode, countryDataList))) {
                        zipCodeTextInputLayout.setError(null);
                        isZipCodeValid = true;
                    }
                }

                // Phone is the last shipping field, so a valid zip sets the phone field's IME
                // action to DONE.
                if(isZipCodeValid==false){
                    phoneEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    phoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Phone has no following field, so only its flag and error change.
        phoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = phoneEditText.getText().toString().trim();
                if (!gotFocus) {
                    validatePhone(value, sPhone);
                } else {
                    if (FormValidationUtils.validatePhone(value)) {
                        phoneTextInputLayout.setError(null);
                        isPhoneValid = true;
                    }
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Billing copy of the email focus listener; the user cannot reach it because the billing
        // email field is unfocusable.
        billingEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingEmailEditText.getText().toString().trim();
                if (!gotFocus) {
                    validateEmailId(value, bEmail);
                } else {
                    if (FormValidationUtils.validateEmailAddress(value)) {
                        billingEmailTextInputLayout.setError(null);
                        isbillingEmailValid = true;
                    }
                }

                if(isbillingEmailValid==false){
                    billingFirstNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    billingFirstNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Billing first name, same focus pattern. bFirstName makes validateFirstName take its
        // billing branch and update the billing layout.
        billingFirstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingFirstNameEditText.getText().toString().trim();
                if (!gotFocus)
                    validateFirstName(value, bFirstName);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        billingFirstNameTextInputLayout.setError(null);
                        isbillingFirstNameValid = true;
                    }
                }

                if(isbillingFirstNameValid==false){
                    billingLastNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    billingLastNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingLastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingLastNameEditText.getText().toString().trim();
                if (!gotFocus)
                    validateLastName(value, bLastName);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        billingLastNameTextInputLayout.setError(null);
                        isbillingLastNameValid = true;
                    }
                }

                if(isbillingLastNameValid==false){
                    billingAddress1EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    billingAddress1EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingAddress1EditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingAddress1EditText.getText().toString().trim();
                if (!gotFocus)
                    validateAddress1(value, bAddr1);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        billingAddress1TextInputLayout.setError(null);
                        isbillingAddress1Valid = true;
                    }
                }

                if(isbillingAddress1Valid==false){
                    billingAddress2EditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    billingAddress2EditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Billing city, same pattern without any IME change.
        billingCityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingCityEditText.getText().toString().trim();
                if (!gotFocus)
                    validateCity(value, bCity);
                else {
                    if (FormValidationUtils.validateName(value)) {
                        billingCityTextInputLayout.setError(null);
                        isbillingCityValid = true;
                    }
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        //setting the state code from datepicker dialog
        billingStateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The billing state choice mirrors the shipping one, but it reads
                // bselectedCountryCode and writes bselectedStateCode and the billing flags.
                DatePickerDialog.OnDateSetListener onListener=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int position, int month, int dayOfMonth) {

                        if(bselectedCountryCode!=null && bselectedCountryCode.length()>0){
                            String stateName = "";
                            if (position != -1) {
                                ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(bselectedCountryCode, countryDataList).getStates();
                                if (stateList != null) {
                                    stateName = stateList.get(position).getStateName();
                                    bselectedStateCode = stateList.get(position).getStateCode();
                                }
                                // As on the shipping side, a null state list leaves an empty name
                                // in the field, which then fails validateState.
                                billingStateEditText.setText(stateName);
                            }

                            String value = billingStateEditText.getText().toString().trim();
                            if (validateState(value, bState)) {
                                billingStateTextInputLayout.setError(null);
                                isbillingStateValid = true;
                            } else {
                                isbillingStateValid = false;
                                billingStateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));

                            }
                        }else{
                            isbillingCountryValid=false;
                            billingCountryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                        }


                        if(isbillingStateValid==false){
                            billingZipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                        }
                        else {
                            billingZipCodeEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }


                        // Check if all fields are validated
                        updateSignInButtonState();
                    }
                };

                // Opens only while a billing country code is set; otherwise the billing country
                // field shows the "please select" error.
                if(bselectedCountryCode!= null && bselectedCountryCode.length()>0){

                    StatePickerDialog dialog = new StatePickerDialog();
                    ArrayList<StateData> stateList = CountryStateUtils.getCountryObjectFromCode(bselectedCountryCode, countryDataList).getStates();
                    dialog.setListener(activityContext, onListener, stateList);
                    dialog.show(getFragmentManager(), "StatePickerDialog");

                }else{
                    isbillingCountryValid=false;
                    billingCountryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));
                }

            }
        });

        billingCountryEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The billing country choice mirrors the shipping one. It clears a billing state
                // that belonged to another country before it stores the new code in
                // bselectedCountryCode.
                DatePickerDialog.OnDateSetListener onListener1=new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int position, int month, int dayOfMonth) {

                        String countryName = "";
                        if (position != -1) {
                            if (countryDataList != null) {
                                countryName = countryDataList.get(position).getCountryName();
                                // chcek if selected state code does't belong to selected country code then clear the value
                                if(isbillingStateValid && !bselectedCountryCode.equalsIgnoreCase(countryDataList.get(position).getCountryCode())){
                                    bselectedStateCode ="";
                                    billingStateEditText.setText("");
                                    isbillingStateValid=false;
                                    billingStateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_state));

                                }

                                // Stored after the comparison above, which reads the previous
                                // billing code.
                                bselectedCountryCode =countryDataList.get(position).getCountryCode();
                            }
                            billingCountryEditText.setText(countryName);
                        }

                        // The billing country flag comes from the text now in the field.
                        String countryText = billingCountryEditText.getText().toString().trim();
                        if (validateCountry(countryText, bCountry)) {
                            billingCountryTextInputLayout.setError(null);
                            isbillingCountryValid = true;
                        } else {
                            isbillingCountryValid = false;
                            billingCountryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country));

                        }

                        if(billingZipCodeEditText.getText().toString().trim().length()>0) {

                            // Same "CA" spacing rule for the billing zip, keyed on the billing
                            // country.
                            if (bselectedCountryCode!= null && bselectedCountryCode.equalsIgnoreCase("CA")) {

                                // insert a space after the first 3 characters
                                if (billingZipCodeEditText.getText().toString().length() > 3 && billingZipCodeEditText.getText().toString().charAt(3) != ' ') {
                                    billingZipCodeEditText.getText().insert(3, " ");
                                }
                            }
                            String value = billingZipCodeEditText.getText().toString().trim();
                            // Re-checks the billing zip against the pattern of the newly chosen
                            // billing country.
                            validateZipCode(value, bZipcode);
                        }

                        // Check if all fields are validated
                        updateSignInButtonState();
                    }
                };
                StatePickerDialog dialog = new StatePickerDialog();
                dialog.setCountryListener(activityContext, onListener1, countryDataList);
                dialog.show(getFragmentManager(), "Country picker dialog");
            }
        });

        // Billing zip focus, checked against the billing country's pattern on both gain and loss.
        billingZipCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingZipCodeEditText.getText().toString().trim();
                if (!gotFocus)
                    validateZipCode(value, bZipcode);
                else {
                    if (FormValidationUtils.validateZipByCountryCode(value, CountryStateUtils.getCountryRegXFromCode(bselectedCountryCode,countryDataList ))) {
                        billingZipCodeTextInputLayout.setError(null);
                        isbillingZipCodeValid = true;
                    }
                }

                // A valid billing zip sets the billing phone field, the last billing field, to IME
                // action DONE.
                if(isbillingZipCodeValid==false){
                    billingPhoneEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                else {
                    billingPhoneEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }


                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Billing phone, same focus pattern without any IME change.
        billingPhoneEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean gotFocus) {

                String value = billingPhoneEditText.getText().toString().trim();
                if (!gotFocus) {
                    validatePhone(value, bPhone);
                } else {
                    if (FormValidationUtils.validatePhone(value)) {
                        billingPhoneTextInputLayout.setError(null);
                        isbillingPhoneValid = true;
                    }
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }
        });



        //add a textChange Listener for all edit-texts

        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Both onTextChanged and afterTextChanged recompute the button state, so each edit
            // runs isAllFieldsValid twice: once before and once after this watcher updates its
            // flag.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            // A passing value clears the error and sets the flag. In the editable fields a failing
            // value clears the flag (address line 1 only when empty), but the error is shown only
            // by the field's validator: on focus loss, on a save tap, after the server load, or in
            // a picker callback. The read-only email fields are only raised to valid here.
            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateEmailAddress(value)) {
                    emailTextInputLayout.setError(null);
                    isEmailValid = true;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        firstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    firstNameTextInputLayout.setError(null);
                    isFirstNameValid = true;
                } else {
                    isFirstNameValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        lastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    lastNameTextInputLayout.setError(null);
                    isLastNameValid = true;
                } else {
                    isLastNameValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        address1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    address1TextInputLayout.setError(null);
                    isAddress1Valid = true;
                } else if (value.length() == 0) {
                    isAddress1Valid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        cityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    cityTextInputLayout.setError(null);
                    isCityValid = true;
                } else {
                    isCityValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });


        zipCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change to the zip text is logged with its start, before and count values.
                Log.d("TAG", "onTextChanged: s " + s + " start " + start + " before " + before + " count " + count);

                //auto adding space

                if (selectedCountryCode!= null && selectedCountryCode.equalsIgnoreCase("CA")) {

                    // insert a space after the first 3 characters
                    if (zipCodeEditText.getText().toString().length() > 3 && zipCodeEditText.getText().toString().charAt(3) != ' ') {
                        // Inserting into the Editable inside onTextChanged re-enters this watcher.
                        // The nested call finds a space at index 3 and does not insert again, so
                        // the recursion stops after one level. Example: typing the fourth
                        // character of "A1B2" turns the text into "A1B 2".
                        zipCodeEditText.getText().insert(3, " ");
                        Log.d("TAG", "onTextChanged: came to length constraint ");
                    }
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                // The flag follows the pattern of the shipping country selected at the time of the
                // edit, so a later country change needs a fresh check; the country picker callback
                // performs it.
                if (FormValidationUtils.validateZipByCountryCode(value, CountryStateUtils.getCountryRegXFromCode(selectedCountryCode,countryDataList ))) {
                    zipCodeTextInputLayout.setError(null);
                    isZipCodeValid = true;
                } else {
                    isZipCodeValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validatePhone(value)) {
                    phoneTextInputLayout.setError(null);
                    isPhoneValid = true;
                } else {
                    isPhoneValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateEmailAddress(value)) {
                    billingEmailTextInputLayout.setError(null);
                    isbillingEmailValid = true;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingFirstNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    billingFirstNameTextInputLayout.setError(null);
                    isbillingFirstNameValid = true;
                } else {
                    isbillingFirstNameValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingLastNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    billingLastNameTextInputLayout.setError(null);
                    isbillingLastNameValid = true;
                } else {
                    isbillingLastNameValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingAddress1EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    billingAddress1TextInputLayout.setError(null);
                    isbillingAddress1Valid = true;
                } else if (value.length() == 0) {
                    isbillingAddress1Valid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingCityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validateName(value)) {
                    billingCityTextInputLayout.setError(null);
                    isbillingCityValid = true;
                } else {
                    isbillingCityValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });


        billingZipCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TAG", "onTextChanged: s " + s + " start " + start + " before " + before + " count " + count);

                // Same spacing and re-entry behavior for the billing zip, keyed on the billing
                // country.
                if (bselectedCountryCode!= null && bselectedCountryCode.equalsIgnoreCase("CA")) {

                    // insert a space after the first 3 characters
                    if (billingZipCodeEditText.getText().toString().length() > 3 && billingZipCodeEditText.getText().toString().charAt(3) != ' ') {
                        billingZipCodeEditText.getText().insert(3, " ");
                        Log.d("TAG", "onTextChanged: came to length constraint ");
                    }
                }
                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                // Checked against the billing country's pattern, which can differ from the
                // shipping one.
                if (FormValidationUtils.validateZipByCountryCode(value, CountryStateUtils.getCountryRegXFromCode(bselectedCountryCode,countryDataList ))) {
                    billingZipCodeTextInputLayout.setError(null);
                    isbillingZipCodeValid = true;
                } else {
                    isbillingZipCodeValid = false;
                }


                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        billingPhoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Check if all fields are validated
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString().trim();
                if (FormValidationUtils.validatePhone(value)) {
                    billingPhoneTextInputLayout.setError(null);
                    isbillingPhoneValid = true;
                } else {
                    isbillingPhoneValid = false;
                }

                // Check if all fields are validated
                updateSignInButtonState();
            }
        });

        // Countries must be in memory before the order load, because filling the form turns server
        // codes into names. The cached list is used when it is present and non-empty; otherwise
        // the country request runs and then chains into the order request.
        if(StaticValues.countryDataList!=null && StaticValues.countryDataList.size()>0){

            // A copy is taken so this screen works on its own list object, although the
            // CountryData entries are shared with the cache.
            countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();

            getCurrentOrderAdressDetails();
        }
        else {
            getCountriesData();
        }
    }


    /**
     * Shows the progress dialog and requests the current order for the stored email. The callback
     * sends 200 to onGetDataSuccess, 401 to the unauthorized handler, and any other result to
     * onFail, which offers a reload.
     */
    private void getCurrentOrderAdressDetails() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021,activityContext);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse data, int service) {
                progressDialog.dismiss();
                // A false status or a null body is treated as a connectivity failure in the else
                // branch below.
                if (data.status && data.response != null) {
                    if(data.getStatusCode() == 200){
                        onGetDataSuccess(data.response);
                    }
                    else if(data.getStatusCode() == 401){
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    }
                    else{
                        // Other status codes are read from a JSON body with "Message" and
                        // "RetryService" keys. If parsing fails, the message stays empty, so
                        // onFail substitutes a generic text, and isRetry stays true. Example: a
                        // body with a Message but no RetryService keeps that message and retry
                        // true.
                        String message = "";
                        boolean isRetry = true;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data.response);
                            message = jsonObject.getString("Message");
                            isRetry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onFail(message, isRetry);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true);
                }
            }
        })
                .getCurrentOrderDetails(StaticValues.emailId, ServiceManager.GET_CURRENT_ORDER);

    }




    /**
     * Loads the country and state list. On success it caches the list and continues to the order
     * load; on failure it offers a retry of this same request.
     */
    private void getCountriesData() {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(activityContext, progressDialog, getResources().getColor(R.color.indigo_blue));
        UnAutherizedHandler.checkSession(1021,activityContext);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse data, int service) {
                progressDialog.dismiss();
                if (data.status && data.response != null) {
                    if(data.getStatusCode() == 200){
                        // On 200, the country list is parsed and cached, and the order load starts
                        // from onGetCountryDataSuccess.
                        onGetCountryDataSuccess(data.response);

                    }
                    else if(data.getStatusCode() == 401){
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    }
                    else{
                        String message = "";
                        boolean isRetry = true;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data.response);
                            message = jsonObject.getString("Message");
                            isRetry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Uses the same error-body parsing as the order load, but hands the result
                        // to the country failure dialog.
                        onGetCountryDataFail(message, isRetry);
                    }
                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onGetCountryDataFail(message, true);
                }
            }
        })
                .getAvailableCountriesAndStates(ServiceManager.GET_AVAILABLE_COUNTRY);
    }


    /**
     * The last addresses returned by the server, compared field by field when the back icon is
     * tapped. They start as empty objects, so the comparison always has an object to read.
     */
    private Address serverShippingAddress=new Address();
    private Address serverBillingAddress=new Address();
    private boolean isServerBillingSameAsShipping=false;
    /**
     * State and country codes as loaded, kept to detect changes after a save. updateAddress
     * compares the state values with the saved ones to decide whether history must be reloaded.
     * They start as empty strings.
     */
    private String currentShippingState="",currentBillingState="",currentShippingCountry="",currentBillingCountry="";
    /**
     * Turns the order JSON into an Order with Gson and fills both forms. Server codes are shown as
     * names through countryDataList, while the codes themselves go into the selected-code fields
     * so that the pickers, zip patterns and save path use them.
     */
    private void onGetDataSuccess(String response) {

        Type addressList = new TypeToken<Order>() {
        }.getType();
        Order order = new Gson().fromJson(response, addressList);

        // A null order, which Gson returns for a JSON "null" body, leaves the form as it is.
        if (order != null) {
            if (order.getShippingAddress() != null) {

                // The server object is kept by reference and later serves as the baseline for the
                // back-icon comparison.
                serverShippingAddress = order.getShippingAddress();

                address1EditText.setText(serverShippingAddress.getAddressLine1());
                address2EditText.setText(serverShippingAddress.getAddressLine2());
                cityEditText.setText(serverShippingAddress.getCity());
                // This replaces the registered email that init put in the field with the email
                // stored on the order.
                emailEditText.setText(serverShippingAddress.getEmail());
                firstNameEditText.setText(serverShippingAddress.getFirstName());
                lastNameEditText.setText(serverShippingAddress.getLastName());
                phoneEditText.setText(serverShippingAddress.getPhoneNumber());
                // The loaded codes are remembered before any editing, so a later save can tell
                // whether the shipping state changed.
                currentShippingState = serverShippingAddress.getState();
                currentShippingCountry = serverShippingAddress.getCountry();
                //setting country data to text box
                String countryName = CountryStateUtils.getCountryNameFromCode(serverShippingAddress.getCountry(), countryDataList);
                // The field shows the name looked up from the code; the code itself is kept
                // separately on the next line.
                countryEditText.setText(countryName);
                // The country code is set before the zip text is filled. The zip watcher fired by
                // that setText therefore checks the loaded zip against this country's pattern and
                // applies the "CA" spacing.
                selectedCountryCode = serverShippingAddress.getCountry();
                //setting state data froom server to text box
                String stateName = CountryStateUtils.getStateNameFromCode(serverShippingAddress.getState(), serverShippingAddress.getCountry(), countryDataList);
                stateEditText.setText(stateName);
                selectedStateCode = serverShippingAddress.getState();
                //zipcode data
                zipCodeEditText.setText(serverShippingAddress.getZipCode());

                // validate the shipping address fields
                validateFirstName(firstNameEditText.getText().toString().trim(), sFirstName);
                // The watchers fired by setText show no errors. This block is what shows the
                // errors of empty or bad loaded values.
                validateLastName(lastNameEditText.getText().toString().trim(), sLastName);
                validateAddress1(address1EditText.getText().toString().trim(), sAddr1);
                validateCity(cityEditText.getText().toString().trim(), sCity);
                validateState(stateEditText.getText().toString().trim(), sState);
                validateCountry(countryEditText.getText().toString().trim(), sCountry);
                validateZipCode(zipCodeEditText.getText().toString().trim(), sZipcode);
                validateZipCode(zipCodeEditText.getText().toString().trim(), sZipcode);
                validatePhone(phoneEditText.getText().toString().trim(), sPhone);

            }
            isServerBillingSameAsShipping = order.isBillingSameAsShipping();
            // The order's same-as-shipping flag decides which radio option is checked.
            // RadioGroup.check fires the radio listener when the selection changes, and that
            // listener hides or shows the billing form and recomputes the button.
            if (order.isBillingSameAsShipping()) {

                billingRadioGroup.check(R.id.same_billing_address);
                // In same-address mode, the billing state used for change detection is the loaded
                // shipping state.
                currentBillingState = currentShippingState;
            } else {

                if (order.getBillingAddress() != null) {

                    // Kept by reference as the baseline for the billing half of the back-icon
                    // comparison.
                    serverBillingAddress = order.getBillingAddress();

                    billingAddress1EditText.setText(serverBillingAddress.getAddressLine1());
                    billingAddress2EditText.setText(serverBillingAddress.getAddressLine2());
                    billingCityEditText.setText(serverBillingAddress.getCity());
                    billingEmailEditText.setText(serverBillingAddress.getEmail());
                    billingFirstNameEditText.setText(serverBillingAddress.getFirstName());
                    billingLastNameEditText.setText(serverBillingAddress.getLastName());
                    billingPhoneEditText.setText(serverBillingAddress.getPhoneNumber());
                    // Loaded billing codes, remembered for change detection as on the shipping
                    // side.
                    currentBillingState = serverBillingAddress.getState();
                    currentBillingCountry = serverBillingAddress.getCountry();
                    //country data from server
                    String billingcountryName = CountryStateUtils.getCountryNameFromCode(serverBillingAddress.getCountry(), countryDataList);
                    // bselectedCountryCode is set before the billing zip text is filled, for the
                    // same reason as on the shipping side.
                    bselectedCountryCode = serverBillingAddress.getCountry();
                    billingCountryEditText.setText(billingcountryName);

                    //state data from server
                    String billingStateName = CountryStateUtils.getStateNameFromCode(serverBillingAddress.getState(), serverBillingAddress.getCountry(), countryDataList);
                    bselectedStateCode = serverBillingAddress.getState();
                    billingStateEditText.setText(billingStateName);
                    billingZipCodeEditText.setText(serverBillingAddress.getZipCode());

                }

                // The different-address option is checked even when the order had no billing
                // address, which leaves an empty billing form to fill in.
                billingRadioGroup.check(R.id.use_different_address);

                // With the different-address option now checked, this runs the billing validators
                // so that problems in the loaded billing data show at once.
                if (!isBillingAndShippingAddressEqual()) {
                    validateFirstName(billingFirstNameEditText.getText().toString().trim(), bFirstName);
                    validateLastName(billingLastNameEditText.getText().toString().trim(), bLastName);
                    validateAddress1(billingAddress1EditText.getText().toString().trim(), bAddr1);
                    validateCity(billingCityEditText.getText().toString().trim(), bCity);
                    validateState(billingStateEditText.getText().toString().trim(), bState);
                    validateCountry(billingCountryEditText.getText().toString().trim(), bCountry);
                    validateZipCode(billingZipCodeEditText.getText().toString().trim(), bZipcode);
                    validatePhone(billingPhoneEditText.getText().toString().trim(), bPhone);
                }
            }


            //update sign in button state
            updateSignInButtonState();

        }
    }
    /**
     * This method shows the error of the countries and states request
     * with an option to retry it
     *
     * @param message error message from the server
     */
    private void onGetCountryDataFail(String message, boolean isRetry) {
        // An empty message or the literal text "null" is replaced with a generic try-again text.
        // The dialog's retry button reruns the country load, which on success continues into the
        // order load.
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {
            message = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);
        }

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getCountriesData();
            }
        };
        DialogUtils.showAlert(activityContext, message, activityContext.getResources().getString(R.string.retry), okListener);
    }


    private void onGetCountryDataSuccess(String response) {
        Type list = new TypeToken<List<CountryData>>() {
        }.getType();
        // Gson reads the body as a list of CountryData using the TypeToken's generic type.
        ArrayList<CountryData> response1 = new Gson().fromJson(response, list);
        // Caching in StaticValues lets a later init of this screen skip the country request.
        StaticValues.countryDataList = response1;
        countryDataList = (ArrayList<CountryData>) StaticValues.countryDataList.clone();
        // The order load starts only now, when countryDataList is ready for the code-to-name
        // lookups.
        getCurrentOrderAdressDetails();

    }





    /**
     * Confirms the update; its OK button returns to the settings screen through the listener.
     */
    private void onUpdateSuccess() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);
        //setting title for Alert Dialog
        Typeface boldFont = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
        CustomTFSpan typeFaceSpan = new CustomTFSpan(boldFont);
        SpannableString progressText = new SpannableString(activityContext.getResources().getString(R.string.app_name));
        progressText.setSpan(typeFaceSpan, 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //setting title alert dialog
        alertDialog.setTitle(progressText).setMessage(activityContext.getResources().getString(R.string.updated_your_address)).setPositiveButton(activityContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                homeFragmentsListener.onBackToSettings(false);

            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Shows the server's failure message in a non-cancelable dialog. OK only closes it, and when
     * isRetry is true a Retry button sends the same address objects again through updateAddress.
     */
    private void onUpdateFailure(String message, Boolean isRetry) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activityContext, R.style.MyAlertDialogTheme);
        //setting title for Alert Dialog
        Typeface boldFont = TypeFaces.getTypeFace(activityContext, "fonts/Roboto-Medium.ttf");
        CustomTFSpan typeFaceSpan = new CustomTFSpan(boldFont);
        SpannableString progressText = new SpannableString(activityContext.getResources().getString(R.string.app_name));
        progressText.setSpan(typeFaceSpan, 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setSpan(new ForegroundColorSpan(activityContext.getResources().getColor(R.color.indigo_blue)), 0, progressText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //setting title alert dialog
        if (message == null || message.isEmpty() || message.trim().length() == 0) {
            // A null or blank message falls back to the connectivity text, which is what a failed
            // or empty response produces.
            message = activityContext.getResources().getString(R.string.please_check_your_internet_connection);
        }
        alertDialog.setTitle(progressText).setMessage(message).setCancelable(false).setPositiveButton(activityContext.getResources().getString(R.string.ok), null);
        if (isRetry) {
            alertDialog.setNegativeButton(activityContext.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {

                    updateAddress();
                }
            });
        }
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Only the billing error texts are cleared; the billing flags keep their values, and
     * isAllFieldsValid does not consult them in same-address mode.
     */
    private void hideAddressFieldErrors() {

        billingEmailTextInputLayout.setError(null);
        billingFirstNameTextInputLayout.setError(null);
        billingLastNameTextInputLayout.setError(null);
        billingAddress1TextInputLayout.setError(null);
        billingAddress2TextInputLayout.setError(null);
        billingCityTextInputLayout.setError(null);
        billingStateTextInputLayout.setError(null);
        billingCountryTextInputLayout.setError(null);
        billingZipCodeTextInputLayout.setError(null);
        billingPhoneTextInputLayout.setError(null);
    }



    /**
     * Failure handler for the order load. Blank or "null" messages become a generic text, and the
     * dialog's retry button reloads the order details.
     */
    private void onFail(String message, boolean isRetry) {
        if (message.equalsIgnoreCase("") || message.equalsIgnoreCase("null") || message.isEmpty()) {

            message = activityContext.getResources().getString(R.string.something_went_wrong) + " " + activityContext.getResources().getString(R.string.try_again);

        }

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                getCurrentOrderAdressDetails();

            }
        };

        DialogUtils.showAlert(activityContext, message, activityContext.getResources().getString(R.string.retry), okListener);
    }



    /**
     * Sends both addresses with the same-address flag and the user's email. The email comes from
     * StaticValues and otherwise from shared preferences under "email_id". With neither available,
     * moveToSplash is called, the dialog is dismissed and nothing is sent.
     */
    private void updateAddress() {

        progressDialog.show();

        String emailId = StaticValues.emailId;
        if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0) {
            emailId = SharedPreferenceUtils.getSharedPreferenceString(activityContext, "email_id", "");
            if (emailId == null || emailId.isEmpty() || emailId.length() == 0) {
                UnAutherizedHandler.moveToSplash(activityContext);
                progressDialog.dismiss();
                return;
            }
        }
        // The same-address flag is read from the radio group when the request is made, so a retry
        // uses whichever option is checked at that moment.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse data, int service) {
                progressDialog.dismiss();
                // Unlike the load callbacks, this one also handles a null data object; a null
                // data, false status or null body ends in the default-message failure dialog with
                // retry.
                if (data != null && data.status &&
                        data.response != null) {
                    // On 200, the first name in StaticValues is updated and the history-reload
                    // flag is decided before the body is checked, so both happen even when the
                    // body is not "true".
                    if(data.getStatusCode() == 200){
                        String result = data.response;

                        // need to update the user name
                        StaticValues.firstName = shippingAddress.getFirstName();



                        // refresh order details if state updated

                        if (!currentShippingState.equalsIgnoreCase(shippingAddress.getState()) || !currentBillingState.equalsIgnoreCase(billingAddress.getState())) {
                            // History is marked for reload when either saved state code differs,
                            // ignoring case, from the loaded one. Example: loaded shipping state
                            // "AA" and saved "BB" sets the flag. In same-address mode
                            // billingAddress is shippingAddress, so both tests read one value.
                            StaticValues.isReloadHistory = true;
                        }
                        // Only a body exactly equal to "true" counts as success; any other 200
                        // body is shown as the error message, with retry.
                        if (result.equals("true")) {
                            onUpdateSuccess();
                        } else {
                            onUpdateFailure(data.response, true);
                        }
                    }
                    else if(data.getStatusCode() == 401){
                        UnAutherizedHandler.onUnAutherizedError(activityContext);
                    }
                    else if(data.getStatusCode() == 500 || data.getStatusCode() == 400){
                        // 400 and 500 are handled exactly like the final else branch. The body
                        // must contain "RetryService" and "Message", which are read in that order.
                        // If either key is absent or the body is not JSON, the exception is only
                        // printed, no dialog appears, and the progress dialog has already been
                        // dismissed.
                        String message;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data.response);
                            boolean isRetry = jsonObject.getBoolean("RetryService");
                            message = jsonObject.getString("Message");
                            onUpdateFailure(message, isRetry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        String message;
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(data.response);
                            boolean isRetry = jsonObject.getBoolean("RetryService");
                            message = jsonObject.getString("Message");
                            onUpdateFailure(message, isRetry);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Reaching here passes a null message, so onUpdateFailure shows its
                    // connectivity text with a Retry button.
                    onUpdateFailure(null, true);
                }
            }
        }).updateAddress(billingAddress,isBillingAndShippingAddressEqual(), emailId, shippingAddress, ServiceManager.UPDATE_ADDRESS);
    }




    /**
     * This method is used to validate All Fields
     *
     * @return true if all required fields are valid
     */
    private boolean isAllFieldsValid() {

        // Besides answering, this method changes state. It re-derives the shipping state code from
        // the state text; when that yields nothing, it empties the state field and flags it
        // invalid, and with no shipping country it empties the country field. Because
        // updateSignInButtonState calls it on every edit, focus change and picker result, these
        // clears can happen during normal typing, not only on save.
        if (selectedCountryCode != null && selectedCountryCode.length() > 0) {
            selectedStateCode = CountryStateUtils.getStateCodeFromStateName(stateEditText.getText().toString().trim(), selectedCountryCode, countryDataList);
            if (selectedStateCode == null || selectedStateCode.length() <= 0) {
                isStateValid = false;
                stateEditText.setText("");  // clears the value
            }
        } else {
            isCountryValid = false;
            countryEditText.setText(""); // clears text value
        }
        if (!isBillingAndShippingAddressEqual()) {


            // In different-address mode, the billing state code is re-derived the same way from
            // the billing state text and the billing country code, and the field is emptied when
            // no code comes back.
            bselectedStateCode = CountryStateUtils.getStateCodeFromStateName(billingStateEditText.getText().toString().trim(), bselectedCountryCode, countryDataList);
            if (bselectedStateCode == null || bselectedStateCode.length() <= 0) {
                isbillingStateValid = false;
                billingStateEditText.setText("");
            }

            if (isFirstNameValid && isLastNameValid && isAddress1Valid && isCityValid && isStateValid && isCountryValid && isZipCodeValid && isPhoneValid &&
                    isbillingEmailValid && isbillingFirstNameValid && isbillingLastNameValid && isbillingAddress1Valid && isbillingCityValid && isbillingStateValid &&
                    isbillingZipCodeValid && isbillingPhoneValid) {
                return true;
            } else {
                return false;
            }
        } else {
            if (isFirstNameValid && isLastNameValid && isAddress1Valid && isCityValid && isStateValid && isCountryValid && isZipCodeValid && isPhoneValid) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * This method is used to check billing &
     * shipping address is same
     *
     * @return true if the same-address option is checked
     */
    private boolean isBillingAndShippingAddressEqual() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, so both "nothing checked"
        // and the different-address option count as different addresses.
        int selectedId = billingRadioGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.same_billing_address) {
            return true;
        }
        return false;
    }

    /**
     * An empty value shows the "enter email" error, a value rejected by FormValidationUtils shows
     * the "valid email" error, and anything else clears the error; the flag ends true only in the
     * last case. Any tag other than sEmail updates the billing field.
     */
    private void validateEmailId(String value, int type) {
        if (type == sEmail) {
            if (value.length() == 0) {
                emailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_email));
                isEmailValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateEmailAddress(value)) {
                emailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_email));
                isEmailValid = false;
            } else {
                emailTextInputLayout.setError(null);
                isEmailValid = true;
            }
        } else {
            if (value.length() == 0) {
                billingEmailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_email));
                isbillingEmailValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateEmailAddress(value)) {
                billingEmailTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_email));
                isbillingEmailValid = false;
            } else {
                billingEmailTextInputLayout.setError(null);
                isbillingEmailValid = true;
            }
        }
    }

    /**
     * Same three-way rule for first names using validateName; bFirstName, or any tag other than
     * sFirstName, updates the billing field and flag.
     */
    private void validateFirstName(String value, int type) {
        if (type == sFirstName) {
            if (value.length() == 0) {
                firstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_first_name));
                isFirstNameValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                firstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_first_name));
                isFirstNameValid = false;
            } else {
                firstNameTextInputLayout.setError(null);
                isFirstNameValid = true;
            }
        } else {
            if (value.length() == 0) {
                billingFirstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_first_name));
                isbillingFirstNameValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                billingFirstNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_first_name));
                isbillingFirstNameValid = false;
            } else {
                billingFirstNameTextInputLayout.setError(null);
                isbillingFirstNameValid = true;
            }
        }
    }

    /**
     * Same three-way rule for last names; the tag decides between the shipping and billing layout
     * and flag.
     */
    private void validateLastName(String value, int type) {
        if (type == sLastName) {
            if (value.length() == 0) {
                lastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_last_name));
                isLastNameValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                lastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_last_name));
                isLastNameValid = false;
            } else {
                lastNameTextInputLayout.setError(null);
                isLastNameValid = true;
            }
        } else {
            if (value.length() == 0) {
                billingLastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_last_name));
                isbillingLastNameValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                billingLastNameTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_last_name));
                isbillingLastNameValid = false;
            } else {
                billingLastNameTextInputLayout.setError(null);
                isbillingLastNameValid = true;
            }
        }
    }

    private void validateAddress1(String value, int type) {
        if (type == sAddr1) {
            if (value.length() == 0) {
                address1TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
                isAddress1Valid = false;
            } else {
                address1TextInputLayout.setError(null);
                isAddress1Valid = true;
            }
        } else {
            if (value.length() == 0) {
                billingAddress1TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
                isbillingAddress1Valid = false;
            } else {
                billingAddress1TextInputLayout.setError(null);
                isbillingAddress1Valid = true;
            }
        }
    }

    private void validateAddress2(String value, int type) {
        if (type == sAddr2) {
            if (value.length() == 0) {
                address2TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
                isAddress2Valid = false;
            } else {
                address2TextInputLayout.setError(null);
                isAddress2Valid = true;
            }
        } else {
            if (value.length() == 0) {
                billingAddress2TextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_address));
                isbillingAddress2Valid = false;
            } else {
                billingAddress2TextInputLayout.setError(null);
                isbillingAddress2Valid = true;
            }
        }
    }


    /**
     * City follows the same three-way rule as names, also using validateName.
     */
    private void validateCity(String value, int type) {
        if (type == sCity) {
            if (value.length() == 0) {
                cityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_city));
                isCityValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                cityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_city));
                isCityValid = false;
            } else {
                cityTextInputLayout.setError(null);
                isCityValid = true;
            }
        } else {
            if (value.length() == 0) {
                billingCityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_city));
                isbillingCityValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validateName(value)) {
                billingCityTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_city));
                isbillingCityValid = false;
            } else {
                billingCityTextInputLayout.setError(null);
                isbillingCityValid = true;
            }
        }
    }

    /**
     * State and country only need non-empty text here; whether a code exists behind the text is
     * checked in isAllFieldsValid. The resulting flag is returned so the picker callbacks can
     * choose their error text.
     */
    private boolean validateState(String value, int type) {
        if (type == sState) {
            if (value.length() == 0) {
                stateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_state));
                isStateValid = false;
            } else {
                stateTextInputLayout.setError(null);
                isStateValid = true;
            }
            return isStateValid;

        } else {
            if (value.length() == 0) {
                billingStateTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_state));
                isbillingStateValid = false;
            } else {
                billingStateTextInputLayout.setError(null);
                isbillingStateValid = true;
            }
            return isbillingStateValid;
        }
    }

    /**
     * Returns the new country flag, which the country picker callbacks branch on to set or clear
     * the "please select" error.
     */
    private boolean validateCountry(String value, int type) {

        if (type == sCountry) {
            if (value.length() == 0) {
                countryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_country));
                isCountryValid = false;
            } else {
                countryTextInputLayout.setError(null);
                isCountryValid = true;
            }
            return isCountryValid;

        } else {
            if (value.length() == 0) {
                billingCountryTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_country));
                isbillingCountryValid = false;
            } else {
                billingCountryTextInputLayout.setError(null);
                isbillingCountryValid = true;
            }
            return isbillingCountryValid;
        }


    }

    private void validateZipCode(String value, int type) {
        if (type == sZipcode) {

            // aplying country format according to country
            if (selectedCountryCode != null && selectedCountryCode.length() != 0) {

                // With a country selected, an empty value, a value that does not match the pattern
                // from getCountryRegXFromCode, and a matching value get the usual three outcomes.
                if (value.length() == 0) {
                    zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_zip_code));
                    isZipCodeValid = false;
                } else if (value.length() > 0 && !FormValidationUtils.validateZipByCountryCode(value, CountryStateUtils.getCountryRegXFromCode(selectedCountryCode,countryDataList ))) {
                    zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_zip_code));
                    isZipCodeValid = false;
                } else {
                    zipCodeTextInputLayout.setError(null);
                    isZipCodeValid = true;
                }
            }
            else{
                // Without a shipping country code, any zip is rejected and the error asks the user
                // to select a country instead.
                zipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country)); //when country is not selected from list
                isZipCodeValid = false;
            }
        } else {

            // The billing branch uses bselectedCountryCode and the billing country's pattern,
            // following the same rules.
            if(bselectedCountryCode!=null && bselectedCountryCode.length()!=0) {
                if (value.length() == 0) {
                    billingZipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_zip_code));
                    isbillingZipCodeValid = false;
                } else if (value.length() > 0 && !FormValidationUtils.validateZipByCountryCode(value, CountryStateUtils.getCountryRegXFromCode(bselectedCountryCode, countryDataList))) {
                    billingZipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_zip_code));
                    isbillingZipCodeValid = false;
                } else {
                    billingZipCodeTextInputLayout.setError(null);
                    isbillingZipCodeValid = true;
                }
            }
            else{
                billingZipCodeTextInputLayout.setError(activityContext.getResources().getString(R.string.please_select_country)); //when country is not selected from list
                isbillingZipCodeValid = false;
            }
        }
    }

    /**
     * Phone follows the same three-way rule using FormValidationUtils.validatePhone, with the tag
     * selecting the shipping or billing field.
     */
    private void validatePhone(String value, int type) {
        if (type == sPhone) {
            if (value.length() == 0) {
                phoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_phone));
                isPhoneValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validatePhone(value)) {
                phoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_phone));
                isPhoneValid = false;
            } else {
                phoneTextInputLayout.setError(null);
                isPhoneValid = true;
            }
        } else {
            if (value.length() == 0) {
                billingPhoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_phone));
                isbillingPhoneValid = false;
            } else if (value.length() > 0 && !FormValidationUtils.validatePhone(value)) {
                billingPhoneTextInputLayout.setError(activityContext.getResources().getString(R.string.please_enter_valid_phone));
                isbillingPhoneValid = false;
            } else {
                billingPhoneTextInputLayout.setError(null);
                isbillingPhoneValid = true;
            }
        }
    }


    /**
     * This method is used to update the save button state
     */
    private void updateSignInButtonState() {

        // Check if all fields are validated
        if (isAllFieldsValid()) {
            // isAllFieldsValid runs again on every call, with its side effects on the state and
            // country fields. When every required flag passes, the button is enabled and drawn
            // with button_style_acne; otherwise its background becomes button_style_disabled.
            saveContinueBtn.setEnabled(true);
            saveContinueBtn.setBackground(activityContext.getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            saveContinueBtn.setBackground(activityContext.getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }
}

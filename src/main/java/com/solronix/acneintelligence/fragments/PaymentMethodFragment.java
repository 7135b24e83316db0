/*
 * Collects a payment card number, holder name, expiry month and year, and CVV, checks each field
 * as the user types, leaves a field or taps save, and sends the card to a service for the
 * signed-in email. Four boolean flags hold each field's latest check result. The focus listeners,
 * text watchers, expiry picker and validate methods all write these flags, and
 * updateSignInButtonState recolours the save button from all four together. On start, and again
 * after a successful save, the current order is fetched so any stored card number can be shown and
 * copied into the shared StaticValues.purchase. One ProgressDialog is shared by both service
 * calls, and failures open alert dialogs whose Retry buttons repeat the call that failed.
 */
package com.solronix.acneintelligence.fragments;

import Models.CardDetails;
import Models.Order;
import Models.Purchase;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.CreditCardUtils;
import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solronix.acneintelligence.AppUtils.MonthYearPickerDialog;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.lang.reflect.Type;
import java.util.Calendar;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Back navigation from the back icon and from the success dialog goes to the hosting activity
 * through HomeFragmentsListener.
 */
public class PaymentMethodFragment extends Fragment {
    //region Private variables
    private HomeFragmentsListener homeFragmentsListener;
    /**
     * Set in onCreateView and used by init for every view lookup, so init must not run before the
     * view is inflated.
     */
    private ViewGroup rootView;
    private TextInputLayout creditCardTextInputLayout, cardHolderTextInputLayout, cardDateTextInputLayout, cvvTextInputLayout;
    private EditText creditCardEditText, cardNameEditText, cardDateEditText, cvvEditText;
    private ImageView backIcon;
    private Button saveContinueBtn;
    private LinearLayout previousCardLL;
    private TextView previousCardTxt;
    /**
     * Each flag is true only after its field's latest check passed. The save click and the button
     * colour both read all four through isAllCardDetailsAreValid.
     */
    private boolean isCreditCardValid = false, isCardHolderNameValid = false, isCardDateValid = false, isCvvValid = false;
    /**
     * Filled from the form on each accepted save and sent by updatePaymentDetails. A Retry after a
     * failed save resends this same object.
     */
    CardDetails cardDetails = new CardDetails();
    /**
     * Read from the "backScreen" argument in onCreate, and stays 0 when the fragment is created
     * without arguments.
     */
    private int backScreenCode;
    /**
     * Shared by the save request and the order fetch. Each service callback dismisses it as its
     * first step.
     */
    ProgressDialog progressDialog;
    /**
     * The hosting activity, assigned at the start of init and then used for resources and for
     * building dialogs.
     */
    Context context;

    //endregion

    //region Lifecycle overrides
    public PaymentMethodFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the activity does not implement HomeFragmentsListener.
        if (getActivity() instanceof HomeFragmentsListener) {
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            backScreenCode = getArguments().getInt("backScreen");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.payment_method, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has set rootView, and init needs it for every findViewById
        // call.
        init();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding on to the activity after it
        // detaches.
        if (homeFragmentsListener != null) {
            homeFragmentsListener = null;
        }
    }
    //endregion

    //region Private methods
    private void init() {
        context = getActivity();
        backIcon = rootView.findViewById(R.id.back_icon_btn);
        creditCardTextInputLayout = rootView.findViewById(R.id.card_number_box);
        cardHolderTextInputLayout = rootView.findViewById(R.id.card_holder_box);
        cardDateTextInputLayout = rootView.findViewById(R.id.expiry_date_box);
        cvvTextInputLayout = rootView.findViewById(R.id.cvv_box);
        creditCardEditText = rootView.findViewById(R.id.card_number);
        cardNameEditText = rootView.findViewById(R.id.card_holder_name);
        cardDateEditText = rootView.findViewById(R.id.exp_date);
        cvvEditText = rootView.findViewById(R.id.cvv);
        saveContinueBtn = rootView.findViewById(R.id.save_continue_btn);
        previousCardTxt = rootView.findViewById(R.id.previous_card_txt);
        previousCardLL = rootView.findViewById(R.id.previous_card_container);

        // Not cancelable, so the user cannot dismiss it while a request runs. It is dismissed by
        // the service callbacks or by the missing-email branch of updatePaymentDetails.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        Typeface myTypeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan tf = new CustomTFSpan(myTypeface);
        // The title is the app name in Roboto Medium and indigo blue, with both spans covering the
        // whole string. The alert dialogs further down build the same title.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.app_name));
        spannableString.setSpan(tf, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(spannableString);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));

        saveContinueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save goes out only when all four flags are set. Otherwise the click only
                // reruns the validators.
                if (isAllCardDetailsAreValid()) {
                    cardDetails.setCardNumber(creditCardEditText.getText().toString());
                    cardDetails.setNameOnCard(cardNameEditText.getText().toString());
                    cardDetails.setCvv(cvvEditText.getText().toString());
                    // No card type is sent; only number, name, CVV and expiry come from the form.
                    cardDetails.setCardType("");
                    // The slash is stripped, so an expiry shown as MM/YY is sent as MMYY.
                    cardDetails.setExpiryDate(cardDateEditText.getText().toString().replace("/", ""));
                    // The progress dialog shows before the request. It is dismissed in the
                    // updatePaymentDetails callback, or in its branch for a missing email.
                    progressDialog.show();
                    DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
                    updatePaymentDetails();
                } else {
                    // Running all four validators shows every failing field's error at once, not
                    // just the first one.
                    validateCreditCardNumber(creditCardEditText.getText().toString().trim());
                    validateCreditCardName(cardNameEditText.getText().toString().trim());
                    validateCreditCardDate(cardDateEditText.getText().toString().trim());
                    validateCVV(cvvEditText.getText().toString().trim());

                }
            }
        });
        creditCardEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userInput = creditCardEditText.getText().toString().trim();
                // Leaving the field runs the full check and sets its error text. Gaining focus
                // only clears a stale error when the number already passes, and never marks it
                // invalid.
                if (!hasFocus) {
                    validateCreditCardNumber(userInput);
                } else {
                    if (FormValidationUtils.validateCreditCard(userInput)) {
                        creditCardTextInputLayout.setError(null);
                        isCreditCardValid = true;
                    }
                }
                // The holder-name field's IME action is chosen from the card number result.
                if (!isCreditCardValid)
                    cardNameEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                else
                    cardNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                updateSignInButtonState();
            }
        });
        creditCardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before afterTextChanged updates the flag, so it reflects the previous
                // text. The call in afterTextChanged brings the button up to date.
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardNumberText = s.toString().trim();
                // A passing number clears the error; a failing one only resets the flag. The error
                // itself is shown by validateCreditCardNumber, on focus loss or a rejected save.
                if (CreditCardUtils.isValid(cardNumberText)) {
                    creditCardTextInputLayout.setError(null);
                    isCreditCardValid = true;
                } else {
                    isCreditCardValid = false;
                }
                updateSignInButtonState();
            }
        });
        cardNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userInput = cardNameEditText.getText().toString().trim();
                // As with the card number, losing focus runs validateCreditCardName with its error
                // text, while gaining focus only clears an error when the name already passes.
                if (!hasFocus) {
                    validateCreditCardName(userInput);
                } else {
                    if (FormValidationUtils.validateName(userInput)) {
                        cardHolderTextInputLayout.setError(null);
                        isCardHolderNameValid = true;
                    }
                }
                // The expiry field's IME action follows the result of the holder name check.
                if (!isCardHolderNameValid)
                    cardDateEditText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                else
                    cardDateEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                updateSignInButtonState();
            }
        });

        cardNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardHolderNameText = s.toString().trim();
                // A passing name clears the error. A failing one only resets the flag, and
                // validateCreditCardName shows the message later.
                if (FormValidationUtils.validateName(cardHolderNameText)) {
                    cardHolderTextInputLayout.setError(null);
                    isCardHolderNameValid = true;
                } else {
                    isCardHolderNameValid = false;
                }
                updateSignInButtonState();
            }
        });
        // Tapping the expiry field opens a month/year picker, and the chosen value is written back
        // as MM/YY text.
        cardDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        boolean invalidDateFormatSelected = false;
                        String dateText = "";
                        String monthText;
                        // Months below 10 get a leading zero, so month 3 becomes "03". The month
                        // is compared with Calendar.MONTH + 1 below, so the picker's month is
                        // treated as 1-based.
                        if (monthOfYear < 10) {
                            monthText = "0" + monthOfYear;
                        } else {
                            monthText = monthOfYear + "";
                        }
                        // A month before the current one in the current year is rejected and the field is cleared
                        if (year == Calendar.getInstance().get(Calendar.YEAR)) {
                            if (monthOfYear < Calendar.getInstance().get(Calendar.MONTH) + 1) {
                                invalidDateFormatSelected = true;
                            } else {
                                // year % 100 keeps the last two digits of the year, so month 3
                                // gives "03/" followed by those digits.
                                dateText = monthText + "/" + year % 100;
                            }
                        } else {

                            dateText = monthText + "/" + year % 100;
                        }
                        // On a rejected pick, dateText is still empty, so this clears the field
                        // before the error is set.
                        cardDateEditText.setText(dateText);
                        if (invalidDateFormatSelected) {
                            isCardDateValid = false;
                            cardDateTextInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_expiry_date));
                        } else {
                            // An accepted pick still goes through validateCreditCardDate, which
                            // can reject it with the select-date message.
                            if (FormValidationUtils.validateCreditCardDate(cardDateEditText.getText().toString().trim())) {
                                cardDateTextInputLayout.setError(null);
                                isCardDateValid = true;
                            } else {
                                isCardDateValid = false;
                                cardDateTextInputLayout.setError(context.getResources().getString(R.string.please_select_card_date));
                            }
                        }

                        updateSignInButtonState();
                    }
                };
                MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
                Calendar cal = Calendar.getInstance();
                int preYear, month;
                // With an empty field the picker opens four years ahead, at the current
                // Calendar.MONTH value minus 2.
                preYear = cal.get(Calendar.YEAR) + 4;
                month = cal.get(Calendar.MONTH) - 2;
                String pre_sel_date = cardDateEditText.getText().toString();
                // An existing MM/YY value reopens the picker on that choice. The month is parsed
                // as it stands, and the two-digit year n becomes 2000 + n.
                if (!pre_sel_date.equalsIgnoreCase("") && pre_sel_date.length() > 0) {
                    String[] pre_s = pre_sel_date.split("/");
                    month = Integer.parseInt(pre_s[0]);
                    preYear = Integer.parseInt(pre_s[1]) + 2000;
                }
                monthYearPickerDialog.setListener(listener, month, preYear);
                // The listener above receives the picked month and year when the dialog reports a
                // selection.
                monthYearPickerDialog.show(getFragmentManager(), "MonthYearPickerDialog");
            }
        });
        cvvEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String userInput = cvvEditText.getText().toString().trim();
                // Losing focus runs validateCVV with its messages. Gaining focus only clears an
                // error when the CVV already passes. Unlike the other two focus listeners, this
                // one sets no IME options.
                if (!hasFocus) {
                    validateCVV(userInput);
                } else {
                    if (FormValidationUtils.validateCreditCardCVV(userInput)) {
                        cvvTextInputLayout.setError(null);
                        isCvvValid = true;
                    }
                }

                updateSignInButtonState();
            }
        });
        cvvEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String cvvText = s.toString().trim();
                // A failing CVV only resets the flag here; validateCVV is what shows the error.
                if (FormValidationUtils.validateCreditCardCVV(cvvText)) {
                    cvvTextInputLayout.setError(null);
                    isCvvValid = true;
                } else {
                    isCvvValid = false;
                }
                updateSignInButtonState();
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the host listener, which onAttach sets only when the activity
                // implements HomeFragmentsListener.
                homeFragmentsListener.onBackToSettings(false);
            }
        });
        // The first load passes false, so a stored card only fills the previous-card row and no
        // success dialog appears.
        getCurrentOrderAdressDetails(false);
    }

    /**
     * True only when the latest check of every one of the four fields passed.
     */
    private boolean isAllCardDetailsAreValid() {
        return isCreditCardValid && isCardHolderNameValid && isCardDateValid && isCvvValid;
    }

    public static PaymentMethodFragment newInstance() {
        return new PaymentMethodFragment();
    }

    /**
     * Only the background changes. The button stays clickable, and a click with any failing field
     * runs the validators instead of saving.
     */
    private void updateSignInButtonState() {
        if (isAllCardDetailsAreValid())
            saveContinueBtn.setBackground(getResources().getDrawable(R.drawable.button_style_acne));
        else saveContinueBtn.setBackground(getResources().getDrawable(R.drawable.button_style_disabled));
    }

    /**
     * Three-way check: empty input gets the enter-CVV message, and non-empty input that fails
     * FormValidationUtils gets the valid-CVV message. Anything else clears the error and sets the
     * flag.
     */
    private void validateCVV(String userInput) {
        if (userInput.length() == 0) {
            cvvTextInputLayout.setError(context.getResources().getString(R.string.please_enter_cvv));
            isCvvValid = false;
        } else if (userInput.length() > 0 && !FormValidationUtils.validateCreditCardCVV(userInput)) {
            cvvTextInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_cvv));
            isCvvValid = false;
        } else {
            cvvTextInputLayout.setError(null);
            isCvvValid = true;
        }
    }

    /**
     * Same three-way check for the MM/YY expiry text. An empty field asks the user to select a
     * date, and a failing value asks for a valid expiry date.
     */
    private void validateCreditCardDate(String userInput) {
        if (userInput.length() == 0) {
            cardDateTextInputLayout.setError(context.getResources().getString(R.string.please_select_card_date));
            isCardDateValid = false;
        } else if (userInput.length() > 0 && !FormValidationUtils.validateCreditCardDate(userInput)) {
            cardDateTextInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_expiry_date));
            isCardDateValid = false;
        } else {
            cardDateTextInputLayout.setError(null);
            isCardDateValid = true;
        }
    }

    /**
     * Same pattern for the holder name, using FormValidationUtils.validateName, which the name
     * watcher and focus listener also use.
     */
    private void validateCreditCardName(String userInput) {
        if (userInput.length() == 0) {
            cardHolderTextInputLayout.setError(context.getResources().getString(R.string.please_enter_card_holder_name));
            isCardHolderNameValid = false;
        } else if (userInput.length() > 0 && !FormValidationUtils.validateName(userInput)) {
            cardHolderTextInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_card_holder_name));
            isCardHolderNameValid = false;
        } else {
            cardHolderTextInputLayout.setError(null);
            isCardHolderNameValid = true;
        }
    }

    /**
     * Same pattern for the card number, using FormValidationUtils.validateCreditCard. The text
     * watcher above uses CreditCardUtils.isValid for its flag.
     */
    private void validateCreditCardNumber(String userInput) {
        if (userInput.length() == 0) {
            creditCardTextInputLayout.setError(context.getResources().getString(R.string.please_enter_card_number));
            isCreditCardValid = false;
        } else if (userInput.length() > 0 && !FormValidationUtils.validateCreditCard(userInput)) {
            creditCardTextInputLayout.setError(context.getResources().getString(R.string.please_enter_valid_card_number));
            isCreditCardValid = false;
        } else {
            creditCardTextInputLayout.setError(null);
            isCreditCardValid = true;
        }
    }
    ///endregion

    private void updatePaymentDetails() {
        // The email comes from StaticValues first. If that is null or blank, it comes from the
        // "email_id" shared preference.
        String emailId = StaticValues.emailId;
        if (emailId == null || emailId.isEmpty() || emailId.trim().length() == 0) {
            String userEmail = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");
            if (userEmail != null && !userEmail.isEmpty() && userEmail.length() != 0) {
                emailId = userEmail;
            } else {
                // With no email from either source the user is sent to the splash screen. The
                // progress dialog shown by the save click is dismissed here, because no callback
                // will run.
                UnAutherizedHandler.moveToSplash(context);
                progressDialog.dismiss();
                return;
            }
        }
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse result, int requestCode) {
                progressDialog.dismiss();
                // The dialog is always dismissed first. A null result, a false status or a null
                // body is shown as a connection failure with Retry.
                if (result != null && result.status && result.response != null) {
                    if (result.getStatusCode() == 200) {
                        // Boolean.parseBoolean is true only for the text "true", in any case. Any
                        // other 200 body becomes the failure message, with Retry offered.
                        boolean isUpdated = Boolean.parseBoolean(result.response);
                        if (isUpdated) {
                            onUpdateSuccess();
                        } else {
                            onUpdateFailure(result.response, true);
                        }
                    } else if (result.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else if (result.getStatusCode() == 500 || result.getStatusCode() == 400) {
                        String message = "";
                        boolean isRetryServiceCallNeeded = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result.response);
                            message = jsonObject.getString("Message");
                            isRetryServiceCallNeeded = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onUpdateFailure(message, isRetryServiceCallNeeded);
                    } else {
                        // Any other status code gets the same JSON handling as 400 and 500.
                        String message = "";
                        boolean isRetryServiceCallNeeded = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result.response);
                            message = jsonObject.getString("Message");
                            isRetryServiceCallNeeded = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onUpdateFailure(message, isRetryServiceCallNeeded);
                    }

                } else {
                    onUpdateFailure(null, true);
                }
                // The raw body is logged after handling whenever there is one, whatever the
                // status.
                if (result != null && result.response != null) {
                    Log.d("response", result.response);
                }
            }
        }).updatePaymentDetails(cardDetails, emailId, ServiceManager.UPDATE_PAYMENT_DETAILS);
    }


    /**
     * Shows a non-cancelable alert. An empty or blank message is replaced with the
     * check-your-connection text.
     */
    private void onUpdateFailure(String message, boolean isRetryNeeded) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
        Typeface myTypeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
        CustomTFSpan tf = new CustomTFSpan(myTypeface);
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
        spannableString.setSpan(tf, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (message == null || message.isEmpty() || message.trim().length() == 0) {
            message = context.getResources().getString(R.string.please_check_your_internet_connection);
        }

        // OK has no listener, so it only closes the dialog.
        alertDialog.setTitle(spannableString).setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ok), null);
        if (isRetryNeeded) {
            // Retry is offered only when allowed, and resends the same cardDetails through
            // updatePaymentDetails.
            alertDialog.setNegativeButton(context.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updatePaymentDetails();
                }
            });
        }
        alertDialog.create().show();
    }

    private void onUpdateSuccess() {
        // After a save the order is reloaded with the popup flag set, so the stored card is
        // refreshed and the success dialog follows.
        getCurrentOrderAdressDetails(true);
    }

    private void getCurrentOrderAdressDetails(final boolean toshowpopup) {
        progressDialog.show();
        DialogUtils.updateProgressDialogColor(context, progressDialog, getResources().getColor(R.color.indigo_blue));
        // The session is checked through UnAutherizedHandler before the request is sent.
        UnAutherizedHandler.checkSession(1021, context);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse result, int requestCode) {
                progressDialog.dismiss();
                // A false status or null body is reported as a connection failure, always with
                // Retry.
                if (result.status && result.response != null) {
                    if (result.getStatusCode() == 200) {
                        onGetDataSuccess(result.response, toshowpopup);
                    } else if (result.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(context);
                    } else {
                        String message = "";
                        // Here Retry defaults to true, unlike in the save path, so a body that is
                        // not JSON still offers Retry.
                        boolean isRetryServiceCallNeeded = true;
                        try {
                            JSONObject jsonObject = new JSONObject(result.response);
                            message = jsonObject.getString("Message");
                            isRetryServiceCallNeeded = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        onFail(message, isRetryServiceCallNeeded, toshowpopup);
                    }

                } else {
                    String message = getResources().getString(R.string.please_check_your_internet_connection);
                    onFail(message, true, toshowpopup);
                }
            }
        }).getCurrentOrderDetails(StaticValues.emailId, ServiceManager.GET_CURRENT_ORDER);
    }


    /**
     * Parses the body into an Order with Gson. If the result is null, the card handling is
     * skipped, but the dialog or button update below still runs.
     */
    private void onGetDataSuccess(String response, boolean toShowDialog) {
        Gson gson;
        gson = new Gson();
        Type responseType = new TypeToken<Order>() {
        }.getType();
        Order order = gson.fromJson(response, responseType);
        if (order != null) {
            // With a stored card, the previous-card row shows the card number text as the service
            // returned it. Shipping, billing and card details are copied into
            // StaticValues.purchase, which is created first if absent.
            if (order.getCreditCardDetails() != null) {
                order.getCreditCardDetails();
                previousCardLL.setVisibility(View.VISIBLE);
                previousCardTxt.setText(order.getCreditCardDetails().getCardNumber());
                if (StaticValues.purchase == null) {
                    StaticValues.purchase = new Purchase();
                }
                StaticValues.purchase.setShippingAddress(order.getShippingAddress());
                StaticValues.purchase.setBillingSameAsShipping(order.isBillingSameAsShipping());
                StaticValues.purchase.setBillingAddress(order.getBillingAddress());
                StaticValues.purchase.setCreditCardDetails(order.getCreditCardDetails());
            } else {
                // Without a stored card the row is hidden and the save button is relabelled for
                // adding payment info.
                previousCardLL.setVisibility(View.GONE);
                saveContinueBtn.setText(context.getText(R.string.add_payment_info));
            }

        }
        if (toShowDialog) {
            // This shared flag is cleared only on the reload after a successful save, never on the
            // initial load.
            StaticValues.collectCreditCardDetails = false;
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogTheme);
            Typeface myTypeface = TypeFaces.getTypeFace(context, "fonts/Roboto-Medium.ttf");
            CustomTFSpan tf = new CustomTFSpan(myTypeface);
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
            spannableString.setSpan(tf, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The success dialog keeps the builder's default cancelable setting, unlike the
            // failure dialog. Its OK button returns to settings.
            alertDialog.setTitle(spannableString).setMessage(context.getResources().getString(R.string.update_paymentMethod_success_message)).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Back navigation uses the host listener that onAttach set.
                    homeFragmentsListener.onBackToSettings(false);
                }
            });
            alertDialog.create().show();
        } else {
            // On the initial load the button colour is refreshed from the current flags instead.
            updateSignInButtonState();
        }

    }

    private void onFail(String error, boolean isRetryNeeded, final boolean toshowpopup) {
        // An empty message or the literal text "null" is replaced by the something-went-wrong and
        // try-again text.
        if (error.equalsIgnoreCase("") || error.equalsIgnoreCase("null") || error.isEmpty())
            error = context.getResources().getString(R.string.something_went_wrong) + " " + context.getResources().getString(R.string.try_again);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry reloads as the failed load was asked for, so only a reload after a save
                // shows the saved-payment dialog.
                getCurrentOrderAdressDetails(toshowpopup);
            }
        };
        // DialogUtils builds the alert with a Retry button wired to the listener above. Retry is
        // shown whatever value isRetryNeeded has.
        DialogUtils.showAlert(context, error, context.getResources().getString(R.string.retry), listener);
    }

}

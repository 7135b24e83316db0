/*
 * Collects an email address, validates it as the user types or leaves the field, and requests a
 * password-reset email for it. The isEmailIDValid flag is shared by the text watcher, the focus
 * listener, validateEmailID and the reset button: the first three update it,
 * updateSignInButtonState reflects it in the button, and the button either sends the request or
 * runs validateEmailID to show the error. On a 200 reply the address is saved to
 * StaticValues.forgotEmailId and the listener switches to CHECK_EMAIL, where CheckEmailFragment
 * reads it. init runs from onActivityCreated and needs rootView from onCreateView.
 */
package com.solronix.acneintelligence.fragments;

import Models.ServiceResponse;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.google.android.material.textfield.TextInputLayout;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment {
    private static final String TAG = "ForgotPasswordFragment";
    Context activity;
    private ViewGroup rootView;
    private Button resetPasswordButton;
    private ImageView backArrowImg;
    private EditText emailId;
    private LoginFragmentListener loginFragmentListener;
    private ProgressDialog progressDialog;
    /**
     * Trimmed address captured when the request is sent, so the value saved on success is the one
     * that was sent, not the field's text at reply time.
     */
    private String emailStr;
    private TextInputLayout emailIdTIL;
    /**
     * Starts false, so the button sends nothing until the text watcher, focus listener or
     * validateEmailID accepts an address.
     */
    private boolean isEmailIDValid = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only when the host implements LoginFragmentListener.
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.forgot_password, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loginFragmentListener != null) {
            loginFragmentListener = null;
        }
    }

    private void init() {
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        // Same title styling as the check-email screen: the app name in Roboto-Medium through
        // CustomTFSpan, indigo over the whole string.
        Typeface fontAwesomeIcon = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
        CustomTFSpan customTFSpan = new CustomTFSpan(fontAwesomeIcon);
        SpannableString spannableString =
                new SpannableString(activity.getResources()
                        .getString(R.string.app_name));
        spannableString.setSpan(customTFSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(spannableString);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        backArrowImg = (ImageView) rootView.findViewById(R.id.back_icon_btn);
        backArrowImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.WELCOME, null);
            }
        });
        resetPasswordButton = (Button) rootView.findViewById(R.id.login);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmailIDValid) {
                    // The button stays disabled until the callback re-enables it, which blocks a
                    // second request while one is pending.
                    resetPasswordButton.setEnabled(false);
                    progressDialog.show();
                    DialogUtils.updateProgressDialogColor(activity, progressDialog, activity.getResources().getColor(R.color.indigo_blue));
                    emailStr = emailId.getText().toString().trim();
                    UnAutherizedHandler.checkSession(ScreenCodes.forgotPassword, activity);
                    ServiceManager serviceManager = new ServiceManager((new ServiceManager.ServiceCallBacks() {
                        @Override
                        public void onServiceCallSuccess(ServiceResponse response, int API_CODE) {
                            // Re-enabled on every reply, before the outcome is checked.
                            resetPasswordButton.setEnabled(true);
                            progressDialog.dismiss();
                            // Same outcome split as the resend on the check-email screen: 200
                            // moves on, 401 goes to the unauthorized handler, other codes show the
                            // server's Message, and a failed call or missing body shows the
                            // connection message.
                            if (response.status && response.response != null) {
                                if (response.getStatusCode() == 200) {
                                    onForgotMailSendingSuccess(response.response);
                                } else if (response.getStatusCode() == 401) {
                                    UnAutherizedHandler.onUnAutherizedError(activity);
                                } else {
                                    String message = "";
                                    JSONObject objResponse;
                                    try {
                                        objResponse = new JSONObject(response.response);
                                        message = objResponse.getString("Message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    onForgotMailSendingFailed(message);
                                }
                            } else {
                                String message = activity.getResources().getString(R.string.please_check_your_internet_connection);
                                onForgotMailSendingFailed(message);
                            }
                        }
                    }));
                    serviceManager.forgotPassword(emailStr, ServiceManager.FORGOT_PASSWORD);
                } else {
                    // With the flag false the tap only validates, so an empty or malformed address
                    // gets its error shown under the field.
                    String userEmailStr = emailId.getText().toString().trim();
                    validateEmailID(userEmailStr);
                }
            }
        });
        // emailId is looked up after the button listener is set; the listener reads it only on a
        // click, after init has finished.
        emailId = (EditText) rootView.findViewById(R.id.email_id);
        emailIdTIL = (TextInputLayout) rootView.findViewById(R.id.text_email_layout);
        emailId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                String emailIdStr = emailId.getText().toString().trim();
                // Leaving the field runs full validation with error text; entering it only clears
                // the error when the text is already valid, and leaves the flag as it was
                // otherwise.
                if (!b) {
                    validateEmailID(emailIdStr);
                } else {
                    if (FormValidationUtils.validateEmailAddress(emailIdStr)) {
                        emailIdTIL.setError(null);
                        isEmailIDValid = true;
                    }
                }
                updateSignInButtonState();
            }
        });
        emailId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This runs before afterTextChanged updates the flag, so it reflects the previous
                // state; the call in afterTextChanged brings the button up to date.
                updateSignInButtonState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A valid address sets the flag and clears the error. Other text clears the flag,
                // and the error is shown only by validateEmailID, on focus loss or on a button tap.
                String emailIdStr = editable.toString().trim();
                if (FormValidationUtils.validateEmailAddress(emailIdStr)) {
                    emailIdTIL.setError(null);
                    isEmailIDValid = true;
                } else {
                    isEmailIDValid = false;
                }
                updateSignInButtonState();
            }
        });
    }

    public static ForgotPasswordFragment newInstance() {
        ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
        return forgotPasswordFragment;
    }

    /**
     * Same fallback as on the check-email screen: empty text or the word null in any case gives
     * the generic something_went_wrong and try_again message; other text is shown as is.
     */
    private void onForgotMailSendingFailed(String value) {
        String message = "";
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("null") || value.isEmpty()) {
            message = activity.getResources().getString(R.string.something_went_wrong) + " " + activity.getResources().getString(R.string.try_again);
        } else {
            message = value;
        }
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogUtils.showAlert(activity, message, activity.getResources().getString(R.string.ok), onClickListener);
    }

    private void onForgotMailSendingSuccess(String response) {
        // Stored before the screen change so CheckEmailFragment's init finds the address when it
        // builds its message and when the user asks to resend.
        StaticValues.forgotEmailId = emailStr;
        Boolean status = Boolean.parseBoolean(response);
        loginFragmentListener.changeScreen(LoginActivity.LoginScreens.CHECK_EMAIL, null);
    }

    /**
     * A true flag enables the button and gives it the active style. A false flag only switches the
     * background and leaves the enabled state unchanged, so an enabled button still accepts a tap,
     * which then runs validation.
     */
    private void updateSignInButtonState() {
        if (isEmailIDValid) {
            resetPasswordButton.setEnabled(true);
            resetPasswordButton.setBackground(activity.getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            resetPasswordButton.setBackground(activity.getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * Empty text gets please_enter_email, non-empty text that
     * FormValidationUtils.validateEmailAddress rejects gets please_enter_valid_email, and anything
     * else clears the error; the flag is set to match. Callers pass trimmed text, so spaces alone
     * count as empty.
     */
    private void validateEmailID(String emailIdStr) {
        if (emailIdStr.length() == 0) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_email));
            isEmailIDValid = false;
        } else if ((emailIdStr.length() > 0) && (!FormValidationUtils.validateEmailAddress(emailIdStr))) {
            emailIdTIL.setError(activity.getResources().getString(R.string.please_enter_valid_email));
            isEmailIDValid = false;
        } else {
            emailIdTIL.setError(null);
            isEmailIDValid = true;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

/*
 * Runs the password-reset screen of the login flow. The user types a temporary password and a new
 * one, and a successful reset is followed at once by a login with the new password. Two boolean
 * flags record whether each field passes its check: focus listeners, text watchers and the two
 * validate methods write them, and updateSubmitButtonState reads them to enable or disable submit.
 * The account email comes from StaticValues.forgotEmailId, which must be set before this screen
 * opens, and the login step copies the email and new password back into StaticValues. Both network
 * calls go through ServiceManager callbacks that branch on status 200, 401 or any other code,
 * reading error text from the JSON field Message.
 */
package com.solronix.acneintelligence.fragments;

import Models.LoginRequest;
import Models.ServiceResponse;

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
import torveren.CommonClasses.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.activities.SplashScreenActivity;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects its host activity to implement LoginFragmentListener, since the back arrow, the
 * missing-email check and the post-login logging all call through that listener.
 */
public class ResetPasswordFragment extends Fragment {

    /**
     * Host activity used as the Context for resources, dialogs and service helpers; it is assigned
     * in init, so it is null until onActivityCreated runs.
     */
    Context activity;
    private ImageView backArrowSignInImg;
    // ui controls
    private ViewGroup rootView;
    private EditText tempPassword, newPassword;
    private TextInputLayout tempPasswordTIL, newPasswordTIL;
    private Button submitButton;
    /**
     * Each flag is true only while its field passes its check, and submit is enabled only while
     * both are true.
     */
    private boolean isTempPasswordValid = false, isNewPasswordValid = false;
    /**
     * Created in init and shown during both the reset call and the follow-up login; it is not
     * cancelable, so the back key cannot dismiss it while a request runs.
     */
    private ProgressDialog progressDialog;

    /**
     * Assigned in onViewCreated, which runs before onActivityCreated and so before any request can
     * complete and reach onLoginSuccess.
     */
    private FirebaseAnalytics firebaseAnalytics;

    private LoginFragmentListener loginFragmentListener;

    /**
     * Takes no arguments; the screen reads its email from StaticValues rather than from a Bundle.
     */
    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment resetPasswordFragment = new ResetPasswordFragment();
        return resetPasswordFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init runs here because it needs both the rootView inflated in onCreateView and an
        // attached activity to use as the Context.
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the host activity only when it implements
        // LoginFragmentListener; otherwise the field stays null.
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.reset_password, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog.dismiss();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (this.loginFragmentListener != null) {
            // Drops the reference to the host so that the detached fragment holds no listener.
            this.loginFragmentListener = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    private void init() {
        activity = this.getActivity();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        Typeface textFont = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
        CustomTFSpan tf = new CustomTFSpan(textFont);

        // The dialog title is a SpannableString so the app name shows in the Roboto Medium font
        // and the indigo colour across its whole length.
        String title = getResources().getString(R.string.app_name);
        SpannableString s = new SpannableString(title);
        s.setSpan(tf, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        progressDialog.setTitle(s);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));

        // A missing email is reported to the host with code 1, but setup continues, so the
        // listeners below are wired either way.
        if (StaticValues.forgotEmailId == null) {
            loginFragmentListener.onError(1);
        }

        backArrowSignInImg = rootView.findViewById(R.id.back_icon_btn);
        backArrowSignInImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack", true);
                // Navigation back goes through the host listener, with isBack set true in the
                // Bundle, rather than this fragment replacing itself.
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.CHECK_EMAIL, bundle);
            }
        });
        tempPassword = rootView.findViewById(R.id.temp_password);
        newPassword = rootView.findViewById(R.id.new_password);
        tempPasswordTIL = rootView.findViewById(R.id.temp_password_TIL);
        newPasswordTIL = rootView.findViewById(R.id.new_password_TIL);

        submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are cleared by the text watchers and by validatePassword and
                // validateTempPassword whenever a field's text stops passing its check.
                if (isNewPasswordValid && isTempPasswordValid) {
                    // Disabling the button before the request keeps a second tap from sending a
                    // duplicate reset; the callback re-enables it on every outcome.
                    submitButton.setEnabled(false);
                    progressDialog.show();
                    DialogUtils.updateProgressDialogColor(activity, progressDialog, getResources().getColor(R.color.indigo_blue));
                    UnAutherizedHandler.checkSession(ScreenCodes.resetPassword, activity);
                    // Sends the stored email with the trimmed temporary and new passwords; the
                    // RESET_PASSWORD request code is passed along, but the callback never checks
                    // it.
                    new ServiceManager(new ServiceManager.ServiceCallBacks() {
                        @Override
                        public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                            submitButton.setEnabled(true);
                            progressDialog.dismiss();
                            // A false status or a null body is treated as a connection problem;
                            // otherwise the status code picks success, session expiry or a server
                            // error.
                            if (response.status && response.response != null) {
                                if (response.getStatusCode() == 200) {
                                    // Reset password success
                                    onResetPasswordSuccess(response.response);
                                } else if (response.getStatusCode() == 401) {
                                    UnAutherizedHandler.onUnAutherizedError(activity);
                                } else {
                                    // Reset password failed
                                    String failureMessage = "";
                                    try {
                                        // If the body is not JSON or has no Message, the exception
                                        // is swallowed and failureMessage stays empty, which
                                        // onResetPasswordFailed swaps for generic retry text.
                                        JSONObject object = new JSONObject(response.response);
                                        failureMessage = object.getString("Message");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    onResetPasswordFailed(failureMessage);
                                }
                            } else {
                                String failureMessage = activity.getResources().getString(R.string.please_check_your_internet_connection);
                                onResetPasswordFailed(failureMessage);
                            }
                        }
                    }).resetPassword(StaticValues.forgotEmailId, tempPassword.getText().toString().trim(),
                            newPassword.getText().toString().trim(), ServiceManager.RESET_PASSWORD);
                } else {
                    // Reached when either flag is false: both validators run, so each invalid
                    // field shows its own error and its flag is refreshed from the current text.
                    String newPasswordText = newPassword.getText().toString().trim();
                    validatePassword(newPasswordText);
                    String tempPasswordText = tempPassword.getText().toString().trim();
                    validateTempPassword(tempPasswordText);
                }
            }
        });

        tempPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String tempPasswordText = tempPassword.getText().toString().trim();
                // Leaving the field runs the full check with error text. Gaining focus only clears
                // an error, and only for lengths 9 to 19, a narrower range than the 8 to 20 that
                // validateTempPassword accepts.
                if (!hasFocus) {
                    validateTempPassword(tempPasswordText);
                } else {
                    if (tempPasswordText.length() > 8 && tempPasswordText.length() < 20) {
                        tempPasswordTIL.setError(null);
                        tempPasswordTIL.setErrorEnabled(false);
                        isTempPasswordValid = true;
                    }
                }
                // Conditional IME option setting
                if (!isTempPasswordValid) {
                    newPassword.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                } else {
                    newPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }
                updateSubmitButtonState();
            }
        });

        tempPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This call sees the flag from before the edit; the call in afterTextChanged
                // reflects the new text.
                updateSubmitButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag is set from the raw length with exclusive bounds (9 to 19) and cleared
                // from the trimmed length below 8 or above 20. Lengths of exactly 8 or 20 match
                // neither branch, so the flag keeps its old value. Typing an 8th character after 7
                // leaves it false; deleting from 9 down to 8 leaves it true. No error text is
                // shown here; that waits for blur or submit.
                if (s.length() > 8 && s.length() < 20) {
                    tempPasswordTIL.setError(null);
                    tempPasswordTIL.setErrorEnabled(false);
                    isTempPasswordValid = true;
                } else if (s.toString().trim().length() < 8 || s.toString().trim().length() > 20) {
                    isTempPasswordValid = false;
                }
                updateSubmitButtonState();
            }
        });

        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String newPasswordText = newPassword.getText().toString().trim();
                if (!hasFocus) {
                    validatePassword(newPasswordText);
                } else {
                    // On focus, text that already passes FormValidationUtils has its error cleared
                    // and its flag set; failing text keeps its error and flag until blur.
                    if (FormValidationUtils.validatePassword(newPasswordText)) {
                        newPasswordTIL.setError(null);
                        newPasswordTIL.setErrorEnabled(false);
                        isNewPasswordValid = true;
                    }
                }
                updateSubmitButtonState();
            }
        });

        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newPasswordText = s.toString().trim();
                // Like the temporary-password watcher, this sets the flag from the current text.
                // Showing the error message is left to validatePassword.
                if (FormValidationUtils.validatePassword(newPasswordText)) {
                    newPasswordTIL.setError(null);
                    newPasswordTIL.setErrorEnabled(false);
                    isNewPasswordValid = true;
                } else {
                    isNewPasswordValid = false;
                }
                updateSubmitButtonState();
            }
        });
    }

    /**
     * Shows the login-failure alert, adding a Retry button only when isRetryService is true.
     */
    private void onLoginFailed(String failureMessage, final boolean isRetryService) {
        // An empty message, or the text null in any letter case, becomes the generic
        // something-went-wrong and try-again strings.
        if (failureMessage.equalsIgnoreCase("") || failureMessage.equalsIgnoreCase("null") ||
                failureMessage.isEmpty()) {
            failureMessage = activity.getResources().getString(R.string.something_went_wrong)
                    + " " + activity.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogInterface.OnClickListener retryClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry repeats only the login step: onResetPasswordSuccess rebuilds the request
                // from the new-password field without calling the reset service again.
                onResetPasswordSuccess(null);
            }
        };
        if (isRetryService) {
            DialogUtils.showAlert(activity, failureMessage,
                    activity.getResources().getString(R.string.ok), okClickListener,
                    activity.getResources().getString(R.string.retry), retryClickListener);
        } else {
            DialogUtils.showAlert(activity, failureMessage, activity.getResources().getString(R.string.ok), okClickListener);
        }
    }

    // on Login success
    private void onLoginSuccess(ServiceResponse serviceResponse) {
        // Saves the login response to preferences, then logs a RESET_PASSWORD analytics event with
        // the email and session id read from StaticValues after that save.
        SplashScreenActivity.StoreLoginInfoInPrefs(serviceResponse);
        // GO for analytics
        Bundle bundle3 = new Bundle();
        bundle3.putString("emailID", StaticValues.emailId);
        bundle3.putString("sessionID", StaticValues.sessionID);
        firebaseAnalytics.logEvent("RESET_PASSWORD", bundle3);
        loginFragmentListener.logUserDataToCrashLytics(StaticValues.emailId);
        Log.d("", "onLoginSuccess: ");
    }

    /**
     * Shows an OK-only alert for a failed reset, with the same fallback for empty or null messages
     * as onLoginFailed; nothing here leaves the screen.
     */
    private void onResetPasswordFailed(String failureMessage) {
        if (failureMessage.equalsIgnoreCase("") || failureMessage.equalsIgnoreCase("null") ||
                failureMessage.isEmpty()) {
            failureMessage = activity.getResources().getString(R.string.something_went_wrong)
                    + " " + activity.getResources().getString(R.string.try_again);
        }
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        DialogUtils.showAlert(activity, failureMessage, activity.getResources().getString(R.string.ok), okClickListener);
    }

    // Logs the user in with the new password
    private void onResetPasswordSuccess(String response) {

        new LoginRequest();
        // The dialog is shown again because the reset callback dismisses it just before calling
        // this method; the Retry path also relies on this.
        progressDialog.show();
        final LoginRequest loginRequest = new LoginRequest();
        loginRequest.setEmail(StaticValues.forgotEmailId);
        // Copies the reset email and the trimmed new password into StaticValues.emailId and
        // StaticValues.password so the shared state holds the new credentials; the login type ID 1
        // is sent as given.
        StaticValues.emailId = StaticValues.forgotEmailId;
        StaticValues.password = newPassword.getText().toString().trim();
        loginRequest.setPassword(newPassword.getText().toString().trim());
        loginRequest.setLoginTypeID(1);

        UnAutherizedHandler.checkSession(ScreenCodes.resetPassword, activity);
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int requestCode) {
                progressDialog.dismiss();
                if (response.status && response.response != null) {
                    //handle success/failed response here
                    if (response.getStatusCode() == 200) {
                        // Utils.userLoggedIn receives the request built above, then onLoginSuccess
                        // stores the response and logs analytics.
                        Utils.userLoggedIn(activity, loginRequest);
                        onLoginSuccess(response);
                    } else if (response.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                    } else {
                        String failureMessage = "";
                        // Retry defaults to true: if the body is not JSON or lacks Message or
                        // RetryService, the exception leaves it true and the alert offers Retry. A
                        // Message already read before a missing RetryService is kept.
                        boolean retryService = true;
                        try {
                            JSONObject object = new JSONObject(response.response);
                            failureMessage = object.getString("Message");
                            retryService = object.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onLoginFailed(failureMessage, retryService);
                    }
                } else {
                    String failureMessage = activity.getResources().getString(R.string.please_check_your_internet_connection);
                    // Connection failures always offer Retry.
                    onLoginFailed(failureMessage, true);
                }
            }
        }).loginUser(loginRequest, ServiceManager.LOGIN_USER);
    }

    private void updateSubmitButtonState() {
        // The background drawable changes together with the enabled state, so the button's look
        // shows whether it accepts taps.
        if (isTempPasswordValid && isNewPasswordValid) {
            submitButton.setEnabled(true);
            submitButton.setBackground(activity.getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackground(activity.getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }

    /**
     * For empty text, or text that FormValidationUtils.validatePassword rejects, shows a separate
     * error message for each case and clears the flag. Otherwise it clears the error and sets the
     * flag. Callers pass trimmed text.
     */
    private void validatePassword(String newPasswordText) {
        // validate password
        newPasswordTIL.setError(null);
        if (newPasswordText.length() == 0) {
            newPasswordTIL.setError(null);
            newPasswordTIL.setError(activity.getResources().getString(R.string.please_enter_new_password));
            newPasswordTIL.setErrorEnabled(true);
            isNewPasswordValid = false;
        } else if (!FormValidationUtils.validatePassword(newPasswordText)) {
            newPasswordTIL.setError(activity.getResources().getString(R.string.please_enter_valid_new_password_reason));
            newPasswordTIL.setErrorEnabled(true);
            isNewPasswordValid = false;
        } else {
            newPasswordTIL.setError(null);
            newPasswordTIL.setErrorEnabled(false);
            isNewPasswordValid = true;
        }
    }

    /**
     * Accepts 8 to 20 characters inclusive, checking empty, then too short, then too long, each
     * with its own message. For example, 5 characters gets the too-short error, 25 gets the
     * too-long one, and 12 clears the error and sets the flag.
     */
    private void validateTempPassword(String tempPasswordText) {
        if (tempPasswordText.length() == 0) {
            tempPasswordTIL.setError(null);
            tempPasswordTIL.setError(activity.getResources().getString(R.string.please_enter_temp_password));
            tempPasswordTIL.setErrorEnabled(true);
            isTempPasswordValid = false;
        } else if (tempPasswordText.length() < 8) {
            tempPasswordTIL.setError(null);
            tempPasswordTIL.setError(activity.getResources().getString(R.string.please_enter_valid_temp_password));
            tempPasswordTIL.setErrorEnabled(true);
            isTempPasswordValid = false;
        } else if (tempPasswordText.length() > 20) {
            tempPasswordTIL.setError(null);
            tempPasswordTIL.setError(activity.getResources().getString(R.string.please_enter_valid_temp_password_less_than));
            tempPasswordTIL.setErrorEnabled(true);
            isTempPasswordValid = false;
        } else {
            tempPasswordTIL.setError(null);
            tempPasswordTIL.setErrorEnabled(false);
            isTempPasswordValid = true;
        }
    }
}

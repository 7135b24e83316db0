/*
 * Lets a signed-in user change their password and sends the change to the server. Three fields
 * (current, new and confirm) each have a focus listener and a text watcher that update three
 * validity flags. Those flags, plus an equality check, decide how the save button looks and
 * whether a click sends the request. The current-password field is hidden when the stored login
 * type is 2 or 3, and is then left out of the validity check. A valid click shows a blocking
 * progress dialog and calls updatePassword; its service callback dismisses the dialog and leads to
 * a success dialog, the unauthorized handler, or a failure dialog that may offer a retry.
 */
package com.solronix.acneintelligence.fragments;

import Models.ServiceResponse;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.FormValidationUtils;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;
import torveren.CommonClasses.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no arguments, so its state comes only from its views, shared preferences, StaticValues and
 * the listener set in onAttach.
 */
public class UpdatePasswordFragment extends Fragment {private EditText currentPassword;
    private TextInputLayout currentPasswordTextInputLayout;
    private EditText newPassword;
    private TextInputLayout newPasswordTextInputLayout;
    private EditText confirmPassword;
    private TextInputLayout confirmPasswordTextInputLayout;
    private Button saveBtn;
    /**
     * Shared by the save click, which shows it, and by updatePassword and its callback, which
     * dismiss it.
     */
    ProgressDialog progressDialog;
    public static final String TAG = UpdatePasswordFragment.class.getSimpleName();
    /**
     * Set from getActivity in init and used for resources, preferences and dialogs; it is null
     * until init runs.
     */
    Context activity;
    private ViewGroup rootView;
    private ImageView backIcon;
    private HomeFragmentsListener homeFragmentsListener;
    public UpdatePasswordFragment() {
        // Required empty public constructor
    }
    public static UpdatePasswordFragment newInstance() {
        return new UpdatePasswordFragment();
    }
    /**
     * Selectors passed to validatePassword to choose which field's layout and flag it updates.
     */
    private final int cuPass = 1;
    private final int nPass = 2;
    private final int coPass = 3;

    /**
     * Each flag starts false and is rewritten by that field's text watcher, its focus listener and
     * validatePassword; allPasswordsValid reads all three.
     */
    private boolean isCurrentPassValid = false;
    private boolean isNewPassValid = false;
    private boolean isConfirmPassValid = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view; the
        // reference is kept because init finds every child view through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.update_password, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs here rather than in onCreate because it needs rootView from onCreateView and a
        // non-null getActivity.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        this.activity = getActivity();

        this.backIcon = rootView.findViewById(R.id.back_icon_btn);
        this.currentPasswordTextInputLayout = rootView.findViewById(R.id.current_password_box);
        this.currentPassword = rootView.findViewById(R.id.current_password);
        // For login types 2 and 3 both the layout and the field are hidden, and allPasswordsValid
        // then ignores isCurrentPassValid.
        if(isLoggedInWithSocialAccounts()) {
            currentPasswordTextInputLayout.setVisibility(View.GONE);
            this.currentPassword.setVisibility(View.GONE);
        }else {
            currentPasswordTextInputLayout.setVisibility(View.VISIBLE);
            this.currentPassword.setVisibility(View.VISIBLE);
        }
        this.newPasswordTextInputLayout = rootView.findViewById(R.id.new_password_box);
        this.confirmPasswordTextInputLayout = rootView.findViewById(R.id.confirm_password_box);

        this.newPassword = rootView.findViewById(R.id.new_password);
        this.confirmPassword = rootView.findViewById(R.id.confirm_password);

        this.saveBtn = rootView.findViewById(R.id.login);
        // Not cancelable, so only updatePassword's early return or the service callback can close
        // it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        Typeface typeFace = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");

        CustomTFSpan typefaceSpan = new CustomTFSpan(typeFace);
        SpannableString title = new SpannableString(getResources().getString(R.string.app_name));
        // Both spans run from 0 to the title's length, so the font and the colour cover the whole
        // app name.
        title.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(title);
        progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is never disabled, only restyled, so every click lands here; an
                // invalid form runs all three validations to show their error messages.
                if (allPasswordsValid()) {
                    // allPasswordsValid compares trimmed text, but this compares raw text, so
                    // passwords that differ only by leading or trailing spaces make the click do
                    // nothing.
                    if (newPassword.getText().toString().equals(confirmPassword.getText().toString())) {
                        progressDialog.show();
                        DialogUtils.updateProgressDialogColor(activity, progressDialog, getResources().getColor(R.color.indigo_blue));
                        updatePassword();
                        Log.d(TAG, "current password" + currentPassword);
                        Log.d(TAG, "new password" + newPassword);
                        Log.d(TAG, "confirm password" + confirmPassword);
                    }
                } else {
                    // This also runs for the hidden current-password field; it sets that field's
                    // error and flag, which allPasswordsValid ignores for login types 2 and 3.
                    validatePassword(currentPassword.getText().toString().trim(), cuPass);
                    validatePassword(newPassword.getText().toString().trim(), nPass);
                    validatePassword(confirmPassword.getText().toString().trim(), coPass);
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false to the listener, which is set only if the activity implements
                // HomeFragmentsListener.
                homeFragmentsListener.onBackToSettings(false);
            }
        });

        currentPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = currentPassword.getText().toString().trim();
                // Losing focus runs the full validation with its error messages; gaining focus
                // only clears an error when the text already passes the format check, and never
                // sets one.
                if (!hasFocus) {
                    validatePassword(password, cuPass);
                } else if (FormValidationUtils.validatePassword(password)) {
                    currentPasswordTextInputLayout.setError(null);
                    currentPasswordTextInputLayout.setErrorEnabled(false);
                    isCurrentPassValid = true;
                }

                // The IME action is set only once the field is valid, and nothing resets it when
                // the field later becomes invalid.
                if(isCurrentPassValid) {
                    currentPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }


                updateSignInButtonState();
            }
        });
        currentPassword.addTextChangedListener(new TextWatcher() {
            final String initialText = currentPassword.getText().toString();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs before afterTextChanged has updated the flag, so it sees the old
                // value; the call at the end of afterTextChanged reflects the new text.
                updateSignInButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only re-checks the format and clears the error; it never shows one, since
                // messages come from validatePassword on focus loss or click.
                boolean isPasswordValid = FormValidationUtils.validatePassword(s.toString().trim());
                if (isPasswordValid) {
                    currentPasswordTextInputLayout.setError(null);
                    currentPasswordTextInputLayout.setErrorEnabled(false);
                    isCurrentPassValid = true;
                } else {
                    isCurrentPassValid = false;
                }
                updateSignInButtonState();
            }
        });
        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = newPassword.getText().toString().trim();
                if (!hasFocus) {
                    validatePassword(password, nPass);
                } else if (FormValidationUtils.validatePassword(password)) {
                    newPasswordTextInputLayout.setError(null);
                    newPasswordTextInputLayout.setErrorEnabled(false);
                    isNewPassValid = true;
                }
                // Unlike the other two fields, the IME action here is reset on every focus change:
                // PREVIOUS while the new password is invalid, NEXT once it passes.
                if(!isNewPassValid){
                    newPassword.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }else {
                    newPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                }
                updateSignInButtonState();
            }
        });
        newPassword.addTextChangedListener(new TextWatcher() {
            final String initialText = newPassword.getText().toString().trim();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isPasswordValid = FormValidationUtils.validatePassword(s.toString().trim());
                if (isPasswordValid) {
                    newPasswordTextInputLayout.setError(null);
                    newPasswordTextInputLayout.setErrorEnabled(false);
                    isNewPassValid = true;
                } else {
                    isNewPassValid = false;
                }
                updateSignInButtonState();
            }
        });
        confirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String password = confirmPassword.getText().toString().trim();
                if (!hasFocus) {
                    validatePassword(password, coPass);
                } else if (FormValidationUtils.validatePassword(password)) {
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setErrorEnabled(false);
                    isConfirmPassValid = true;
                }

                // The order matters: DONE is set first and then replaced by PREVIOUS while the new
                // password is invalid, so an invalid new password always wins.
                if(isConfirmPassValid){
                    confirmPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                if(!isNewPassValid){
                    confirmPassword.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
                }
                updateSignInButtonState();
            }
        });
        confirmPassword.addTextChangedListener(new TextWatcher() {
            final String initialText = confirmPassword.getText().toString().trim();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSignInButtonState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the format is checked here, so a well-formed confirm value that differs
                // from the new password still sets the flag to true; allPasswordsValid and
                // validatePassword add the equality check.
                boolean isPasswordValid = FormValidationUtils.validatePassword(s.toString().trim());
                if (isPasswordValid) {
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setErrorEnabled(false);
                    isConfirmPassValid = true;
                } else {
                    isConfirmPassValid = false;
                }
                updateSignInButtonState();
            }
        });

    }

    /**
     * Types 2 and 3 are the only ones that skip the current password; any other value, including
     * the default 1, requires it.
     */
    private boolean isLoggedInWithSocialAccounts(){
        int type = getLoginTypeID();
        return (type == 2 || type == 3);

    }
    private int getLoginTypeID() {
        // Returns 1 when no login type is stored, so the current-password field stays required.
        return SharedPreferenceUtils.getSharedPreferenceInt(activity, "login_type_id", 1);

    }

    /**
     * Both sides are trimmed, so "abc " and "abc" count as equal here.
     */
    private boolean checkBothPasswordsAreEqual() {
        return confirmPassword.getText().toString().trim().equals(newPassword.getText().toString().trim());
    }

    /**
     * For login types 2 and 3 it needs the new and confirm flags and equal text; otherwise it also
     * needs isCurrentPassValid. For example, a valid current password with matching, valid new and
     * confirm values returns true.
     */
    private boolean allPasswordsValid() {
        if(isLoggedInWithSocialAccounts()) {
            if (!isConfirmPassValid || !isNewPassValid || !checkBothPasswordsAreEqual()) {
                return false;
            }
            return true;
        }
        if (!isConfirmPassValid || !isCurrentPassValid || !isNewPassValid || !checkBothPasswordsAreEqual()) {
            return false;
        }
        return true;
    }


    /**
     * Checks run in order: empty, then the format, then (for the confirm field only) equality with
     * the new password; the first failure sets its message and clears the flag. Trimmed empty text
     * gives the "enter" message, not the format message, and unknown selectors do nothing.
     */
    private void validatePassword(String value, int i) {
        switch (i) {
            case cuPass:
                if (value.length() == 0) {
                    currentPasswordTextInputLayout.setError(null);
                    currentPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_current_password));
                    currentPasswordTextInputLayout.setErrorEnabled(true);
                    isCurrentPassValid = false;
                } else if (!FormValidationUtils.validatePassword(value)) {
                    currentPasswordTextInputLayout.setError(null);
                    currentPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_current_password_reason));
                    currentPasswordTextInputLayout.setErrorEnabled(true);
                    isCurrentPassValid = false;
                } else {
                    isCurrentPassValid = true;
                    currentPasswordTextInputLayout.setError(null);
                    currentPasswordTextInputLayout.setErrorEnabled(false);
                }
                break;

            case nPass:
                if (value.length() == 0) {
                    newPasswordTextInputLayout.setError(null);
                    newPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_new_password));
                    newPasswordTextInputLayout.setErrorEnabled(true);
                    isNewPassValid = false;
                } else if (!FormValidationUtils.validatePassword(value)) {
                    newPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_new_password_reason));
                    newPasswordTextInputLayout.setErrorEnabled(true);
                    isNewPassValid = false;
                } else {
                    isNewPassValid = true;
                    newPasswordTextInputLayout.setError(null);
                    newPasswordTextInputLayout.setErrorEnabled(false);
                }
                break;

            case coPass:
                if (value.length() == 0) {
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_confirm_new_password));
                    confirmPasswordTextInputLayout.setErrorEnabled(true);
                    isConfirmPassValid = false;

                } else if (!FormValidationUtils.validatePassword(value)) {
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setError(activity.getResources().getString(R.string.please_enter_valid_confirm_new_password_reason));
                    confirmPasswordTextInputLayout.setErrorEnabled(true);
                    isConfirmPassValid = false;

                } else if (!checkBothPasswordsAreEqual()) {
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setError(activity.getResources().getString(R.string.password_missmatch_string));
                    confirmPasswordTextInputLayout.setErrorEnabled(true);
                    isConfirmPassValid = false;
                } else {
                    isConfirmPassValid = true;
                    confirmPasswordTextInputLayout.setError(null);
                    confirmPasswordTextInputLayout.setErrorEnabled(false);
                }

                break;
            default:
                break;

        }
    }

    private void updateSignInButtonState() {
        // Shows the save button as enabled or disabled through its background.
        if (allPasswordsValid()) {
            saveBtn.setBackground( getResources().getDrawable(R.drawable.button_style_acne));
        } else {
            saveBtn.setBackground( getResources().getDrawable(R.drawable.button_style_disabled));
        }
    }


    private void updatePassword() {
        String emailId = StaticValues.emailId;
        String email;
        // The null test comes first so that isEmpty is never called on null; a blank emailId falls
        // back to the preference value.
        if (emailId == null ||(emailId.isEmpty()||(emailId.trim().length()==0))) {
            email = SharedPreferenceUtils.getSharedPreferenceString(activity, "email_id", "");
            if(email == null ||(email.isEmpty()||(email.length()==0))){
                // With no email anywhere the request is not sent; the progress dialog shown by the
                // click is dismissed here and the user is sent to the splash screen.
                UnAutherizedHandler.moveToSplash(activity);
                progressDialog.dismiss();
                return;
            }
        } else {
            email = emailId;
        }

        // Captured as a final local so the callback can store the same trimmed value that was
        // sent, even if the field changes meanwhile.
        final String newPasswordFinal = this.newPassword.getText().toString().trim();
        // The request carries the login type, the trimmed current password (empty when the field
        // is hidden), the email and the new password; the callback always dismisses the progress
        // dialog before it looks at the response.
        new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse mBtbResponse, int requestCode) {
                progressDialog.dismiss();
                // A null response, a false status or a null body all go to the last branch, which
                // passes a null message with retry enabled.
                if (mBtbResponse != null && mBtbResponse.status && (mBtbResponse.response != null)) {
                    if (mBtbResponse.getStatusCode() == 200) {
                        // parseBoolean returns true only for "true", ignoring case; any other body
                        // at status 200, such as "False", is shown as the failure message with a
                        // retry button.
                        boolean isSuccess = Boolean.parseBoolean(mBtbResponse.response);
                        if (isSuccess) {
                            onUpdateSuccess(newPasswordFinal);
                        } else {
                            String title = mBtbResponse.response;
                            onUpdateFailure(title, true);
                        }
                    } else if (mBtbResponse.getStatusCode() == 401) {
                        UnAutherizedHandler.onUnAutherizedError(activity);
                    } else if (mBtbResponse.getStatusCode() == 500 || mBtbResponse.getStatusCode() == 400) {
                        boolean isRetry = false;
                        String title = activity.getResources().getString(R.string.bad_request_to_Server);

                        try {
                            JSONObject jsonObject = new JSONObject(mBtbResponse.response);
                            title = jsonObject.getString("Message");
                            isRetry = jsonObject.getBoolean("RetryService");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        onUpdateFailure(title, isRetry);
                    } else {
                        String title = activity.getResources().getString(R.string.bad_request_to_Server);
                        onUpdateFailure(title, false);
                    }
                } else {
                    // Passed as null on purpose, since onUpdateFailure replaces an empty message
                    // with the internet-connection text.
                    String title = null;
                    onUpdateFailure(title, true);
                }
            }
        }).updatePassword(getLoginTypeID(), currentPassword.getText().toString().trim(), email, newPasswordFinal, ServiceManager.REQUEST_UPDATE_PASSWORD);
    }



    private void onUpdateFailure(String message, boolean isRetry) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        Typeface typeFace = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");

        CustomTFSpan typefaceSpan = new CustomTFSpan(typeFace);
        SpannableString title = new SpannableString(activity.getResources().getString(R.string.app_name));
        title.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Null, empty or whitespace-only messages become the internet-connection text, so the
        // dialog never shows a blank message.
        if ((message == null) || (message.isEmpty()) || (message.trim().length() == 0)) {
            message = activity.getResources().getString(R.string.please_check_your_internet_connection);
        }
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getResources().getString(R.string.ok), null);
        // The retry button calls updatePassword directly, without showing the progress dialog
        // again; a new request then follows the same response handling.
        if (isRetry) {
            alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updatePassword();
                }
            });
        }
        // Not cancelable, so the user must press OK or Retry to close it.
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void onUpdateSuccess(String password) {
        // The new password is saved to preferences and to StaticValues before the dialog opens, so
        // both already hold it even if the dialog is dismissed without pressing OK.
        Utils.updatePasswordInPrefs(activity,password);
        // The re-logins of this session (Settings after a pause or resume) read the password from here.
        StaticValues.password = password;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.MyAlertDialogTheme);
        Typeface typeFace = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");

        CustomTFSpan typefaceSpan = new CustomTFSpan(typeFace);
        SpannableString title = new SpannableString(activity.getResources().getString(R.string.app_name));
        title.setSpan(typefaceSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.indigo_blue)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only the OK button returns to settings; this dialog keeps the default cancelable
        // setting, so closing it another way leaves the fragment on screen.
        alertDialogBuilder.setTitle(title)
                .setMessage(activity.getResources().getString(R.string.update_password_success_message))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        homeFragmentsListener.onBackToSettings(false);
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken from the hosting activity only if it implements
        // HomeFragmentsListener; otherwise it stays null.
        if(getActivity() instanceof HomeFragmentsListener){
            homeFragmentsListener = (HomeFragmentsListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach means the fragment no longer holds the activity once it
        // has been removed from it.
        if (homeFragmentsListener != null){
            homeFragmentsListener = null;
        }
    }
}

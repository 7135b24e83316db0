/*
 * Shows the screen that confirms a password-reset email was sent, and lets the user resend it,
 * open a mail app, or move to other login screens. The address comes from
 * StaticValues.forgotEmailId, which ForgotPasswordFragment sets before switching here. Navigation
 * and the privacy and terms links go through the LoginFragmentListener taken from the host
 * activity in onAttach. onCreateView must inflate rootView before onActivityCreated runs init,
 * since init and createClickableSpan find their views through it. A resend posts the same request
 * as ForgotPasswordFragment and reports the result in an alert dialog.
 */
package com.solronix.acneintelligence.fragments;

import Models.ServiceResponse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.ScreenCodes;
import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.StaticValues;

import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.LoginActivity;
import com.solronix.acneintelligence.fragmentInterfaces.LoginFragmentListener;

import java.util.ArrayList;
import java.util.List;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckEmailFragment extends Fragment {
    /**
     * Host activity, set in init and used as the Context for the dialogs, resources, package
     * manager and session checks.
     */
    Context activity;
    private ViewGroup rootView;
    private Button returnSignInButton;
    private TextView resendEmailTv;
    private LoginFragmentListener loginFragmentListener;
    /**
     * Built in init and used by the resend request: shown before the call, dismissed in its
     * callback and again in onDestroy. It is not cancelable, so the user waits for the reply.
     */
    private ProgressDialog progressDialog;
    private ImageView backArrowSignInImg;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only set when the host implements LoginFragmentListener; otherwise it
        // stays null.
        if (getActivity() instanceof LoginFragmentListener) {
            loginFragmentListener = (LoginFragmentListener) getActivity();
        }
    }

    /**
     * Makes the privacy and terms phrases inside the privacy_policy text tappable and indigo. Both
     * phrases must appear in that text: indexOf returns -1 for a missing one, and setSpan rejects
     * a start of -1 with an exception. For example, a 14-character privacy phrase starting at
     * index 20 gets spans covering 20 up to 34, end exclusive.
     */
    private void createClickableSpan() {
        TextView textView = (TextView) rootView.findViewById(R.id.privacy_policy);
        // Spans are computed against the trimmed text, and that same trimmed text is set back
        // below, so the indexes match what is shown.
        String fullText = textView.getText().toString().trim();
        String privacyText = getResources().getString(R.string.privacy_policy_span);
        int indexPrivacy = fullText.indexOf(privacyText);
        int lastIndexPrivacy = fullText.indexOf(privacyText) + privacyText.length();
        String termText = getResources().getString(R.string.terms_span);
        int indexTerm = fullText.indexOf(termText);
        int lastIndexTerm = fullText.indexOf(termText) + termText.length();
        SpannableString spannableString = new SpannableString(fullText);
        ClickableSpan clickablePrivacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginFragmentListener.openPrivacy();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default ClickableSpan drawing underlines the text; the underline is switched
                // off after it.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableTermsSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                loginFragmentListener.openTerms();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickablePrivacySpan, indexPrivacy, lastIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), indexPrivacy, lastIndexPrivacy, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableTermsSpan, indexTerm, lastIndexTerm, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), indexTerm, lastIndexTerm, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans; the
        // transparent highlight hides the tap background on the links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setText(spannableString);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView because init, run later from onActivityCreated, finds every view
        // through it.
        rootView = (ViewGroup) inflater.inflate(R.layout.check_email, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog in case a resend is still pending when the fragment is destroyed.
        progressDialog.dismiss();
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps the fragment from holding a reference to the detached
        // activity.
        if (loginFragmentListener != null) {
            loginFragmentListener = null;
        }
    }

    private void init() {
        activity = getActivity();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        // The progress dialog title is the app name drawn in Roboto-Medium through CustomTFSpan
        // and coloured indigo over its full length.
        Typeface fontAwesomeIcon = TypeFaces.getTypeFace(activity, "fonts/Roboto-Medium.ttf");
        CustomTFSpan customTFSpan = new CustomTFSpan(fontAwesomeIcon);
        SpannableString spannableString =
                new SpannableString(getResources()
                        .getString(R.string.app_name));
        spannableString.setSpan(customTFSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(spannableString);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        TextView textView = (TextView) rootView.findViewById(R.id.mail_sent_str);
        String emailId;
        // Without a stored address the generic your_email string is shown instead; a period is
        // appended in both cases so the value ends the sentence.
        if (StaticValues.forgotEmailId != null) {
            emailId = StaticValues.forgotEmailId + ".";
        } else {
            emailId = activity.getResources().getString(R.string.your_email) + ".";
        }
        // Concatenating with a String turns the layout text into plain text, so the only span left
        // is the one added below. With an 11-character address, the appended part is a space plus
        // 12 characters (address and period), and the grey span covers those 12.
        textView.setText(textView.getText() + " " + emailId);
        String fullText = textView.getText().toString().trim();
        // indexOf finds the first occurrence, which is the appended address unless the layout text
        // already contains the same string.
        int indexMailId = fullText.indexOf(emailId);
        int lastIndexMailId = fullText.indexOf(emailId) + emailId.length();
        SpannableString spannableString1 = new SpannableString(fullText);
        spannableString1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dark_grey)),
                indexMailId, lastIndexMailId, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString1);
        createClickableSpan();
        backArrowSignInImg = (ImageView) rootView.findViewById(R.id.back_icon_btn);
        backArrowSignInImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other navigation calls in this class, the back arrow passes a bundle,
                // carrying isBack set to true.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isBack", true);
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.FORGOT_PASSWORD, bundle);
            }
        });
        returnSignInButton = (Button) rootView.findViewById(R.id.return_sign_in);
        returnSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginFragmentListener.changeScreen(LoginActivity.LoginScreens.RESET_PASSWORD, null);
            }
        });
        // Only the resend phrase is coloured; the click listener set further down covers the whole
        // TextView, not just that phrase.
        resendEmailTv = (TextView) rootView.findViewById(R.id.email_info);
        String fullText2 = resendEmailTv.getText().toString().trim();
        String emailStr2 = getResources().getString(R.string.click_here_to_resend_it);
        int indexMailId2 = fullText2.indexOf(emailStr2);
        int lastIndexMailId2 = fullText2.indexOf(emailStr2) + emailStr2.length();
        SpannableString spannableString2 = new SpannableString(fullText2);
        spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)),
                indexMailId2, lastIndexMailId2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resendEmailTv.setText(spannableString2);
        Button openEmailApp = (Button) rootView.findViewById(R.id.open_email_app);
        openEmailApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every activity that handles a mailto: view. The chooser wraps the
                // launch intent of the first match, and each later match is added through
                // EXTRA_INITIAL_INTENTS with its label and icon, so with three mail apps the
                // chooser offers all three. With no match the tap does nothing.
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"));
                final PackageManager pm = activity.getPackageManager();
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                if (matches.size() > 0) {
                    Intent intent = pm.getLaunchIntentForPackage(matches.get(0).activityInfo.packageName);
                    intent = Intent.createChooser(intent, activity.getResources().getString(R.string.open_your_mail_app));
                    List<LabeledIntent> intentList = new ArrayList<>();
                    for (int i = 1; i < matches.size(); i++) {
                        ResolveInfo res = matches.get(i);
                        String packageName = res.activityInfo.packageName;
                        Intent newIntent = pm.getLaunchIntentForPackage(packageName);
                        intentList.add(new LabeledIntent(newIntent, packageName, res.loadLabel(pm), res.icon));
                    }
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                    startActivity(intent);
                }
            }
        });
        resendEmailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend needs the address saved by the forgot-password screen; without it the
                // listener gets error code 1 and neither the dialog nor the request is started.
                if (StaticValues.forgotEmailId == null) {
                    loginFragmentListener.onError(1);
                    return;
                }
                progressDialog.show();
                UnAutherizedHandler.checkSession(ScreenCodes.checkMail, activity);
                ServiceManager serviceManager = new ServiceManager((new ServiceManager.ServiceCallBacks() {
                    @Override
                    public void onServiceCallSuccess(ServiceResponse response, int API_CODE) {
                        progressDialog.dismiss();
                        // Only a successful call with a body is examined by status code: 200 shows
                        // the confirmation, 401 goes to the unauthorized handler, and any other
                        // code shows the server's Message field. A false status or missing body is
                        // reported as a connection problem.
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
                            String message = getResources().getString(R.string.please_check_your_internet_connection);
                            onForgotMailSendingFailed(message);
                        }
                    }
                }));
                // Resends to the stored address with the same FORGOT_PASSWORD code that
                // ForgotPasswordFragment uses.
                serviceManager.forgotPassword(StaticValues.forgotEmailId, ServiceManager.FORGOT_PASSWORD);
            }
        });
    }

    /**
     * Takes no arguments; the email address reaches the fragment through
     * StaticValues.forgotEmailId instead.
     */
    public static CheckEmailFragment newInstance() {
        CheckEmailFragment checkEmailFragment = new CheckEmailFragment();
        return checkEmailFragment;
    }

    /**
     * An empty value or the word null in any letter case is replaced by the something_went_wrong
     * and try_again strings joined by a space; any other value is shown as given.
     */
    private void onForgotMailSendingFailed(String value) {
        String message = "";
        if (value.equalsIgnoreCase("") || value.equalsIgnoreCase("null") || value.isEmpty()) {
            message = getResources().getString(R.string.something_went_wrong) + " " + getResources().getString(R.string.try_again);
        } else {
            message = value;
        }
        // The OK button's listener takes no action of its own.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogUtils.showAlert(activity, message, getResources().getString(R.string.ok), onClickListener);
    }

    /**
     * Shows the fixed forgot_password_email_link message whatever the response body holds.
     */
    private void onForgotMailSendingSuccess(String response) {
        Boolean status = Boolean.parseBoolean(response);
        String message = getResources().getString(R.string.forgot_password_email_link);
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        };
        DialogUtils.showAlert(activity, message, getResources().getString(R.string.ok), onClickListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

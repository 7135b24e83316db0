/*
 * Lets the user edit notification preferences: a master switch, three reminder checkboxes, and
 * morning and evening routine reminders with times. init runs from onActivityCreated after
 * onCreateView has inflated the layout. It clones the cached login preferences into
 * notificationPref, fills the widgets from that copy, and then attaches listeners that write each
 * change back into it. Routine times come from TimePickerFragment dialogs: the morning one keeps
 * hours 0–11 and the evening one keeps 12–23. Saving sends the copy through ServiceManager, stores
 * it on the cached login response after a 200 reply, and reports the outcome in alert dialogs.
 */
package com.solronix.acneintelligence.fragments;

import Models.NotificationPref;
import Models.RoutinePref;
import Models.RoutineTime;
import Models.ServiceResponse;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.ServiceManager;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.solronix.acneintelligence.AppUtils.UnAutherizedHandler;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.fragmentInterfaces.HomeFragmentsListener;

import java.util.Calendar;

import org.elrilin.torveren.CustomViews.CustomTFSpan;
import org.elrilin.torveren.CustomViews.TypeFaces;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationPreferencesFragment extends Fragment {

    /**
     * Set in onCreateView. init finds every widget through it, so init must not run before the
     * layout is inflated.
     */
    private ViewGroup rootView;
    private ImageView backIcon;
    Context context;
    /**
     * Set in onAttach only when the host activity implements HomeFragmentsListener, and cleared in
     * onDetach. The back button and the success dialog's OK both navigate through it.
     */
    private HomeFragmentsListener homeFragmentsListener;
    private ProgressDialog progressDialog;
    private LinearLayout morningRoutineLL,eveningRoutineLL;
    LinearLayout labelLayout;
    private CheckBox morningRoutineCheckbox,eveningRoutineCheckbox,skinCareTipsCheck,
            consultationStatusCheck,orderStatusCheck;
    private TextView morningRoutineTime,eveningRoutineTime,consultationStatus,skinCareTips,
            orderStatus,morningRoutineText,eveningRoutineText;
    /**
     * Its checked state decides whether labelLayout, which holds the individual options, is shown
     * or gone.
     */
    private Switch shownNotifications;
    Button saveButton;
    DialogFragment timePickerFragment;
    /**
     * Created once when the fragment is constructed and never refreshed. Pickers with no earlier
     * pick therefore open at the clock time from fragment creation, not the time of the tap.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * -1 means no time is known, so the next picker seeds from calendar. After an accepted pick
     * these fields hold the raw picker values, so the next picker reopens at the last choice.
     */
    int eveningHour = -1;
    int eveningMinute=-1;
    int morningHour = -1;
    int morningMinute=-1;
    /**
     * Reused for every change. Each accepted pick or untick mutates the same object before it is
     * placed into routinePref.
     */
    RoutineTime morningRoutine, eveningRoutine;
    /**
     * One RoutinePref instance shared by both sides. Each change sets its own entry, copies the
     * other entry from the working copy, and then installs routinePref on notificationPref.
     */
    RoutinePref routinePref;
    /**
     * Working copy that every listener edits and that updateNotificationPref sends. It replaces
     * the cached preferences only after a 200 reply.
     */
    NotificationPref notificationPref;
    /**
     * Suffix shared by both pickers. It is set just before each pick is formatted for display.
     */
    String amPm;
    /**
     * Kept in fields so the pickers can detach and reattach these listeners around a programmatic
     * setChecked.
     */
    private CompoundButton.OnCheckedChangeListener morningCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener eveningCheckedChangeListener;

    public NotificationPreferencesFragment() {

    }

    public static NotificationPreferencesFragment newInstance() {
        NotificationPreferencesFragment notificationPreferencesFragment = new NotificationPreferencesFragment();
        return notificationPreferencesFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(getActivity() instanceof HomeFragmentsListener){
            homeFragmentsListener = (HomeFragmentsListener)getActivity();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    @Override
    public void onDetach() {
        // Dropping the reference leaves the fragment holding no pointer to the detached activity.
        super.onDetach();
        if(homeFragmentsListener != null){
            homeFragmentsListener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = (ViewGroup)inflater.inflate(R.layout.notification_preferences, container, false);
       return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    private void init(){
        context = getActivity();
        // Not cancelable, so it stays up until the service callback, or the splash redirect in
        // updateNotificationPref, dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
        Typeface mediumTypeface = TypeFaces.getTypeFace(context,
                "fonts/Roboto-Medium.ttf");
        CustomTFSpan roboCTypefaceSpan = new CustomTFSpan(mediumTypeface);
        // Dialog title: the app name rendered in Roboto Medium and indigo blue over its whole
        // length. The same title is built for every alert in this class.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.app_name));
        spannableString.setSpan(roboCTypefaceSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.indigo_blue)),0,spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressDialog.setTitle(spannableString);

        // Fresh defaults, used as they are only when no login response is cached.
        notificationPref = new NotificationPref();
        routinePref = new RoutinePref();
        morningRoutine = new RoutineTime();
        eveningRoutine = new RoutineTime();

        morningRoutineLL = (LinearLayout) rootView.findViewById(R.id.morning_routine_ll);
        backIcon = (ImageView)rootView.findViewById(R.id.back_icon_btn);
        eveningRoutineLL = (LinearLayout) rootView.findViewById(R.id.evening_routine_ll);
        morningRoutineCheckbox = (CheckBox) rootView.findViewById(R.id.morning_routine_check);
        saveButton = (Button) rootView.findViewById(R.id.save_btn);
        morningRoutineTime = (TextView) rootView.findViewById(R.id.morning_routine_time);
        eveningRoutineCheckbox = (CheckBox) rootView.findViewById(R.id.evening_routine_check);
        eveningRoutineTime = (TextView) rootView.findViewById(R.id.evening_routine_time);
        shownNotifications = (Switch) rootView.findViewById(R.id.show_notifications);
        labelLayout = (LinearLayout)rootView.findViewById(R.id.labellayout);
        morningRoutineText = (TextView) rootView.findViewById(R.id.morning_routine);
        eveningRoutineText = (TextView) rootView.findViewById(R.id.evening_routine);

        consultationStatusCheck = (CheckBox)rootView.findViewById(R.id.consultation_status_check);
        skinCareTipsCheck = (CheckBox)rootView.findViewById(R.id.skin_care_tips_check);
        orderStatusCheck = (CheckBox)rootView.findViewById(R.id.order_status_check);

        consultationStatus = (TextView)rootView.findViewById(R.id.consultation_status);
        skinCareTips = (TextView)rootView.findViewById(R.id.skin_care_tips);
        orderStatus = (TextView)rootView.findViewById(R.id.order_status);

        if(StaticValues.loginResponse != null) {
            try {
                // Cloning keeps edits made here off the cached preferences until a save succeeds.
                // If cloning throws, the fresh default from above remains.
                notificationPref = StaticValues.loginResponse.getNotificationPreferences().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // Widgets are filled before any listener is attached, so these setChecked calls open no
        // picker and write nothing back.
        if(notificationPref.isAllowNotifications()){
            shownNotifications.setChecked(true);
            labelLayout.setVisibility(View.VISIBLE);
        }else{
            shownNotifications.setChecked(false);
            labelLayout.setVisibility(View.GONE);
        }

        // Only the true case touches these three rows. A false flag leaves the text and checkbox
        // as the layout defines them.
        if(notificationPref.isConsultationReminderStatus()){
            consultationStatus.setText(context.getResources().getString(R.string.notification_on_text));
            consultationStatusCheck.setChecked(true);
        }

        if(notificationPref.isOrderReminderStatus()){
            orderStatus.setText(context.getResources().getString(R.string.notification_on_text));
            orderStatusCheck.setChecked(true);
        }

        if(notificationPref.isSkincareReminderStatus()){
            skinCareTips.setText(context.getResources().getString(R.string.notification_on_text));
            skinCareTipsCheck.setChecked(true);
        }

        //morning

        if(notificationPref.getRoutinePreferences().getMorning().isStatus()){
            // When the status is on but the time is null, neither the text nor the checkbox is
            // changed here.
            if(notificationPref.getRoutinePreferences().getMorning().getTime() != null){
                // The stored time carries no suffix, so "am" is appended for display. For example,
                // "07:30" is shown as "07:30am".
                morningRoutineTime.setText(notificationPref.getRoutinePreferences().getMorning().getTime()+"am");
                morningRoutineCheckbox.setChecked(true);
            }
        }else{
            morningRoutineTime.setText(context.getResources().getString(R.string.notification_off_text));
            morningRoutineCheckbox.setChecked(false);
        }

        //evening
        if(notificationPref.getRoutinePreferences().getEvening().isStatus()){
            if(notificationPref.getRoutinePreferences().getEvening().getTime() != null){
                // The evening time is shown with "pm", so "06:45" appears as "06:45pm".
                eveningRoutineTime.setText(notificationPref.getRoutinePreferences().getEvening().getTime()+"pm");
                eveningRoutineCheckbox.setChecked(true);
            }
        }else{
            eveningRoutineTime.setText(context.getResources().getString(R.string.notification_off_text));
            eveningRoutineCheckbox.setChecked(false);
        }

        shownNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // isChecked() matches the b argument here. The flag goes only into the working
                // copy, and nothing is sent until Save.
                if(shownNotifications.isChecked()){
                    labelLayout.setVisibility(View.VISIBLE);
                    notificationPref.setAllowNotifications(true);
                }else{
                    labelLayout.setVisibility(View.GONE);
                    notificationPref.setAllowNotifications(false);
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without saving, so unsaved edits in the working copy are dropped with
                // the fragment.
                homeFragmentsListener.onBackToSettings(false);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the working copy holds when Save is tapped.
                updateNotificationPref();
            }
        });
        morningRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row showing "Off", trimmed and ignoring case, resets the sentinels so the
                // picker opens at the seeded clock time instead of an old pick.
                if(morningRoutineTime.getText().toString().trim().equalsIgnoreCase("Off")){
                    morningHour = -1;
                    morningMinute=-1;
                }
                // false marks this as a row tap. An accepted pick then ticks the checkbox silently
                // instead of reopening the picker through morningCheckedChangeListener.
                showMrngRoutineTimePicker(false);
            }
        });
        eveningRoutineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eveningRoutineTime.getText().toString().trim().equalsIgnoreCase("Off")){
                    eveningHour = -1;
                    eveningMinute = -1;
                }
                showEvngRoutineTimePicker(false);
            }
        });
        
        morningCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking opens the picker with userChecked true. If that pick is refused, the
                // picker unticks the box, which re-enters this listener with false and records the
                // off state.
                if(b){
                    showMrngRoutineTimePicker(true);
                }else{
                    // Unticking clears the time, resets the sentinels and stores an off entry with
                    // a null time.
                    morningHour = -1;
                    morningMinute=-1;
                    morningRoutineTime.setText(context.getResources().getString(R.string.notification_off_text));
                    morningRoutine.setStatus(false);
                    morningRoutine.setTime(null);
                    routinePref.setMorning(morningRoutine);
                    // Carries the current evening entry across so replacing routinePref does not
                    // lose it.
                    routinePref.setEvening(notificationPref.getRoutinePreferences().getEvening());
                    notificationPref.setRoutinePreferences(routinePref);
                }
            }
        };

        // Registered only after init's fill above, so only user actions and the pickers trigger
        // it.
        morningRoutineCheckbox.setOnCheckedChangeListener(morningCheckedChangeListener);
        
        // This mirrors the morning listener: the morning entry is carried over from the working copy.
        eveningCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Same flow as the morning listener, with the evening picker and the evening
                // entry.
                if(b){
                   showEvngRoutineTimePicker(true);
                }else{
                    eveningHour = -1;
                    eveningMinute=-1;
                    eveningRoutineTime.setText(context.getResources().getString(R.string.notification_off_text));
                    eveningRoutine.setTime(null);
                    eveningRoutine.setStatus(false);
                    routinePref.setEvening(eveningRoutine);
                    routinePref.setMorning(notificationPref.getRoutinePreferences().getMorning());
                    notificationPref.setRoutinePreferences(routinePref);
                }
            }
        };

        eveningRoutineCheckbox.setOnCheckedChangeListener(eveningCheckedChangeListener);

        consultationStatusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Each reminder checkbox updates its On/Off label and the matching flag on the
                // working copy. The same pattern repeats for skin care tips and order status.
                if(b){
                    consultationStatus.setText(context.getResources().getString(R.string.notification_on_text));
                    notificationPref.setConsultationReminderStatus(true);
                }else{
                    consultationStatus.setText(context.getResources().getString(R.string.notification_off_text));
                    notificationPref.setConsultationReminderStatus(false);
                }
            }
        });

        skinCareTipsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    skinCareTips.setText(context.getResources().getString(R.string.notification_on_text));
                    notificationPref.setSkincareReminderStatus(true);
                }else{
                    skinCareTips.setText(context.getResources().getString(R.string.notification_off_text));
                    notificationPref.setSkincareReminderStatus(false);
                }
            }
        });

        orderStatusCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    orderStatus.setText(context.getResources().getString(R.string.notification_on_text));
                    notificationPref.setOrderReminderStatus(true);
                }else{
                    orderStatus.setText(context.getResources().getString(R.string.notification_off_text));
                    notificationPref.setOrderReminderStatus(false);
                }
            }
        });

    }

    private void updateNotificationPref(){
        // Shown before the email check, so the splash branch below must dismiss it as well.
        progressDialog.show();
        String emailID = StaticValues.emailId;
        // The email id comes from StaticValues first, then from the "email_id" shared preference,
        // which defaults to "". If both are blank, the user is sent to the splash screen and no
        // request is made.
        if(emailID == null || emailID.isEmpty() || emailID.trim().length() == 0){
            String storedEmailID = SharedPreferenceUtils.getSharedPreferenceString(context,
                    "email_id",
                    "");
            if(storedEmailID != null && !storedEmailID.isEmpty() && storedEmailID.length() != 0){
                emailID = storedEmailID;
            }else{
                UnAutherizedHandler.moveToSplash(context);
                progressDialog.dismiss();
                return;
            }
        }
        // The resolved email is written into the working copy, so the same object is both the
        // request body and what gets cached on success.
        notificationPref.setEmailID(emailID);
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse response, int reqID) {
                // Dismissed first so that every branch below can show its own dialog.
                progressDialog.dismiss();
                // A null response, a false status or a null body is treated as a connection
                // failure. onUpdateFailure(null, true) then shows the internet message with Retry.
                if(response != null && response.status && response.response != null){
                    if(response.getStatusCode()==200){
                        // The cached preferences, when present, are replaced on any 200, before the body is
                        // checked. Boolean.parseBoolean is true only for "true", ignoring case.
                        // Any other body is shown as the failure message.
                        if(StaticValues.loginResponse != null){
                            StaticValues.loginResponse.setNotificationPreferences(notificationPref);
                        }
                        boolean status = Boolean.parseBoolean(response.response);
                        if(status){
                            onUpdateSuccess();
                        }else{
                            onUpdateFailure(response.response,true);
                        }
                    }else if(response.getStatusCode()==401){
                        UnAutherizedHandler.onUnAutherizedError(context);
                    }else if(response.getStatusCode()==500||response.getStatusCode()==400){
                        String message = context.getResources().getString(R.string.bad_request_to_Server);
                        boolean retryService = false;
                        try {
                            JSONObject jsonObject = new JSONObject(response.response);
                            message = jsonObject.getString("Message");
                            retryService = jsonObject.getBoolean("RetryService");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        onUpdateFailure(message,retryService);
                    }else{
                        // Any other status code shows the generic bad-request message without
                        // Retry.
                        String message = context.getResources().getString(R.string.bad_request_to_Server);
                        boolean retryService = false;
                        onUpdateFailure(message,retryService);
                    }
                }else{
                    onUpdateFailure(null,true);
                }
            }
        });
        // UPDATE_NOTIFY_PREF is the request id that ServiceManager passes back to the callback as
        // reqID.
        serviceManager.updateNotificationPref(notificationPref,ServiceManager.UPDATE_NOTIFY_PREF);
    }

    private void onUpdateSuccess(){
        // Reports a saved change. OK then returns to settings through homeFragmentsListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
        Typeface mediumTypeface = TypeFaces.getTypeFace(context,
                "fonts/Roboto-Medium.ttf");
        CustomTFSpan roboCTypefaceSpan = new CustomTFSpan(mediumTypeface);
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
        spannableString.setSpan(roboCTypefaceSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),0,spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(spannableString).setMessage(context.getResources().getString(R.string.update_notification_pref_success_message))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        homeFragmentsListener.onBackToSettings(false);
                    }
                });
        builder.create().show();
    }

    private void onUpdateFailure(String message, boolean retry){
        // Shows an error alert with OK and, when retry is true, a Retry button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
        Typeface mediumTypeface = TypeFaces.getTypeFace(context,
                "fonts/Roboto-Medium.ttf");
        CustomTFSpan roboCTypefaceSpan = new CustomTFSpan(mediumTypeface);
        SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
        spannableString.setSpan(roboCTypefaceSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),0,spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A null, empty or whitespace-only message falls back to the internet-connection text,
        // which covers the onUpdateFailure(null, true) call.
        if(message==null||message.isEmpty()||message.trim().length()==0){
            message = context.getResources().getString(R.string.please_check_your_internet_connection);
        }
        builder.setTitle(spannableString).setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.ok), null);
        if(retry){
            builder.setNegativeButton(context.getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Retry runs the whole save again: the progress dialog, email lookup and
                    // request, using the current working copy.
                    updateNotificationPref();

                }
            });
        }
        builder.create().show();
    }

    /**
     * userChecked is true when the picker was opened by ticking the checkbox, and false when the
     * row was tapped. It decides how the checkbox is handled after a pick.
     */
    private void showMrngRoutineTimePicker(final boolean userChecked){
        TimePickerDialog.OnTimeSetListener onDateSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // Both fields take the picked values before the range check, so even a refused
                // pick seeds the next picker.
                morningHour = hour;
                morningMinute = minute;
                // Hours 0–11 are accepted with "am". Hour 0 is shown as 12, so 00:30 is displayed
                // as "12:30am".
                if(hour <12) {
                    if (hour == 0) {
                        morningHour += 12;
                        amPm = "am";
                    } else {
                        amPm = "am";
                    }
                }else{
                    // An afternoon pick is refused: the user is told and nothing is kept.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.MyAlertDialogTheme);
                    Typeface mediumTypeface = TypeFaces.getTypeFace(context,
                            "fonts/Roboto-Medium.ttf");
                    CustomTFSpan roboCTypefaceSpan = new CustomTFSpan(mediumTypeface);
                    SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.app_name));
                    spannableString.setSpan(roboCTypefaceSpan, 0, spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.indigo_blue)),0,spannableString.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setTitle(spannableString).setMessage("please select the morning hours ")
                            .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    builder.create().show();
                    // Unticking a box the user just ticked fires morningCheckedChangeListener with
                    // false, which stores the off entry.
                    if(userChecked){
                        morningRoutineCheckbox.setChecked(false);
                    }
                    return;
                }

                // On a row tap the listener is detached around setChecked(true). Otherwise ticking
                // would open a second picker.
                if(!userChecked){
                    morningRoutineCheckbox.setOnCheckedChangeListener(null);
                    morningRoutineCheckbox.setChecked(true);
                    morningRoutineCheckbox.setOnCheckedChangeListener(morningCheckedChangeListener);
                }

                // amPm is concatenated into the format string. A pick of 7:05 gives "07:05am".
                morningRoutineTime.setText(String.format("%02d:%02d"+amPm,
                        morningHour,morningMinute));
                Log.d("Time Picker", "onTimeSet: "+hour+"minutes"+minute);
                // substring(0, 5) keeps only "HH:MM", so the stored time has no suffix. For
                // example, "07:05am" becomes "07:05".
                String time = String.format("%02d:%02d"+amPm,morningHour,morningMinute).substring(0,5);
                // Restores the raw picker hour, so a pick at hour 0 reseeds the next picker at 0
                // rather than 12.
                morningHour = hour;
                morningRoutine.setStatus(true);
                morningRoutine.setTime(time);
                routinePref.setMorning(morningRoutine);
                // Keeps the current evening entry while installing the new morning one.
                routinePref.setEvening(notificationPref.getRoutinePreferences().getEvening());
                notificationPref.setRoutinePreferences(routinePref);
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling while the row still reads "Off" unticks the box. For a tick-opened
                // picker this fires the listener's off path.
                if(morningRoutineTime.getText().toString().trim().equalsIgnoreCase("Off")){
                    morningRoutineCheckbox.setChecked(false);
                }
            }
        };

        // With no earlier pick, the hour from calendar is folded into 0–11. A creation time of
        // 15:20 opens the picker at 3:20.
        if(morningHour == -1) {

           morningHour = calendar.get(Calendar.HOUR_OF_DAY);
            if(morningHour >= 12){
                morningHour -= 12;
            }
        }
        if(morningMinute == -1){
            morningMinute = calendar.get(Calendar.MINUTE);
        }
        // Creating a new TimePickerFragment instance
        timePickerFragment = new TimePickerFragment(onDateSetListener, morningHour, morningMinute, onCancelListener);
        // The morning picker can be cancelled, which lets onCancelListener run.
        timePickerFragment.setCancelable(true);
        // Targets this fragment with request code 0.
        timePickerFragment.setTargetFragment(NotificationPreferencesFragment.this, 0);
        // Shown through the activity's support fragment manager with an empty tag.
        timePickerFragment.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Evening counterpart of showMrngRoutineTimePicker, with the same userChecked meaning and
     * checkbox handling.
     */
    private void showEvngRoutineTimePicker(final boolean userChecked){
        TimePickerDialog.OnTimeSetListener onDateSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // A morning pick is refused like an afternoon pick on the morning side: the time
                // is stored without a suffix and shown again with "pm".
                if(hour < 12){
                    // The same titled alert with OK only as the morning side's.
                    onUpdateFailure("please select the evening hours ", false);
                    // As on the morning side, unticking fires eveningCheckedChangeListener with
                    // false and stores the off entry.
                    if(userChecked){
                        eveningRoutineCheckbox.setChecked(false);
                    }
                    return;
                }
                // 13–23 becomes 1–11 pm and 12 stays 12 pm. For example, 18:45 is shown as
                // "06:45pm" and stored as "06:45".
                eveningHour = hour;
                // The minute is stored only after the range check, so a refused pick leaves the
                // earlier evening values in place.
                eveningMinute = minute;
                amPm = "pm";
                if(eveningHour > 12){
                    eveningHour -= 12;
                    amPm = "pm";
                }else if(eveningHour == 12){
                    amPm = "pm";
                }else if(eveningHour == 0){
                    eveningHour += 12;
                    amPm = "am";
                }else {
                    amPm = "am";
                }
                // A silent tick on a row tap, for the same reason as on the morning side.
                if(!userChecked){
                    eveningRoutineCheckbox.setOnCheckedChangeListener(null);
                    eveningRoutineCheckbox.setChecked(true);
                    eveningRoutineCheckbox.setOnCheckedChangeListener(eveningCheckedChangeListener);
                }
                eveningRoutineTime.setText(String.format("%02d:%02d"+amPm,
                        eveningHour,eveningMinute));
                Log.d("Time Picker", "onTimeSet: "+eveningHour+"minutes"+minute);
                // Stores the first five characters, "HH:MM". A pick of 12:10 is shown as "12:10pm"
                // and stored as "12:10".
                String time = String.format("%02d:%02d"+amPm,eveningHour,eveningMinute).substring(0,5);
                // Restores the 24-hour value, so after picking 18:45 the next picker opens at 18
                // rather than 6.
                eveningHour = hour;
                eveningRoutine.setTime(time);
                // Marks the evening reminder on and installs the entry on the shared routinePref.
                eveningRoutine.setStatus(true);
                routinePref.setEvening(eveningRoutine);
                // As on the morning side, the other entry comes from the working copy.
                routinePref.setMorning(notificationPref.getRoutinePreferences().getMorning());
                notificationPref.setRoutinePreferences(routinePref);
            }
        };
        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Unticks the box only while the row still reads "Off", mirroring the morning
                // cancel handler.
                if(eveningRoutineTime.getText().toString().trim().equalsIgnoreCase("Off")){
                    eveningRoutineCheckbox.setChecked(false);
                }
            }
        };

        // With no earlier pick, the hour from calendar is lifted into 12–23. A creation time of
        // 09:40 opens the picker at 21:40.
        if(eveningHour == -1) {

            eveningHour = calendar.get(Calendar.HOUR_OF_DAY);
            if(eveningHour < 12) {
                eveningHour += 12;
            }
        }
        if(eveningMinute == -1) {
            eveningMinute = calendar.get(Calendar.MINUTE);
        }
        // Creating a new TimePickerFragment instance
        timePickerFragment = new TimePickerFragment(onDateSetListener, eveningHour, eveningMinute, onCancelListener);
        // Disabling cancelling the Dialog
        timePickerFragment.setCancelable(false);
        // Shown in the same way as the morning picker, with the same target and empty tag.
        timePickerFragment.setTargetFragment(NotificationPreferencesFragment.this, 0);
        timePickerFragment.show(getActivity().getSupportFragmentManager(), "");
    }

}

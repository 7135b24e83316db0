/*
 * Shown during a consultation when camera permission is missing; it opens the app's system
 * settings page so the user can grant it. The camera permission is checked on entry and again on
 * return from settings. Once it is granted, the screen moves on: to the Permissions screen if
 * notifications are disabled, otherwise to AutoCapture. On Android versions up to LOLLIPOP_MR1,
 * the camera permission always counts as granted.
 */
package com.solronix.acneintelligence.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.fragmentInterfaces.ConsultationFragmentsChangeListener;

public class PermissionDeniedFragment extends Fragment {

    private ViewGroup rootView;
    private ConsultationFragmentsChangeListener consultationFragmentsChangeListener;
    /**
     * Request code that onActivityResult matches to recognise the return from the settings screen.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    private Context context;
    private Button settingsBtn;


    public PermissionDeniedFragment() {
    }

    public static PermissionDeniedFragment newInstance() {
        PermissionDeniedFragment fragment = new PermissionDeniedFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  (ViewGroup) inflater.inflate(R.layout.permissons_denied, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init runs here because it needs getActivity() and rootView, which exist only after the
        // activity is created.
        init();

    }
    private void init() {

        // The application context serves the permission check, the notification check and the
        // package name for the settings link.
        context = getActivity().getApplicationContext();
        // If the camera is already granted, this moves on at once. On entry and after settings
        // the next screen depends on areNotificationsEnabled.
        if (hasPermission(Manifest.permission.CAMERA)) {
            if (!checkNotificationPermissionEnabled()) {
                consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.Permissions);
            } else {
                consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.AutoCapture);
            }
        }
        // The settings button is wired even when a screen change was just requested above.
        settingsBtn = (Button) rootView.findViewById(R.id.settings_btn);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the details page for this app's package; the return lands in
                // onActivityResult with REQUEST_PERMISSION_SETTING.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
            }
        });

    }

    private boolean hasRuntimePermissions() {

        // Runtime permissions start with API 23, the first level above LOLLIPOP_MR1.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private boolean hasPermission(String permission) {
        // On older versions this returns true without asking PermissionChecker.
        return !hasRuntimePermissions() || (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED);
    }

    @Override
    public void onAttach(Context _context) {
        super.onAttach(_context);
        // The listener is set only when the host activity implements the interface.
        if (getActivity() instanceof ConsultationFragmentsChangeListener) {
            consultationFragmentsChangeListener = (ConsultationFragmentsChangeListener) getActivity();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code and intent are not read; only the camera permission is checked again. If
        // it is still denied, this screen stays.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (hasPermission(Manifest.permission.CAMERA)) {
                if (!checkNotificationPermissionEnabled()) {
                    consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.Permissions);
                } else {
                    consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.AutoCapture);
                }
            }

        }
    }

    /**
     * Checks whether notifications are enabled for the app. True if enabled.
     *
     * @return notificationPermissionEnabled
     */
    private boolean checkNotificationPermissionEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity.
        if (consultationFragmentsChangeListener != null) consultationFragmentsChangeListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }
}

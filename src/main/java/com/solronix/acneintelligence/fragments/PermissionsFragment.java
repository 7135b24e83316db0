/*
 * Walks the user through granting camera, notification and location access before moving the
 * consultation flow on to the AutoCapture screen. Each permission has a row whose text and icon
 * are tinted blue with a tick when granted, or grey with an arrow when not. Tapping the camera or
 * location row starts a runtime permission request, and every result goes back through updateGUI,
 * which decides whether to stay, run a Google Play Services location-settings check, or move on.
 * The settings check and its callbacks end in startLocationUpdates or continueWithoutLoc, and both
 * of those change screen through the host activity's ConsultationFragmentsChangeListener. init
 * must run after onCreateView and once the activity exists, because it reads rootView and takes
 * the activity as context.
 */
package com.solronix.acneintelligence.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import torveren.CommonClasses.DialogUtils;
import torveren.CommonClasses.GPSTracker;
import torveren.CommonClasses.SharedPreferenceUtils;
import torveren.CommonClasses.StaticValues;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solronix.acneintelligence.R;
import com.solronix.acneintelligence.activities.ConsultationActivity;
import com.solronix.acneintelligence.fragmentInterfaces.ConsultationFragmentsChangeListener;

public class PermissionsFragment extends Fragment {

    private static final String TAG = PermissionsFragment.class.getSimpleName();
    private Context context;
    private ViewGroup rootView;
    /**
     * Request code shared by every runtime permission request from this fragment, so
     * onRequestPermissionsResult cannot tell camera and location requests apart by code.
     */
    private final static int REQUEST_PERMISSION_RESULT1 = 100;
    /**
     * Request code for returning from the app-details settings page opened by
     * gotoSettingsForEnablingNotifications.
     */
    private final static int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Request code passed to startResolutionForResult when the location settings need the user's
     * consent.
     */
    private final static int REQUEST_CHECK_SETTINGS1 = 102;

    /**
     * Set in onAttach only when the host activity implements the interface, and cleared in
     * onDetach; the screen-changing methods call it without a null check, so they rely on the host
     * implementing it.
     */
    private ConsultationFragmentsChangeListener consultationFragmentsChangeListener;

    private RelativeLayout camPermissionRL;

    private RelativeLayout locationPermissionRL;

    private RelativeLayout notificationPermissionRL;

    private static boolean inBackground = false;
    /**
     * Set on the first tap of the location row and never cleared here; updateGUI then treats the
     * location step as done, so a user who denies location can still move on.
     */
    private boolean isClickedOnLocationBtn = false;

    /**
     * Attaches an empty Bundle, so getArguments() is non-null but holds no keys.
     */
    public static PermissionsFragment newInstance() {
        PermissionsFragment fragment = new PermissionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.permissons, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because init needs both the inflated rootView and
        // the activity as context.
        init();
    }


    private void init() {
        context = getActivity();
        camPermissionRL = (RelativeLayout) rootView.findViewById(R.id.camera_permission_layout);
        camPermissionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing camera permission triggers a request; once granted, a tap moves on only
                // when notifications are enabled and both location permissions are held.
                if (!hasPermission(android.Manifest.permission.CAMERA)) {
                    checkPermissionByName(new String[]{android.Manifest.permission.CAMERA});
                } else if (checkNotificationPermissionEnabled() && hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.AutoCapture);
                }
            }
        });

        notificationPermissionRL = (RelativeLayout) rootView.findViewById(R.id.notification_permission_layout);

        notificationPermissionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        locationPermissionRL = (RelativeLayout) rootView.findViewById(R.id.location_permission_layout);

        locationPermissionRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClickedOnLocationBtn = true;
                // Clears the shared StaticValues flag before requesting, so other code reading it
                // sees that location has already been asked for here.
                StaticValues.shouldAskLocationPerm = false;
                // Coarse and fine are requested together in a single dialog, and the result comes
                // back to onRequestPermissionsResult under code 100.
                if (!(hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION))) {
                    checkPermissionByName(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION});
                }
            }
        });

        // With camera already granted the checklist is skipped and the flow goes straight to
        // AutoCapture, even if notifications or location are still off.
        if (hasPermission(android.Manifest.permission.CAMERA)) {
            showAutoCaptureScreen();
        } else {
            updateGUI();
        }
    }

    private void showAutoCaptureScreen() {
        consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.AutoCapture);
    }

    /**
     * Opens this app's system details page; the return is handled by the
     * REQUEST_PERMISSION_SETTING case in onActivityResult.
     */
    private void gotoSettingsForEnablingNotifications() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casts getActivity() rather than the context parameter, so only the hosting activity can
        // act as the listener.
        if (getActivity() instanceof ConsultationFragmentsChangeListener) {
            this.consultationFragmentsChangeListener = (ConsultationFragmentsChangeListener) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (consultationFragmentsChangeListener != null) {
            consultationFragmentsChangeListener = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 101 only logs the notification state, then starts the location-settings check if
        // camera and both location permissions are granted; code 102 maps RESULT_OK to
        // startLocationUpdates and RESULT_CANCELED to continueWithoutLoc, and any other result
        // code does nothing.
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
                if (notificationManagerCompat.areNotificationsEnabled()) {
                    Log.d("PermissionsFragment", "checkNotifications: accepted");
                } else {
                    Log.d("PermissionsFragment", "checkNotifications: not accepted");
                }
                if (hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(android.Manifest.permission.CAMERA)) {
                    settingsrequest();
                }
                break;
            case REQUEST_CHECK_SETTINGS1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        continueWithoutLoc();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Repaints all three rows from the live permission state, then may advance the flow. The
     * location row shows a tick when either coarse or fine is granted, but advancing needs both or
     * a prior location tap. Example: camera granted, notifications on, coarse only, location
     * tapped, so the outer check passes through isClickedOnLocationBtn, the inner check fails, and
     * the flow goes to AutoCapture without the settings check. With both granted it runs
     * settingsrequest. With notifications off it stays put.
     */
    public void updateGUI() {
        try {

            if (!hasPermission(Manifest.permission.CAMERA)) {

                adjustChildLayoutColors(camPermissionRL, getColor(R.color.dark_grey), getColor(R.color.dark_grey), getDrawable(R.drawable.icon_arrow), 1f);
                if (checkNotificationPermissionEnabled()) {
                    adjustChildLayoutColors(notificationPermissionRL, getColor(R.color.indigo_blue), getColor(R.color.indigo_blue), getDrawable(R.drawable.settings_tick), 1f);
                } else {
                    adjustChildLayoutColors(notificationPermissionRL, getColor(R.color.dark_grey), getColor(R.color.dark_grey), getDrawable(R.drawable.icon_arrow), 1f);
                }
                if (hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    adjustChildLayoutColors(locationPermissionRL, getColor(R.color.indigo_blue), getColor(R.color.indigo_blue), getDrawable(R.drawable.settings_tick), 1f);
                } else {
                    // Without camera, a missing location grant is also dimmed to half opacity, and
                    // the row is disabled below so location cannot be asked for before camera.
                    adjustChildLayoutColors(locationPermissionRL, getColor(R.color.dark_grey), getColor(R.color.dark_grey), getDrawable(R.drawable.icon_arrow), 0.5f);
                }

                locationPermissionRL.setEnabled(false);
            } else {
                adjustChildLayoutColors(camPermissionRL, getColor(R.color.indigo_blue), getColor(R.color.indigo_blue), context.getResources().getDrawable(R.drawable.settings_tick), 1f);

                if (checkNotificationPermissionEnabled()) {
                    adjustChildLayoutColors(notificationPermissionRL, getColor(R.color.indigo_blue), getColor(R.color.indigo_blue), getDrawable(R.drawable.settings_tick), 1f);
                } else {
                    adjustChildLayoutColors(notificationPermissionRL, getColor(R.color.dark_grey), getColor(R.color.dark_grey), getDrawable(R.drawable.icon_arrow), 1f);
                }

                if (hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    adjustChildLayoutColors(locationPermissionRL, getColor(R.color.indigo_blue), getColor(R.color.indigo_blue), getDrawable(R.drawable.settings_tick), 1f);
                } else {
                    adjustChildLayoutColors(locationPermissionRL, getColor(R.color.dark_grey), getColor(R.color.dark_grey), getDrawable(R.drawable.icon_arrow), 1f);
                }

                // Location becomes tappable only after camera is granted.
                locationPermissionRL.setEnabled(true);

                if (((hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) || isClickedOnLocationBtn) && checkNotificationPermissionEnabled()) {
                    if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        settingsrequest();
                    } else {
                        showAutoCaptureScreen();
                    }
                    return;
                }
            }


        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failure partway through leaves some
            // rows repainted and others not.
            e.printStackTrace();
        }

    }

    /**
     * Reflects the app-level notification toggle; there is no runtime permission request for it,
     * and the user changes it in system settings.
     */
    private boolean checkNotificationPermissionEnabled() {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        return notificationManagerCompat.areNotificationsEnabled();
    }

    /**
     * Assumes child 0 is the label and child 1 is the status icon; a child of another type is
     * skipped. bg colours the text and fg tints the icon. The tint list is set before the
     * drawable, and the alpha applies to both children.
     */
    private void adjustChildLayoutColors(RelativeLayout layout, int fg, int bg, Drawable settingsTick, float alpha) {

        if (layout != null) {
            if (layout.getChildAt(0) != null && layout.getChildAt(0) instanceof TextView) {
                ((TextView) layout.getChildAt(0)).setTextColor(bg);
                layout.getChildAt(0).setAlpha(alpha);
            }
            if (layout.getChildAt(1) != null && layout.getChildAt(1) instanceof ImageView) {
                ((ImageView) layout.getChildAt(1)).setImageTintList(ColorStateList.valueOf(fg));
                ((ImageView) layout.getChildAt(1)).setImageDrawable(settingsTick);
                layout.getChildAt(1).setAlpha(alpha);
            }
        }

    }

    /**
     * Uses the theme-less Resources getters; getDrawable reads through the fragment while getColor
     * reads through the cached context, so getColor needs init to have set context.
     */
    private Drawable getDrawable(int c) {
        return getResources().getDrawable(c);
    }

    private int getColor(int c) {
        return context.getResources().getColor(c);
    }

    /**
     * Below API 23 (Marshmallow) permissions are granted at install time, so every permission
     * counts as held there.
     */
    private boolean hasPermission(String permission) {
        if (hasRuntimePermissions()) {
            return (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    private boolean hasRuntimePermissions() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    private void checkPermissionByName(String[] permissionArray) {
        requestPermissions(permissionArray, REQUEST_PERMISSION_RESULT1);
    }

    /**
     * Rechecks each requested permission live instead of reading grantResults. Only a missing
     * camera grant triggers onPermissionDenied, and the loop then stops. updateGUI always runs
     * afterwards, even after a denial has already changed screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_RESULT1:
                for (String permission : permissions) {
                    if (!hasPermission(permission)) {
                        if (permission.equals(Manifest.permission.CAMERA)) {
                            onPermissionDenied(Manifest.permission.CAMERA);
                            break;
                        }
                    }
                }
                updateGUI();


                break;
        }
    }

    /**
     * context may still be null if a permission result arrives before init, so it is filled from
     * the activity first.
     */
    public void onPermissionDenied(final String permission) {
        if (context == null) {
            context = getActivity();
        }
        // shouldShowRequestPermissionRationale returns false in cases such as the user having
        // chosen not to be asked again; then only the denied-permission screen is shown. It needs
        // context to be an Activity.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {

            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                // For location or notification-policy denials the flow can still go on when camera
                // is held; otherwise it shows the denied screen.
                case Manifest.permission.ACCESS_COARSE_LOCATION: {
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        showAutoCaptureScreen();
                    } else {
                        showPermissionDeniedScreen();
                    }
                    break;
                }
                case Manifest.permission.CAMERA:
                default:
                    break;

            }

            // The alert's button re-requests the same permission, so each further denial comes
            // back through onRequestPermissionsResult and can show this alert again.
            DialogUtils.showAlert(context, "Can not run the application because camera service permission not granted!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkPermissionByName(new String[]{permission});
                }
            });

        } else {
            showPermissionDeniedScreen();
        }
    }

    private void showPermissionDeniedScreen() {
        consultationFragmentsChangeListener.changeScreen(ConsultationActivity.Screens.DeniedPermission);
    }

    /**
     * Builds and connects a new GoogleApiClient on every call and checks the settings in parallel.
     * A connection failure or suspension falls back to continueWithoutLoc. onConnected calls
     * startLocationUpdates on its own, so a SUCCESS result needs no action in the callback.
     */
    public void settingsrequest() {

        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Log.d(TAG, "onConnected: " + bundle);
                        startLocationUpdates();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        continueWithoutLoc();
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d(TAG, "onConnectionFailed: " + connectionResult);
                        continueWithoutLoc();
                    }
                }).build();

        mGoogleApiClient.connect();

        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Both intervals are 600000 ms, which is ten minutes; the request exists mainly to
        // describe the high-accuracy need to the settings check.
        mLocationRequest.setInterval(600000L);
        mLocationRequest.setFastestInterval(600000L);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        // setAlwaysShow asks the system to show the enable-location dialog every time resolution
        // is needed.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                // The client is released once the check has answered, whatever the outcome.
                mGoogleApiClient.disconnect();
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS1);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        continueWithoutLoc();
                        break;

                }
            }
        });
    }

    /**
     * Used wherever location cannot be obtained, so the consultation goes on without coordinates.
     */
    private void continueWithoutLoc() {
        Log.d(TAG, "continueWithoutLoc: ");
        showAutoCaptureScreen();
    }

    /**
     * Reads a fix only when no location is already cached in StaticValues. The coordinates are
     * stored as strings under "latitude" and "longitude" in shared preferences before moving on;
     * for example, a latitude of 12.5 is saved as "12.5". When GPSTracker reports tracking
     * disabled, nothing is saved and the screen does not change.
     */
    private void startLocationUpdates() {
        if (StaticValues.location == null) {
            GPSTracker gpsTraker = new GPSTracker(context);
            if (gpsTraker.getIsGPSTrackingEnabled()) {
                String stringLatitude = String.valueOf(gpsTraker.latitude);
                String stringLongitude = String.valueOf(gpsTraker.longitude);

                SharedPreferenceUtils.setSharedPreferenceValue(context, "latitude", stringLatitude);
                SharedPreferenceUtils.setSharedPreferenceValue(context, "longitude", stringLongitude);
                Log.d(TAG, "stringLatitude :" + stringLatitude);
                Log.d(TAG, "stringLongitude :" + stringLongitude);

                showAutoCaptureScreen();

            }
        } else {
            showAutoCaptureScreen();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both calls only ask the VM to collect garbage; neither guarantees that a collection
        // runs.
        System.gc();
        Runtime.getRuntime().gc();
    }
}

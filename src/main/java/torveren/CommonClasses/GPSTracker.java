package torveren.CommonClasses;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.elrilin.torveren.R;

/**
 * Location helper built from a caller's Context. The constructor registers for updates at once, so
 * a holder should call stopUsingGPS when done.
 */
public class GPSTracker extends Service implements LocationListener {

    // ===========================================================
    // Constants
    // ===========================================================
    public static final int LOCATION_REQUEST = 202;

    private static final String TAG = GPSTracker.class.getName();

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;

    // ===========================================================
    // Fields
    // ===========================================================

    protected LocationManager locationManager;
    public double latitude;
    public double longitude;
    Location lastLocation;
    boolean isGpsEnabled = false;
    boolean isNetworkEnabled = false;
    boolean gpsTrackingEnabled = false;
    int maxGeocoderResults = 1;
    private final Context mContext;

    private String provider_info;


    /**
     * mContext must be assigned before getLocation, because getLocation reads it for the system
     * service and permission checks.
     */
    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each fix replaces lastLocation, but the latitude and longitude fields are refreshed only by
     * updateGPSCoordinates, getLatitude and getLongitude.
     */
    @Override
    public void onLocationChanged(Location location) {

        // Get coordinates from location
        lastLocation = location;

        // Persist the location off the main thread
        new Thread(new Runnable() {
            // Reads the lastLocation field when the thread runs, so a newer fix arriving first is
            // the one saved.
            public void run() {
                Utils.saveLocationInfo(lastLocation, mContext);
            }
        }).start();

    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    // ===========================================================
    // Methods
    // ===========================================================

    /**
     * Function to get the user's current location
     */
    public void getLocation() {
        // Any failure, including a SecurityException from the location calls, is logged here and
        // leaves earlier values unchanged.
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);

            // getting GPS and network status
            isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // GPS wins when both providers are on. gpsTrackingEnabled becomes true for either
            // provider and stays false when neither is on.
            if (isGpsEnabled) {
                gpsTrackingEnabled = true;
                Log.d(TAG, "Application use GPS Service");
                /*
                 * This provider determines location using satellites. Depending on conditions, this
				 * provider may take a while to return a location fix.
				 */
                provider_info = LocationManager.GPS_PROVIDER;
            } else if (isNetworkEnabled) {
                gpsTrackingEnabled = true;

                Log.d(TAG, "Application use Network State to get GPS coordinates");
                /*
                 * This provider determines location based on availability of cell tower and WiFi
				 * access points. Results are retrieved by means of a network lookup.
				 */
                provider_info = LocationManager.NETWORK_PROVIDER;
            }

            // if a provider is enabled get lat/long from it
            if (provider_info != null && !provider_info.isEmpty()) {

                // Either fine or coarse permission is enough. Without both, this returns with no
                // listener registered and no last location read.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Fires at most every 60000 ms (1000 * 60 * 1) and only after a move of at least
                // 10 m.
                locationManager.requestLocationUpdates(provider_info, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null) {

                    // getLastKnownLocation can return null. updateGPSCoordinates then keeps the
                    // earlier coordinates, which are 0.0 before any fix.
                    lastLocation = locationManager.getLastKnownLocation(provider_info);
                    updateGPSCoordinates();
                }

            }

        } catch (Exception ex) {
            Log.e(TAG, "Impossible to connect to LocationManager", ex);
        }
    }

    public boolean getIsGPSTrackingEnabled() {
        return gpsTrackingEnabled;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // Returns 0.0 until some location has been seen.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * method to get the address line of the provided geocoder
     */
    public String getAddressLine(Context context) {
        // Only the first result is used, since maxGeocoderResults is 1. Returns null when there is
        // no location, on an I/O failure, or when no address is found.
        List<Address> adresses = getGeocoderAddress(context);

        return (adresses != null && adresses.size() > 0) ? adresses.get(0).getAddressLine(0) : null;
    }

    /**
     * method to get the address's locality of the provided geocoder
     */
    public String getLocality(Context context) {
        List<Address> adresses = getGeocoderAddress(context);

        return (adresses != null && adresses.size() > 0) ? adresses.get(0).getLocality() : null;
    }

    /**
     * method to get the address's postalcode of the provided geocoder
     */

    public String getPostalCode(Context context) {
        List<Address> adresses = getGeocoderAddress(context);

        return (adresses != null && adresses.size() > 0) ? adresses.get(0).getPostalCode() : null;
    }

    /**
     * method to get the address's countryname of the provided geocoder
     */
    public String getCountryName(Context context) {
        List<Address> adresses = getGeocoderAddress(context);

        return (adresses != null && adresses.size() > 0) ? adresses.get(0).getCountryName() : null;
    }

    /**
     * Try to get the 'Google Geocoder' service.
     *
     * @param context the current Context.
     * @return null if the service is not available.
     */
    public List<Address> getGeocoderAddress(Context context) {
        // Geocodes the cached latitude and longitude fields, not lastLocation itself, so it uses
        // the last values copied by updateGPSCoordinates, getLatitude or getLongitude.
        if (lastLocation != null) {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude,
                        maxGeocoderResults);

                return addresses;

            } catch (IOException ioException) {
                // Catch network or other I/O problems.
                Log.e(TAG, "Impossible to connect to Geocoder", ioException);
            }
        }
        return null;
    }

    /**
     * Function to update the coordinates (lat/long)
     */
    public void updateGPSCoordinates() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will lauch Settings
     * Options
     */
    public void showSettingsAlert(DialogInterface.OnClickListener dialogListener) {
        // mContext must be an Activity: the Settings button casts it to start the settings screen,
        // and the result comes back with LOCATION_REQUEST.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle(R.string.app_name);

        // Setting Dialog Message
        alertDialog.setMessage(R.string.GPSAlertDialogMessage);

        // On pressing Settings button
        alertDialog.setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity) mContext).startActivityForResult(intent, LOCATION_REQUEST);
            }
        });


        // on pressing cancel button
        alertDialog.setNegativeButton(R.string.cancel, dialogListener);


        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Function to stop using the listener to update the coordinates and so to
     * disconnect the location services on gps
     */
    public void stopUsingGPS() {
        // Skipped when getLocation never obtained the LocationManager.
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTracker.this);
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        // Has no null check, so getLocation must have got at least as far as setting
        // locationManager.
        locationManager.removeUpdates(listener);
    }

}

/*
 * Collects device facts: an identifier built from the phone's device id and a serial read from
 * system properties, the maker and model, screen size in pixels, the local UTC offset in minutes,
 * and an OS label. Every method is static and independent; only getDeviceId calls
 * getDeviceSerialNumber.
 */
package torveren.CommonClasses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceUtils {
	/**
	 * Returns a device id by concatinating IMEI and device serial number
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		// get an instance of TelephonyManager
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = null;
		// The device id is read only with READ_PHONE_STATE granted; otherwise, or on
		// SecurityException, it stays null and is left out.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			try {
				deviceId = telephonyManager.getDeviceId();
			} catch (SecurityException ignored) {
			}
		}
		Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);


		String devSerial = getDeviceSerialNumber();

		// Each part is tagged: id "123" and serial "ABC" give "0112303ABC". An empty serial still
		// adds "03".
		String id = "";
		if (deviceId != null)
			id += "01" + deviceId;
		if (devSerial != null)
			id += "03" + devSerial;

		return id;
	}

	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		String deviceName = manufacturer + " - " + model;

		Log.d("BT", model);

		return deviceName;
	}

	/**
	 * Reads the device serial number from the system properties
	 *
	 * @return the serial number
	 */
	public static String getDeviceSerialNumber() {

		// Any reflection failure is swallowed and the method returns whatever serialNumber held,
		// "" if nothing was read.
		String serialNumber = "";
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// "Error" is passed as the default so a missing key can be told apart and the second
			// key tried.
			serialNumber = (String) (get.invoke(c, "sys.serialnumber", "Error"));

			//check for empty value and go with another command
			if (serialNumber.equals("Error")) {
				serialNumber = (String) (get.invoke(c, "ril.serialnumber", " "));
				Log.d("", "serialNumber :" + serialNumber);
			}
		} catch (Exception ignored) {
		}

		return serialNumber;
	}

	public static float[] getScreenDimensions(Context c) {

		// GET SCREEN DIMENSIONS
		float SCREEN_WIDTH, SCREEN_HEIGHT;

		// The context must be an Activity; any other Context fails the cast.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) c).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;

		float dimensions[] = {SCREEN_WIDTH, SCREEN_HEIGHT};
		return dimensions;
	}

	public static String getTimeZoneOffset() {
		Calendar cal = Calendar
				.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("ZZZZ");
		String timeZone = formatter.format(cal.getTime());
		long now = System.currentTimeMillis();
		TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
		Date currenttime = new java.util.Date();

		// getOffset takes the current instant, so daylight saving is included; +05:30 gives
		// 19800000 ms, then 19800 s, then "330".
		int toffset = (tz.getOffset(currenttime.getTime()) / 1000) / 60;

		Log.d("time", toffset + "");
		return toffset + "";

	}


	public static String getOSVersion() {

		StringBuilder sb = new StringBuilder();
		sb.append("android")
				.append("_")
				.append(android.os.Build.VERSION.RELEASE);
		Field[] fields = android.os.Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			int fieldValue = -1;

			try {
				// The fields are static, so the object passed to getInt is ignored.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}

			// Every field whose value equals SDK_INT is appended, so for release "10" on SDK 29
			// the result is "android_10_Q_sdk=29".
			if (fieldValue == android.os.Build.VERSION.SDK_INT) {
				sb.append("_").append(fieldName).append("_").append("sdk=").append(fieldValue);
			}
		}
		return sb.toString();
	}
}

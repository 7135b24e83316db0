/*
 * Groups the app's helper routines: file and directory handling, device, CPU, network and screen
 * queries, login and color-calibration state kept in shared preferences, dialogs and view
 * animations, and copying bundled model files out of the assets into the cache folder. Static
 * methods take a Context as an argument, while instance methods use the Context given to the
 * constructor. Login state is kept in two places at once, the preferences and the StaticValues
 * fields: userLoggedIn writes both, isUserLoggedIn reads the preferences and refills StaticValues,
 * and logOutUser clears both. The three model getters look up a stored path and, when it is
 * missing or stale, call the matching save...FromAssets method, which copies the asset into
 * getAppDirectoryPath and stores the path under the key the getter then reads back.
 */
package torveren.CommonClasses;

import AI.ImageAnalysisJNI;
import AI.StaticMembers;

import Models.LoginRequest;
import Models.PushTokenDetails;
import Models.ServiceResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.camera2.params.RggbChannelVector;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.elrilin.torveren.R;
import org.elrilin.torveren.camera.BTBPCamera;

public class Utils {



    /**
     * Context captured at construction and used by every instance method for assets, preferences,
     * dialogs and broadcasts. CloseApp casts it to Activity, so it must be an Activity for that
     * call.
     */
    Context context;


    public Utils(Context context) {
        this.context = context;
    }

    /**
     * Returns the parent path with a trailing slash, so callers can append a file name directly;
     * for example "/data/x/img.jpg" gives "/data/x/".
     */
    public static String GetDirectoryName(String filePath) {
        return new File(filePath).getParent() + "/";
    }


    /**
     * Only the last dot counts, and the directory part is dropped first, so dots in folder names
     * are ignored; for example "/a.b/photo.v2.jpg" gives "photo.v2".
     */
    public static String GetFileNameWithoutExtension(String filePath) {
        String fileName = new File(filePath).getName();
        return fileName.substring(0, fileName.lastIndexOf("."));
    }


    public static void L(String tag, String message) {
        Log.d(tag, message);
    }


    /**
     * Uses the long toast duration; the message text is shown exactly as given.
     */
    public static void T(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }


    /**
     * Upper-cases the first letter of each whitespace-separated word and leaves every other
     * character as it is. Null or empty input is returned unchanged. A non-letter does not clear
     * the flag, so the first letter after it is still capitalized: "hello 1world" becomes "Hello
     * 1World".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // The continue skips the append at the bottom of the loop, so the upper-cased letter
            // is not also added in its original form.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }


    /**
     * Resets the five calibration keys. The exposure time of zero, the empty ISO list and the
     * empty id are each values that isColorCalibrationDone treats as "not calibrated".
     */
    public static void clearColorCalibration(Context mContext) {
        SharedPreferenceUtils.setSharedPreferenceRggbVector(mContext, "calibrated_color_correction_gain", null);
        SharedPreferenceUtils.setSharedPreferenceArrayListInt(mContext, "calibrated_iso", new ArrayList<>());
        SharedPreferenceUtils.setSharedPreferenceLong(mContext, "calibrated_exposure_time", 0L);
        SharedPreferenceUtils.setSharedPreferenceValue(mContext, "color_calibration_id", "");
        SharedPreferenceUtils.setSharedPreferenceValue(mContext, "calibrated_camera_id", 0);
    }


    /**
     * Base64.DEFAULT tolerates line breaks in the input. A malformed Base64 string makes decode
     * throw IllegalArgumentException, while bytes that are not an image make decodeByteArray
     * return null.
     */
    public static Bitmap convertToImage(Context c, String image64) {
        byte[] decodedString = Base64.decode(image64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * Copies the whole source in one transferFrom call starting at position 0. FileOutputStream
     * truncates an existing destination, so dst is overwritten. Both channels are closed in the
     * finally block even when the transfer throws; the IOException still reaches the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try {
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();

            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Deletes depth-first: children, including nested directories through recursion, are removed
     * before dir.delete(), because File.delete fails on a directory that is not empty. A path that
     * is not a directory is only logged. Any exception is logged and never thrown.
     */
    public static void deleteDir(String dirPath) {

        try {
            File dir = new File(dirPath);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (File thisFile : files) {
                    if (thisFile.isDirectory()) {
                        deleteDir(thisFile.getAbsolutePath());
                    } else if (thisFile.isFile()) {
                        deleteFile(thisFile.getAbsolutePath());
                    }
                }

                dir.delete();

            } else {

                Log.d("Exception", "No Directory found in specified path :" + dirPath);
            }

        } catch (Exception ex) {
            Log.d("Exception", "Exception at deleting the dir at " + dirPath);
            ex.printStackTrace();
        }

    }

    /**
     * Acts only on an existing regular file, so directories and missing paths are silently
     * skipped. Exceptions are logged rather than thrown.
     */
    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                file.delete();
                Log.d("TAG_Utils", "deleted file successfully :" + filePath);
            }
        } catch (Exception ex) {
            Log.d("Exception", "Exception at deleting the file at " + filePath);
            ex.printStackTrace();
        }
    }

    public static String getAbi() {
        return Build.CPU_ABI;
    }


    /**
     * Returns the absolute path of a fixed subfolder inside the app's private cache directory and
     * creates it on first use. It returns null if an exception occurs. The three save...FromAssets
     * methods write their copies here. Because the system may clear the cache, two of the model
     * getters check that the file still exists before trusting a stored path.
     */
    public static String getAppDirectoryPath(Context context) {
        File appDirPath;
        String path = null;

        try {
            String strMainDir = "torveren".replaceAll(" ", "");
            appDirPath = new File(context.getCacheDir(), strMainDir);

            if (!appDirPath.exists()) {
                appDirPath.mkdirs();
            }
            path = appDirPath.getAbsolutePath();

        } catch (Exception ex) {
        }
        return path;
    }

    /**
     * Display.getSize reports the area available to the app, which excludes system decorations
     * such as the navigation bar. getNavigationBarSize compares this with getRealScreenSize.
     */
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }


    /**
     * Opens an asset using the instance context. It returns null when the asset cannot be opened,
     * which the save...FromAssets methods test for. The caller owns the stream and must close it.
     */
    private InputStream getAssetsData(String assetfileLocation) {
        AssetManager assetsManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetsManager.open(assetfileLocation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    /**
     * Static twin of getAssetsData that uses the Context passed in; it also yields null on an
     * IOException.
     */
    private static InputStream getAssetsDataData(String assetfileLocation, Context context) {
        AssetManager assetsManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetsManager.open(assetfileLocation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }


    /**
     * Reads the whole file into memory in 1 KB chunks, then encodes it with Base64.DEFAULT, which
     * inserts line breaks into the output. A read error is logged, and the bytes gathered up to
     * that point are still encoded.
     */
    public static String getBase64StringFromImage(String filepath) {

        File file = new File(filepath);

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len1 = 0;
        try {
            while ((len1 = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, len1);
            }
        } catch (IOException e) {
            Log.d("error", "error");
        }

        byte[] finalBytes = baos.toByteArray();
        return Base64.encodeToString(finalBytes, Base64.DEFAULT);
    }


    /**
     * Same chunked read as getBase64StringFromImage but returns the raw bytes; a read error yields
     * the bytes read so far.
     */
    public static byte[] getBytes(String filepath) {

        File file = new File(filepath);

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len1 = 0;
        try {
            while ((len1 = fin.read(buffer)) != -1) {
                baos.write(buffer, 0, len1);
            }
        } catch (IOException e) {
            Log.d("error", "error");
        }

        return baos.toByteArray();
    }


    /**
     * Reads the first line of the cpufreq maximum-frequency file, which holds kHz, and divides it
     * by 1,000,000; for example 2400000 becomes 2.4. Any failure to read or parse leaves the
     * result at 0.0.
     */
    public static double getClockSpeed() {
        double MHz = 0.0;
        try {

            FileReader fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            BufferedReader br = new BufferedReader(fr);
            String aLine = br.readLine();

            fr.close();
            br.close();

            MHz = Double.parseDouble(aLine) / 1000000.0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return MHz;
    }


    /**
     * Joins manufacturer and model as "Manufacturer - Model" and logs only the model.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceName = manufacturer + " - " + model;
        Log.d("BT", model);
        return deviceName;
    }


    /**
     * The prefix test is case-sensitive. If the serial already starts with the manufacturer, only
     * the capitalized serial is returned. Otherwise the result is the capitalized manufacturer, a
     * space, and the raw serial: a manufacturer "maker" with serial "X1" gives "Maker X1".
     */
    public static String getDeviceNameNew() {
        final String manufacturer = Build.MANUFACTURER;
        final String serialNumber = Build.SERIAL;

        String retDeviceName = "";
        if (serialNumber.startsWith(manufacturer)) {
            retDeviceName = capitalize(serialNumber);
        } else {
            retDeviceName = capitalize(manufacturer) + " " + serialNumber;
        }
        return retDeviceName;
    }

    /**
     * Calls the non-public android.os.SystemProperties.get(key, default) through reflection; it is
     * static, so the receiver passed to invoke is ignored. "Error" is the default for the first
     * key and acts as a marker that triggers the fallback to the second key. Any reflection
     * failure leaves the result as "".
     */
    public static String getDeviceSerialNumber() {

        String serialNumber = "";
        try {

            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);

            serialNumber = (String) (get.invoke(c, "sys.serialnumber", "Error"));

            if (serialNumber.equals("Error")) {
                serialNumber = (String) (get.invoke(c, "ril.serialnumber", " "));
                Log.d("", "serialNumber :" + serialNumber);
            }

        } catch (Exception ignored) {
        }

        return serialNumber;
    }


    /**
     * Only the first character changes: "john smith" becomes "John smith". Empty input returns "".
     */
    public static String getFirstLetterCapital(String name) {
        if (!name.equalsIgnoreCase("") && name.length() > 0) {

            String sFirstCharacter = name.substring(0, 1);
            sFirstCharacter = sFirstCharacter.toUpperCase();
            return sFirstCharacter + name.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Returns the first non-loopback address of the requested family, in the order the interfaces
     * are enumerated. A textual address without ':' counts as IPv4. For IPv6, the zone suffix
     * after '%' is cut off and the rest upper-cased: "fe80::1%wlan0" becomes "FE80::1". It returns
     * "" when no address matches or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * With a null name the first enumerated interface is used; otherwise the name is matched
     * case-insensitively. If the chosen interface has no hardware address, "" is returned at once
     * and no other interface is tried. Each byte is printed as two upper-case hex digits followed
     * by ':' (Formatter adds 256 to a negative byte), and the trailing colon is removed: bytes
     * 0x0A, 0xFF give "0A:FF".
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }


    /**
     * Maps a camera or network error code to a localized message. The internet-connection text is
     * preloaded as the fallback, so any code not listed returns it. The upload-failed and
     * server-busy codes share the same "try again later" text. The case labels must be
     * compile-time constants of BTBPCamera.
     */
    public static String getMessage(Context context, int errorCode) {
        String sResponse = context.getResources().getString(R.string.please_check_your_internet_connection);
        switch (errorCode) {
            // Camera open failed
            case BTBPCamera.OpenCameraCallBacks.ERROR_CAMERA_NOT_AVAILABLE:
                sResponse = context.getResources().getString(R.string.camera_not_available);
                break;
            //Camera permission is not avaialble
            case BTBPCamera.OpenCameraCallBacks.ERROR_CAMERA_ACCESS_DENIED:
                sResponse = context.getResources().getString(R.string.camera_access_denied);
                break;
            // Write external storage permission is not available
            case BTBPCamera.OpenCameraCallBacks.ERROR_STORAGE_ACCESS_DENIED:
                sResponse = context.getResources().getString(R.string.write_external_storage_permission_denied);
                break;
            case BTBPCamera.OpenCameraCallBacks.ERROR_IMAGE_DISPLAY:
                sResponse = context.getResources().getString(R.string.unable_to_display_image);
                break;
            case BTBPCamera.ERROR_INSUFFICIENT_STORAGE:
                sResponse = context.getResources().getString(R.string.insufficient_storage);
                break;

            case BTBPCamera.ERROR_BACK_BUTTON_PRESSED:
                sResponse = context.getResources().getString(R.string.back_button_pressed);
                break;

            case BTBPCamera.ERROR_INTERNET_CONNECTION:
                sResponse = context.getResources().getString(R.string.please_check_your_internet_connection);
                break;

            case BTBPCamera.ERROR_CONNECTION_TIMEOUT:
                sResponse = context.getResources().getString(R.string.connection_timed_out_please_connect_to_Strong_internet);
                break;

            // Internal error
            case BTBPCamera.INTERNAL_ERROR:
                sResponse = context.getResources().getString(R.string.internal_error);
                break;

            case BTBPCamera.UPLOAD_IMAGE_FAILED:
                sResponse = context.getResources().getString(R.string.please_try_agin_later);
                break;
            case BTBPCamera.SERVER_BUSY:
                sResponse = context.getResources().getString(R.string.please_try_agin_later);
                break;
        }
        return sResponse;
    }


    /**
     * Derives the navigation bar size from the gap between the real and usable screen sizes. Width
     * is tested first, so a bar on the side returns (width gap, usable height). Otherwise a bar at
     * the bottom returns (usable width, height gap): real 1080x2340 and usable 1080x2210 give
     * (1080, 130). Equal sizes give (0, 0).
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }
        return new Point();
    }


    /**
     * Counts sysfs entries named "cpu" followed by digits only, so cpu0 through cpu7 count while
     * cpufreq and cpuidle do not. Any exception, including a null listing, makes it return 1.
     */
    public static int getNumCoresOldPhones() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                return Pattern.matches("cpu[0-9]+", pathname.getName());
            }
        }
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }


    /**
     * On API 17 and later the runtime count is used; older devices fall back to counting sysfs cpu
     * entries.
     */
    public static int getNumberOfCores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return getNumCoresOldPhones();
        }
    }


    /**
     * Finds every VERSION_CODES constant whose value equals the running SDK level and appends its
     * name, so codenames that share a level are all listed: "android : 9 : P : sdk=28". The fields
     * are static, so the object passed to getInt is ignored. Fields that cannot be read as int are
     * caught, keep -1, and therefore never match.
     */
    public static String getOSVersion() {
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("android : ").append(Build.VERSION.RELEASE);

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                strBuild.append(" : ").append(fieldName).append(" : ");
                strBuild.append("sdk=").append(fieldValue);
            }
        }
        return strBuild.toString();
    }


    /**
     * Same pattern as getAppDirectoryPath, but inside the shared Pictures directory on external
     * storage. It returns null if an exception occurs.
     */
    public static String getPublicAppDirectoryPath() {
        File appDirPath;
        String path = null;

        try {
            String strMainDir = "torveren".replaceAll(" ", "");

            appDirPath = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES),
                    strMainDir
            );

            if (!appDirPath.exists()) {
                appDirPath.mkdirs();
            }
            path = appDirPath.getAbsolutePath();

        } catch (Exception ex) {
        }
        return path;
    }


    /**
     * Parses the first line of /proc/meminfo, of the form "MemTotal: 3809040 kB". It takes the
     * text after the colon, trims it, keeps the first space-separated token and divides by 1024,
     * so that example yields 3719. It returns 0 on any failure.
     */
    public static long getRamSize() {
        long RamSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr);
            String aLine = br.readLine();
            String[] raws = aLine.split("//s+");

            fr.close();
            br.close();

            RamSize = Long.parseLong(raws[0].split(":")[1].trim().split(" ")[0]) / 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RamSize;
    }


    /**
     * Builds ten characters from the 62 alphanumerics; floor(Math.random() * 62) always lands in
     * 0..61. The fixed domain is then appended.
     */
    public static String getRandomEmailId() {
        String email = "", values = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        for (int i = 0; i < 10; ++i) {
            email += values.charAt((int) Math.floor(Math.random() * values.length()));
        }
        email = email + "@mail.example";
        return email;
    }


    /**
     * Ten characters drawn uniformly from 62 alphanumerics with SecureRandom, giving 62^10, about
     * 8.4 x 10^17, possible ids.
     */
    public static String getRandomSesstionId() {
        String sessionId = "", values = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 10; ++i) {
            sessionId += values.charAt(random.nextInt(values.length()));
        }
        return sessionId;
    }


    /**
     * On API 17 and later, getRealSize includes system decorations such as the navigation bar. On
     * API 14 to 16 the hidden getRawWidth and getRawHeight methods are called through reflection.
     * On older versions, or when reflection fails, the point stays (0, 0).
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


        Display display = windowManager.getDefaultDisplay();


        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
            }
        }
        return size;
    }


    /**
     * Requires an Activity context because of the cast. It returns {width, height} in pixels from
     * the default display's metrics, as floats.
     */
    public static float[] getScreenDimensions(Context context) {
        float dimensions[] = new float[2];
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dimensions[0] = metrics.widthPixels;
        dimensions[1] = metrics.heightPixels;
        return dimensions;
    }


    /**
     * Opens the same private preferences file that the instance accessors use.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE);
    }


    /**
     * Concatenates lines without their separators, so "a\nb" becomes "ab". Decoding uses the
     * platform default charset. A read error is logged and the text read so far is returned. A
     * null stream fails inside the try, so it yields "".
     */
    public static String getStringFromInputStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            Log.d("getStringFromInputS", "is reading failded ::" + e.getMessage());
        }
        if (br != null) {
            try {
                br.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sb.toString();
    }


    /**
     * Locale.toString gives forms such as "zh_TW" or "zh_CN_#Hans". Exact Chinese region matches
     * are checked first, then the script tags. The result is "zh-rCN" or "zh-rTW"; every other
     * locale, for example "fr_FR", gives "en-US". As a trace, "zh_HK_#Hant" fails the exact tests
     * and maps to "zh-rTW" through "hant".
     */
    public static String getSystemLanguageCode() {

        String langAndCOuntryCode = "en-US";

        String langCOuntryCode = Locale.getDefault().toString();

        if (langCOuntryCode.equalsIgnoreCase("zh_CN")) {
            langAndCOuntryCode = "zh-rCN";
        } else if (langCOuntryCode.equalsIgnoreCase("zh_HK")
                || langCOuntryCode.equalsIgnoreCase("zh_TW")
                || langCOuntryCode.equalsIgnoreCase("zh_MO")) {
            langAndCOuntryCode = "zh-rTW";
        } else if (langCOuntryCode.equalsIgnoreCase("zh_SG")
                || langCOuntryCode.toLowerCase().contains("hans")) {
            langAndCOuntryCode = "zh-rCN";
        } else if (langCOuntryCode.toLowerCase().contains("hant")) {
            langAndCOuntryCode = "zh-rTW";
        }
        return langAndCOuntryCode;
    }


    /**
     * Calibration counts as done only when all four of these hold together: a stored gain vector,
     * a non-empty ISO list, a non-zero exposure time and a non-empty calibration id.
     */
    public static boolean isColorCalibrationDone(Context context) {

        RggbChannelVector calibratedRggbChannelVector = SharedPreferenceUtils.getSharedPreferenceRggbVector(context, "calibrated_color_correction_gain", null);
        ArrayList<Integer> calibratedISO = SharedPreferenceUtils.getSharedPreferenceArrayListInt(context, "calibrated_iso", new ArrayList<Integer>());
        long calibratedExposureTime = SharedPreferenceUtils.getSharedPreferenceLong(context, "calibrated_exposure_time", 0L);
        String colorCalibrationId = SharedPreferenceUtils.getSharedPreferenceString(context, "color_calibration_id", "");
        int calibType = SharedPreferenceUtils.getSharedPreferenceInt(context, "calibrated_camera_id", 0);

        return !(
                calibratedRggbChannelVector == null
                        || calibratedISO == null
                        || calibratedISO.size() <= 0
                        || calibratedExposureTime == 0
                        || (colorCalibrationId.equalsIgnoreCase("")
                        || colorCalibrationId.length() <= 0));
    }

    /**
     * True only when there is an active network that reports itself connected. Reading the network
     * state requires the ACCESS_NETWORK_STATE permission.
     */
    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Reads the stored credentials, defaulting the login type to 1 when it is unset. When they
     * pass, it copies them into StaticValues so later code can use them without reading
     * preferences again.
     */
    public static boolean isUserLoggedIn(Context context) {
        String password = SharedPreferenceUtils.getSharedPreferenceString(context, "password", "");
        String emailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");
        int loginType = SharedPreferenceUtils.getSharedPreferenceInt(context, "login_type_id", 1);

        Log.d("Shared data", "isUserLoggedIn: " + emailId);

        // login types 2 and 3 need only a stored e-mail id, no password
        if (loginType == 2 || loginType == 3) {

            if (!(emailId.equalsIgnoreCase("")) && emailId.length() > 0) {
                StaticValues.emailId = emailId;
                StaticValues.loginType = loginType;
                return true;
            } else {
                return false;
            }
        } else {
            // The literal string "null" is rejected along with the empty string. This branch does
            // not set StaticValues.loginType, unlike the branch above.
            if (!(password.equalsIgnoreCase("")) && !(password.equalsIgnoreCase("null")) && password.length() > 0 && !(emailId.equalsIgnoreCase("")) && emailId.length() > 0) {
                StaticValues.password = password;
                StaticValues.emailId = emailId;
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * Resolves the face-recognition model file through getFRecogLibraryPath, which copies it from
     * the assets if it was never stored. The StaticMembers.isFRModelLoaded flag is set only when a
     * path comes back. It returns the path, or null when it is unavailable or an exception occurs.
     */
    public static String loadFRModel(Context context, ImageAnalysisJNI imageAnalysisJNI) {

        try {
            String FMlibPath = new Utils(context).getFRecogLibraryPath();

            if (FMlibPath == null)
                return null;

            StaticMembers.isFRModelLoaded = true;

            return FMlibPath;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;

    }


    /**
     * A missing asset makes getAssetsDataData return null, which getStringFromInputStream turns
     * into "", so the caller usually gets "" rather than null in that case.
     */
    public static String loadJSONFromAsset(String fileName, Context context) {

        try {
            InputStream in = getAssetsDataData(fileName, context);
            return Utils.getStringFromInputStream(in);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * Resets only the study and day-counter keys, using -1 for the counters; stored credentials
     * are left alone.
     */
    public static void logOut(Context context) {
        SharedPreferenceUtils.setSharedPreferenceValue(context, "subject_id", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "study_id", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "days_completed", -1);
        SharedPreferenceUtils.setSharedPreferenceValue(context, "days_remaining", -1);
        SharedPreferenceUtils.setSharedPreferenceValue(context, "total_days", -1);
    }

    /**
     * Clears the stored password, e-mail, purchase and session keys and resets the StaticValues
     * order, promo-code and history state. With the e-mail now empty, isUserLoggedIn returns false
     * for every login type. The login type key itself is kept.
     */
    public static void logOutUser(Context context) {
        SharedPreferenceUtils.setSharedPreferenceValue(context, "password", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "email_id", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "purchase_info", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "session_id", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "how_acne_intel_works_displayed", false);

        StaticValues.purchase = null;
        StaticValues.loginResponse = null;
        StaticValues.isFirstTimeUser = true;
        StaticValues.analysisResult = null;
        StaticValues.isQuestionsAnswered = false;
        StaticValues.isOrderedItems = false;
        StaticValues.isSeenInstructions = false;
        StaticValues.sessionID = "";
        StaticValues.isPromoCodeApplied = false;
        StaticValues.promoCodeResponse = "";
        StaticValues.promoCodeDiscount = 0;
        StaticValues.promocodeApplied = "";
        StaticValues.historyLoadingDone = false;
        StaticValues.orderHistories = new ArrayList<>();
        StaticValues.isReloadHistory = true;
        StaticValues.removedProducts = new ArrayList<>();
        StaticValues.trackHistory = null;
        StaticValues.lastImageIdForTrackHistory = 0;
        StaticValues.isTermsAccepted = false;
    }


    /**
     * Same reset as logOutUser except that the stored password and e-mail are kept, so
     * isUserLoggedIn can still succeed afterwards.
     */
    public static void logOutUserData(Context context) {
        SharedPreferenceUtils.setSharedPreferenceValue(context, "purchase_info", "");
        SharedPreferenceUtils.setSharedPreferenceValue(context, "session_id", "");

        StaticValues.purchase = null;
        StaticValues.loginResponse = null;
        StaticValues.isFirstTimeUser = true;
        StaticValues.analysisResult = null;
        StaticValues.isQuestionsAnswered = false;
        StaticValues.isOrderedItems = false;
        StaticValues.isSeenInstructions = false;
        StaticValues.sessionID = "";
        StaticValues.isPromoCodeApplied = false;
        StaticValues.promoCodeResponse = "";
        StaticValues.promoCodeDiscount = 0;
        StaticValues.promocodeApplied = "";
        StaticValues.historyLoadingDone = false;
        StaticValues.orderHistories = new ArrayList<>();
        StaticValues.isReloadHistory = true;
        StaticValues.removedProducts = new ArrayList<>();
        StaticValues.trackHistory = null;
        StaticValues.lastImageIdForTrackHistory = 0;
        SharedPreferenceUtils.setSharedPreferenceValue(context, "how_acne_intel_works_displayed", false);

        StaticValues.isTermsAccepted = false;
    }


    /**
     * Lets the user decide how to handle a WebView certificate error. Continue calls
     * handler.proceed() and Cancel calls handler.cancel(). The handler must be the one received
     * with the error, and the context must be able to host a dialog. Exceptions while building or
     * showing the dialog are only printed.
     */
    public static void onSSLHandler(final Context context, final SslErrorHandler handler, final SslError error) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage(context.getResources().getString(R.string.ssl_cert_error) + context.getResources().getString(R.string.msg_continue_anyway));
            alertDialog.setPositiveButton(context.getResources().getString(R.string.continue_text), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            alertDialog.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });

            final AlertDialog dlg = alertDialog.create();
            dlg.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Replaces StaticValues.analysisRequestCode with the current time in milliseconds, then stops
     * any analysis request running in BTBPCamera.
     */
    public static void resetSessionData() {
        StaticValues.analysisRequestCode = System.currentTimeMillis();
        BTBPCamera.stopAnalysisRequest();
    }


    /**
     * Keeps the Location object in memory and persists its latitude and longitude as decimal
     * strings, for example "12.5".
     */
    public static void saveLocationInfo(Location location, Context mContext) {
        StaticValues.location = location;
        String sLatitude = String.valueOf(location.getLatitude());
        String sLongitude = String.valueOf(location.getLongitude());
        SharedPreferenceUtils.setSharedPreferenceValue(mContext, "latitude", sLatitude);
        SharedPreferenceUtils.setSharedPreferenceValue(mContext, "longitude", sLongitude);
    }


    /**
     * Collects device, screen, locale and push details into a PushTokenDetails object and sends
     * them with the SEND_DEVICE_DETAILS constant. The current epoch time is appended to the URL
     * query so that each request URL differs.
     */
    public static void savePushNotificationDetails(final Context context, String pushId, String appsFlyerDeviceUniqueID) {


        String strURL = "https://service.example/AppService/Service.svc/DeviceInformation?value=" + new Date().getTime();


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int screenheight = metrics.heightPixels;


        PushTokenDetails pushTokenDetails = new PushTokenDetails();
        pushTokenDetails.setDeviceName(DeviceUtils.getDeviceName());
        pushTokenDetails.setDeviceSerialNumber(DeviceUtils.getDeviceSerialNumber());
        pushTokenDetails.setDevicePlatform("Android");
        pushTokenDetails.setDeviceUUID(DeviceUtils.getDeviceId(context));
        pushTokenDetails.setDeviceVersion(DeviceUtils.getOSVersion());
        pushTokenDetails.setInsertDeviceInfo(true);
        pushTokenDetails.setScreenHeight(screenheight);
        pushTokenDetails.setScreenWidth(screenWidth);
        pushTokenDetails.setPushId(pushId);
        pushTokenDetails.setTimeZoneOffset(DeviceUtils.getTimeZoneOffset());
        pushTokenDetails.setLanguageCode(getSystemLanguageCode());
        pushTokenDetails.setAppsFlyerDeviceUniqueID(appsFlyerDeviceUniqueID);

        // When no e-mail is held in memory, the stored one is loaded, so the request can carry it
        // even before isUserLoggedIn has run.
        if (StaticValues.emailId == null || StaticValues.emailId.equalsIgnoreCase("")) {
            String emailId = SharedPreferenceUtils.getSharedPreferenceString(context, "email_id", "");
            if (emailId != null && !emailId.equalsIgnoreCase("") && emailId.length() > 0) {
                StaticValues.emailId = emailId;
            }

        }
        pushTokenDetails.setEmailID(StaticValues.emailId);

        ServiceManager sendPushTokenDetailsService = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse ServiceResponse, int serviceConstants) {

                // push_token_synced becomes 1 only when a response exists, its status is true and
                // its text equals "true" in any case; every other outcome stores 0.
                if (ServiceResponse != null
                        && ServiceResponse.status
                        && ServiceResponse.response.equalsIgnoreCase("true")
                        ) {

                    SharedPreferenceUtils.setSharedPreferenceValue(context, "push_token_synced", 1);

                } else {

                    SharedPreferenceUtils.setSharedPreferenceValue(context, "push_token_synced", 0);
                }
            }
        });
        sendPushTokenDetailsService.sendPushTokenDetails(pushTokenDetails, ServiceManager.SEND_DEVICE_DETAILS);
    }


    /**
     * Backward navigation: the incoming view slides in from the left and the outgoing one leaves
     * to the right, the mirror image of setForewordAnim.
     */
    public static void setBackwordAnim(Context context, ViewFlipper mainFlipper) {
        mainFlipper.setInAnimation(context, R.anim.slide_in_left);
        mainFlipper.setOutAnimation(context, R.anim.slide_out_right);
    }

    public static void setForewordAnim(Context context, ViewFlipper mainFlipper) {
        mainFlipper.setInAnimation(context, R.anim.slide_in_right);
        mainFlipper.setOutAnimation(context, R.anim.slide_out_left);
    }

    /**
     * Replaces the slide animations with a cross-fade for the next flip.
     */
    public static void setfadeOutAnim(Context context, ViewFlipper mainFlipper) {
        mainFlipper.setInAnimation(context, R.anim.fade_in);
        mainFlipper.setOutAnimation(context, R.anim.fade_out);
    }


    /**
     * Stores the Activity's display size in StaticValues, truncated to whole pixels; the context
     * must be an Activity.
     */
    public static void setupScreenDimension(Context context) {
        float[] screenDimensions = Utils.getScreenDimensions(context);
        StaticValues.screenWidth = (int) screenDimensions[0];
        StaticValues.screenHeight = (int) screenDimensions[1];
    }


    /**
     * Not cancelable, so only the Ok button, whose null listener still dismisses the dialog,
     * closes it. It must be called on the UI thread.
     */
    public static void showAlert(Context context, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("Ok", null);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Delegates to DialogUtils with an empty click listener, so pressing the button only closes
     * the dialog.
     */
    public static void showPushMessage(Context context, String message) {
        DialogUtils.showAlert(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }



    /**
     * Updates only the stored password; StaticValues.password keeps its old value until it is next
     * loaded.
     */
    public static void updatePasswordInPrefs(Context context, String password) {
        SharedPreferenceUtils.setSharedPreferenceValue(context, "password", password);
    }


    /**
     * Counterpart of isUserLoggedIn: it persists the request's password, e-mail and login type and
     * mirrors all three into StaticValues.
     */
    public static void userLoggedIn(Context context, LoginRequest request) {
        SharedPreferenceUtils.setSharedPreferenceValue(context, "password", request.getPassword());
        SharedPreferenceUtils.setSharedPreferenceValue(context, "email_id", request.getEmail());
        SharedPreferenceUtils.setSharedPreferenceValue(context, "login_type_id", request.getLoginTypeID());
        StaticValues.emailId = request.getEmail();
        StaticValues.password = request.getPassword();
        StaticValues.loginType = request.getLoginTypeID();
    }


    /**
     * Ends the app's own process by its pid. The cast that follows requires the stored context to
     * be an Activity.
     */
    public void CloseApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        ((Activity) context).finish();
        Log.d("closeAPP", "finish() called");
    }


    /**
     * Masking with 0xFF turns signed bytes into 0..255 before formatting, and values under 16 get
     * a leading zero so each byte is always two digits. For example, bytes 0x05 and (byte) 0xAB,
     * which is -85, give "05AB".
     */
    public String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            int decimal = bytes[i] & 0xFF;
            if (decimal < 16) sb.append("0");
            sb.append(Integer.toHexString(decimal).toUpperCase());
        }
        return sb.toString();
    }


    /**
     * Returns false when the MemoryInfo figure is below 250 and true otherwise: 249.9 gives false
     * and 250 gives true.
     */
    public boolean checkMemoryAvailability() {
        float memory = MemoryInfo.getAvailableInternalMemorySizeFloat();
        if (memory < 250) {
            return false;
        } else {
            Log.d("checkMemoryAvailability", "Memory is available. " + memory);
            return true;
        }
    }


    /**
     * A stored path is trusted only if the file still exists there. Otherwise the asset is copied
     * again and the newly stored path returned. When the key is absent, or the first copy fails, a
     * second copy is attempted. It returns null only if every attempt fails.
     */
    public String getCCLibraryPath() {
        String CCLibPath;
        SharedPreferences mPref = getSharedPreference();
        if (mPref.contains("CCdlib_path")) {
            CCLibPath = mPref.getString("CCdlib_path", null);
            File file = new File(CCLibPath);
            if (file.exists()) {
                return CCLibPath;
            }
            boolean libcopied = saveCCDlibFromAssets();
            if (libcopied) {
                return mPref.getString("CCdlib_path", null);
            }
        }
        // copy from assets (again, if the first attempt above failed)
        boolean libcopied = saveCCDlibFromAssets();
        if (libcopied) {
            return mPref.getString("CCdlib_path", null);
        }
        return null;
    }


    /**
     * Returns the raw stored path, or "" if it was never saved. It does not check the file or copy
     * it from the assets, unlike getFLDLibraryPath.
     */
    public String getDLibFilePath() {
        return getSharedPreferenceString("dlib_path");
    }


    /**
     * Same lookup, existence check and copy-retry sequence as getCCLibraryPath, applied to the
     * facial landmark file under "dlib_path".
     */
    public String getFLDLibraryPath() {
        String DlibPath;

        SharedPreferences mPref = getSharedPreference();
        if (mPref.contains("dlib_path")) {
            DlibPath = mPref.getString("dlib_path", null);
            File file = new File(DlibPath);
            if (file.exists()) {
                return DlibPath;
            }
            boolean libcopied = saveDlibFromAssets();
            if (libcopied) {
                return mPref.getString("dlib_path", null);
            }
        }
        // copy from assets (again, if the first attempt above failed)
        boolean libcopied = saveDlibFromAssets();
        if (libcopied) {
            return mPref.getString("dlib_path", null);
        }
        return null;
    }


    /**
     * Copies the model from the assets only when no path has been stored yet. Unlike the other two
     * getters, a stored path is returned without checking that the file still exists.
     */
    public String getFRecogLibraryPath() {

        String DlibPath;

        SharedPreferences mPref = getSharedPreference();

        if (mPref.contains("Frecogdlib_path")) {
            DlibPath = mPref.getString("Frecogdlib_path", null);
        } else {
            boolean libcopied = saveFRecogDlibFromAssets();
            if (libcopied) {
                DlibPath = mPref.getString("Frecogdlib_path", null);
            } else {
                return null;
            }
        }
        return DlibPath;
    }


    /**
     * Returns 0 when the key is absent.
     */
    public int getSharedPreferenceInt(String key) {
        int value = 0;
        SharedPreferences pref = context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE);
        if (pref.contains(key)) {
            value = pref.getInt(key, 0);
        }
        return value;
    }


    /**
     * Returns "" when the key is absent, so callers cannot tell a missing key from a stored empty
     * string.
     */
    public String getSharedPreferenceString(String key) {
        String value = "";
        SharedPreferences pref = context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE);
        if (pref.contains(key)) {
            value = pref.getString(key, "");
        }
        return value;
    }


    /**
     * UTF-8 encoding, where "é" becomes the two bytes C3 A9. A null string raises an exception
     * inside the try, so the result is null.
     */
    public byte[] getUTF8Bytes(String str) {
        byte[] utf8Bytes = null;
        try {
            utf8Bytes = str.getBytes(StandardCharsets.UTF_8);
        } catch (Exception ex) {

        }
        return utf8Bytes;
    }


    /**
     * Reads the file in 1 KB chunks. If it starts with the UTF-8 byte-order mark EF BB BF, the
     * mark is dropped and the text decoded as UTF-8; otherwise the platform default charset is
     * used. Open and read errors propagate, and errors on close are ignored.
     */
    public String loadFileAsString(String filePath) throws java.io.IOException {
        BufferedInputStream reader = new BufferedInputStream(new FileInputStream(filePath), 1024);
        try {
            ByteArrayOutputStream contents = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            int totalRead = 0;
            boolean containsBOM = false;
            while ((byteCount = reader.read(buffer)) != -1) {
                // The mark is checked only in the first chunk. The buffer starts filled with
                // zeros, so a file of one or two bytes cannot match through leftover data.
                if (totalRead == 0 && buffer[0] == (byte) 0xEF && buffer[1] == (byte) 0xBB && buffer[2] == (byte) 0xBF) {
                    //BOM mark, skipping
                    contents.write(buffer, 3, byteCount - 3);
                    containsBOM = true;
                } else {
                    contents.write(buffer, 0, byteCount);
                }
                totalRead += byteCount;
            }
            if (containsBOM)
                return new String(contents.toByteArray(), StandardCharsets.UTF_8);
            return new String(contents.toByteArray());
        } finally {
            try {
                reader.close();
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Streams the bundled asset to a fixed file name in the cache app directory, overwriting any
     * earlier copy. Closing the buffered stream flushes its last bytes before the file stream
     * closes. The path is stored only after a complete copy; commit writes synchronously, so the
     * getter can read the key back immediately. It returns false when the asset is missing or the
     * copy throws, and then nothing is stored.
     */
    public boolean saveCCDlibFromAssets() {

        boolean flag = false;
        InputStream is = getAssetsData("libs/object_detector.svm");
        if (is != null) {
            File mypath = null;
            // Output stream
            try {

                String dlibPath = getAppDirectoryPath(context);
                mypath = new File(dlibPath, "object_detector.svm");
                FileOutputStream fos = new FileOutputStream(mypath);
                BufferedOutputStream bufout = new BufferedOutputStream(
                        fos);
                Log.d("bufout size", "" + bufout.toString().length());
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    bufout.write(buffer, 0, read);
                }

                is.close();
                bufout.close();
                fos.close();
                flag = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag) {

                SharedPreferences mPref = getSharedPreference(context);
                SharedPreferences.Editor editor = mPref.edit();
                editor.putString("CCdlib_path", mypath.getAbsolutePath());
                editor.commit();
            }
        }
        return flag;
    }


    /**
     * Same copy-then-store sequence as saveCCDlibFromAssets, for the facial landmark asset under
     * the key "dlib_path" that getFLDLibraryPath reads.
     */
    public boolean saveDlibFromAssets() {

        boolean flag = false;
        InputStream is = getAssetsData("libs/Faciallandmarkdetection_dlib_9.dat");
        if (is != null) {
            File mypath = null;
            // Output stream
            try {

                String dlibPath = getAppDirectoryPath(context);
                mypath = new File(dlibPath, "Faciallandmarkdetection_dlib_9.dat");
                FileOutputStream fos = new FileOutputStream(mypath);
                BufferedOutputStream bufout = new BufferedOutputStream(
                        fos);
                Log.d("bufout size", "" + bufout.toString().length());
                byte[] buffer = new byte[1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    bufout.write(buffer, 0, read);
                }

                is.close();
                bufout.close();
                fos.close();
                flag = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag) {

                SharedPreferences mPref = getSharedPreference(context);
                SharedPreferences.Editor editor = mPref.edit();
                editor.putString("dlib_path", mypath.getAbsolutePath());
                editor.commit();
            }
        }
        return flag;
    }


    /**
     * Same copy-then-store sequence, for the face-recognition asset under "Frecogdlib_path", the
     * key that getFRecogLibraryPath and loadFRModel rely on.
     */
    public boolean saveFRecogDlibFromAssets() {

        boolean flag = false;
        InputStream is = getAssetsData("libs/dlib_face_recognition_resnet_model_v1.dat");
        if (is != null) {
            File mypath = null;
            // Output stream
            try {
                String dlibPath = getAppDirectoryPath(context);
                mypath = new File(dlibPath, "dlib_face_recognition_resnet_model_v1.dat");
                FileOutputStream fos = new FileOutputStream(mypath);
                BufferedOutputStream bufout = new BufferedOutputStream(fos);
                byte[] buffer = new byte[1024];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    bufout.write(buffer, 0, read);
                }

                is.close();
                bufout.close();
                fos.close();
                flag = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (flag) {

                SharedPreferences mPref = getSharedPreference(context);
                SharedPreferences.Editor editor = mPref.edit();
                editor.putString("Frecogdlib_path", mypath.getAbsolutePath());
                editor.commit();
            }
        }
        return flag;
    }


    public void scanFile(File file) {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri fileUri = Uri.fromFile(file);
            mediaScanIntent.setData(fileUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes an int synchronously with commit into the same file that getSharedPreferenceInt
     * reads.
     */
    public void setSharedPreferenceValue(String key, int value) {
        SharedPreferences.Editor pref = context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE).edit();
        pref.putInt(key, value);
        pref.commit();
    }


    /**
     * Instance version of the static showAlert: same non-cancelable dialog with an Ok button,
     * built on the stored context.
     */
    public void showAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(context.getResources().getString(R.string.app_name));
        alertDialog.setMessage(message);
        alertDialog.setNeutralButton("Ok", null);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    public SharedPreferences getSharedPreference() {
        return context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE);
    }


    /**
     * Writes a string synchronously with commit; getSharedPreferenceString reads it back.
     */
    public void setSharedPreferenceValue(String key, String value) {
        SharedPreferences.Editor pref = context.getSharedPreferences("torveren_shared_file", Context.MODE_PRIVATE).edit();
        pref.putString(key, value);
        pref.commit();
    }


}

/*
 * Typed read and write helpers over a single private preferences file, torveren_shared_file.
 * Primitives go in with the matching put or get call, doubles travel as raw long bits, and objects
 * are turned into JSON strings with Gson and parsed back with a TypeToken for the expected type.
 * Each getter returns the caller's default only when the key is absent, and a key written as one
 * type and read as another fails. Primitive setters finish with commit(), which writes
 * synchronously, while the object setters use apply(), which updates memory at once and writes to
 * disk in the background.
 */
package torveren.CommonClasses;

import Models.AnalysisResult;
import Models.GradingResponse;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.params.RggbChannelVector;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SharedPreferenceUtils {

    private static final String SHARED_APP_NAME = "torveren_shared_file";

    /**
     * Returns the stored float widened to double, so a saved 0.1f reads back as
     * 0.10000000149011612 rather than 0.1.
     */
    public static double getSharedPreferenceFloat(Context context, String key,
                                                  float defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (double) (prefs.contains(key) ? prefs.getFloat(key,
                defaultValue) : defaultValue);
    }

    /**
     * Only valid for keys written by setSharedPreferenceDouble: the long is reinterpreted bit for
     * bit, so a key written by setSharedPreferenceLong with 1 reads back as 4.9E-324.
     */
    public static double getSharedPreferenceDouble(Context context, String key,
                                                   double defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (prefs.contains(key) ? Double.longBitsToDouble(prefs.getLong(
                key, 0)) : defaultValue);
    }

    public static String getSharedPreferenceString(Context context, String key,
                                                   String defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (prefs.contains(key) ? prefs.getString(key,
                defaultValue) : defaultValue);
    }

    /**
     * If the key holds a value of another type, getInt throws ClassCastException, because contains
     * only checks that the key exists.
     */
    public static int getSharedPreferenceInt(Context context, String key,
                                             int defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (prefs.contains(key) ? prefs.getInt(key, defaultValue)
                : defaultValue);
    }

    public static long getSharedPreferenceLong(Context context, String key,
                                                 long defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (prefs.contains(key) ? prefs.getLong(key, defaultValue)
                : defaultValue);
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key,
                                                     boolean defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        return (prefs.contains(key) ? prefs.getBoolean(key, defaultValue)
                : defaultValue);
    }

    public static void setSharedPreferenceFloat(Context context, String key,
                                                float value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * Stores the exact 64-bit pattern so the value round-trips without loss, including negative
     * zero and NaN bits; going through putFloat would drop precision.
     */
    public static void setSharedPreferenceDouble(Context context, String key,
                                                 double value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.commit();
    }

    public static void setSharedPreferenceValue(Context context, String key,
                                                String value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Three overloads share this name, and the compile-time type of value picks putString, putInt
     * or putBoolean, so an int saved here must be read with getSharedPreferenceInt, not
     * getSharedPreferenceLong.
     */
    public static void setSharedPreferenceValue(Context context, String key,
                                                int value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setSharedPreferenceLong(Context context, String key,
                                               long value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }



    public static void setSharedPreferenceValue(Context context, String key,
                                                boolean value) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }




    /**
     * A null gradingResponse is stored as the text null, which the getter later parses back to
     * null instead of returning its default.
     */
    public static void setSharedPreferenceValue(Context context, String key, GradingResponse gradingResponse) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreference(context);

        editor = pref.edit();
        Gson gson = new Gson();
        String gradingResponseJson = gson.toJson(gradingResponse);
        editor.putString(key, gradingResponseJson);
        editor.apply();
    }

    /**
     * The third argument is only the fallback for a missing key; when the key exists it is
     * replaced by the parsed value, which may be null.
     */
    public static GradingResponse getSharedPreferenceValue(Context context, String key, GradingResponse gradingResponse) {
        SharedPreferences prefs = getSharedPreference(context);
        if (prefs.contains(key)) {

            Gson gson = new Gson();
            String json = prefs.getString(key, null);
            Type type = new TypeToken<GradingResponse>() {
            }.getType();
            gradingResponse = gson.fromJson(json, type);

            return gradingResponse;

        } else
            return gradingResponse;
    }

    public static void setSharedPreferenceValue(Context context, String key,
                                                AnalysisResult result) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreference(context);

        editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(result);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Same pattern as the GradingResponse getter: the default comes back untouched only when the
     * key is absent.
     */
    public static AnalysisResult getSharedPreferenceValue(
            Context context, String key, AnalysisResult defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        if (prefs.contains(key)) {

            Gson gson = new Gson();
            String json = prefs.getString(key, null);
            Type type = new TypeToken<AnalysisResult>() {
            }.getType();
            defaultValue = gson.fromJson(json, type);

            return defaultValue;

        } else
            return defaultValue;
    }

    /**
     * Expects the JSON written by setSharedPreferenceRggbVector under the same key.
     */
    public static RggbChannelVector getSharedPreferenceRggbVector(
            Context context, String key, RggbChannelVector defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        if (prefs.contains(key)) {

            Gson gson = new Gson();
            String json = prefs.getString(key, null);
            Type type = new TypeToken<RggbChannelVector>() {
            }.getType();
            defaultValue = gson.fromJson(json, type);
            return defaultValue;
        } else {
            return defaultValue;
        }


    }

    public static void setSharedPreferenceRggbVector(Context context, String key, RggbChannelVector value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreference(context);

        editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * The TypeToken keeps the Integer element type that erasure would drop, so the parsed list
     * holds Integer values rather than Gson's default Double numbers.
     */
    public static ArrayList<Integer> getSharedPreferenceArrayListInt(
            Context context, String key, ArrayList<Integer> defaultValue) {
        SharedPreferences prefs = getSharedPreference(context);
        if (prefs.contains(key)) {

            Gson gson = new Gson();
            String json = prefs.getString(key, null);
            Type type = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            defaultValue = gson.fromJson(json, type);

            return defaultValue;

        } else
            return defaultValue;
    }

    public static void setSharedPreferenceArrayListInt(Context context, String key,
                                                       ArrayList<Integer> value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreference(context);

        editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * The caller supplies the full Type, for example from a TypeToken, because the generic result
     * type is erased at runtime. Unlike the other object getters this returns null, not a default,
     * for a missing key, and a mismatched target type shows up as ClassCastException where the
     * caller uses the result.
     */
    public static <GenericClass> GenericClass getSharedPreferenceGenericClass(
            Context context, String key, Type type) {
        SharedPreferences prefs = getSharedPreference(context);
        if (prefs.contains(key)) {

            Gson gson = new Gson();
            String json = prefs.getString(key, "");
            return gson.fromJson(json, type);
        } else
            return null;
    }

    /**
     * Accepts any object; the runtime class of value drives serialization, so read it back with a
     * Type matching that class.
     */
    public static void setSharedPreferenceGenericClass(Context context, String key,
                                                       Object value) {
        SharedPreferences pref;
        SharedPreferences.Editor editor;

        pref = getSharedPreference(context);

        editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Every helper goes through here, so all keys share one private file name, and Android returns
     * the same cached instance for that name within the process.
     */
    public static SharedPreferences getSharedPreference(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_APP_NAME, Context.MODE_PRIVATE);
        return prefs;
    }



}

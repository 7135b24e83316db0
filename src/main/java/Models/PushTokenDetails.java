/*
 * Holds device and user details: a push id, an AppsFlyerDeviceUniqueID, device name, platform,
 * serial number, UUID and version, an email, a language code, screen width and height, and a
 * time-zone offset, plus an insertDeviceInfo flag. It is a mutable bean with only the implicit
 * no-arg constructor, so every field except insertDeviceInfo starts null or 0 until it is set.
 * Unlike most classes in this package, it is neither Serializable nor Parcelable.
 */
package Models;

import androidx.annotation.Keep;

@Keep
public class PushTokenDetails
{
    /**
     * This field and PushId start with a capital letter. Their setters assign them without this.
     * because the parameter names differ in case.
     */
    private String AppsFlyerDeviceUniqueID;
    private String deviceName;
    private String devicePlatform;
    private String deviceSerialNumber;
    private String deviceUUID;
    private String deviceVersion;
    private String emailID;
    /**
     * Defaults to true, so an object that never calls setInsertDeviceInfo still reports true.
     */
    private boolean insertDeviceInfo = true;
    private String languageCode;
    private String PushId;
    /**
     * Screen sizes are plain ints that stay 0 when unset; this class fixes no unit for them.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Kept as a String, so this class parses no offset format.
     */
    private String timeZoneOffset;

    public String getAppsFlyerDeviceUniqueID() {
        return AppsFlyerDeviceUniqueID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDevicePlatform() {
        return devicePlatform;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getEmailID() {
        return emailID;
    }

    /**
     * Returns the same field as isInsertDeviceInfo; both accessor styles exist side by side and
     * always agree.
     */
    public boolean getInsertDeviceInfo() {
        return insertDeviceInfo;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getPushId() {
        return PushId;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public boolean isInsertDeviceInfo() {
        return insertDeviceInfo;
    }

    public void setAppsFlyerDeviceUniqueID(String appsFlyerDeviceUniqueID) {
        AppsFlyerDeviceUniqueID = appsFlyerDeviceUniqueID;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setInsertDeviceInfo(boolean insertDeviceInfo) {
        this.insertDeviceInfo = insertDeviceInfo;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setPushId(String pushId) {
        PushId = pushId;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setTimeZoneOffset(String timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }
}

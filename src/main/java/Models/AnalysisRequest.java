/*
 * Carries one analysis submission as a Serializable value: user credentials and session, the image
 * as a Base64 string with its file name and orientation, the requested features, capture flags and
 * location. Every field is set through the single twelve-argument constructor and may then be
 * changed by setters; nothing is validated or derived.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class AnalysisRequest implements Serializable {
        /**
         * No serialVersionUID is declared, so Java serialization derives one from the class shape;
         * renaming, adding or removing a field makes earlier serialized instances unreadable.
         */
        private String EmailID;
        private String Features;
        /**
         * Holds the whole image as text, so the object's size grows with the image.
         */
        private String ImageBase64String;
        /**
         * Flags here are ints rather than booleans; the only constructor always overwrites both
         * initial values of 1 with the caller's argument.
         */
        private int IsFrontCameraCapture = 1;
        private int Orientation;
        private String Password;
        private String SessionID;
        private String UserName;
        private String fileName;
        private int isIQCRequired = 1;
        /**
         * Coordinates are kept as strings and stored exactly as given, including null or empty.
         */
        private String Latitude;
        private String Longitude;

        /**
         * Arguments are stored by position. Password, sessionId, userName and fileName are
         * adjacent Strings, as are latitude and longitude, so swapping two of them still compiles
         * and silently stores wrong data.
         */
        public AnalysisRequest(String emailId, String features, String imageBase64String, int isFrontCameraCapture, int orientation, String password, String sessionId, String userName, String fileName, int isIQCRequired,String latitude, String longitude) {
                EmailID = emailId;
                Features = features;
                ImageBase64String = imageBase64String;
                IsFrontCameraCapture = isFrontCameraCapture;
                Orientation = orientation;
                Password = password;
                SessionID = sessionId;
                UserName = userName;
                this.fileName = fileName;
                this.isIQCRequired = isIQCRequired;
                Latitude = latitude;
                Longitude = longitude;
        }

        public String getEmailID() {
                return EmailID;
        }

        public String getFeatures() {
                return Features;
        }

        public String getFileName() {
                return fileName;
        }

        public String getImageBase64String() {
                return ImageBase64String;
        }

        public int getIsFrontCameraCapture() {
                return IsFrontCameraCapture;
        }

        public int getIsIQCRequired() {
                return isIQCRequired;
        }

        public String getLatitude() {
                return Latitude;
        }

        public String getLongitude() {
                return Longitude;
        }

        public int getOrientation() {
                return Orientation;
        }

        public String getPassword() {
                return Password;
        }

        public String getSessionID() {
                return SessionID;
        }

        public String getUserName() {
                return UserName;
        }

        public void setEmailID(String emailId) {
                EmailID = emailId;
        }

        public void setFeatures(String features) {
                Features = features;
        }

        public void setFileName(String fileName) {
                this.fileName = fileName;
        }

        public void setImageBase64String(String imageBase64String) {
                ImageBase64String = imageBase64String;
        }

        public void setIsFrontCameraCapture(int isFrontCameraCapture) {
                IsFrontCameraCapture = isFrontCameraCapture;
        }

        public void setIsIQCRequired(int isIQCRequired) {
                this.isIQCRequired = isIQCRequired;
        }

        public void setLatitude(String latitude) {
                Latitude = latitude;
        }

        public void setLongitude(String longitude) {
                Longitude = longitude;
        }

        public void setOrientation(int orientation) {
                Orientation = orientation;
        }

        public void setPassword(String password) {
                Password = password;
        }

        public void setSessionID(String sessionId) {
                SessionID = sessionId;
        }

        public void setUserName(String userName) {
                UserName = userName;
        }
}

/*
 * Holds one measured feature: a base image, an image URL, a severity, a maximum severity and a
 * grade string. It moves between Android components as a Parcelable and also supports Java
 * serialization, which lets SessionHistory carry it when serialized. Nothing ties severity to
 * maximumSeverity.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SkinFeature implements Parcelable, Serializable {
    private String baseImage;
    private int maximumSeverity;
    private String imageURL;
    private int severity;
    private String grade;

    /**
     * Takes arguments in declaration order; the two Strings and two ints alternate, so swapped
     * neighbours usually fail to compile, except baseImage with imageURL.
     */
    public SkinFeature(String baseImage, int maximumSeverity, String imageURL, int severity, String grade) {
        this.baseImage = baseImage;
        this.maximumSeverity = maximumSeverity;
        this.imageURL = imageURL;
        this.severity = severity;
        this.grade = grade;
    }

    public String getBaseImage() {
        return baseImage;
    }

    public String getGrade() {
        return grade;
    }

    public String getImageURL() {
        return imageURL;
    }

    public int getMaximumSeverity() {
        return maximumSeverity;
    }

    public int getSeverity() {
        return severity;
    }

    public void setBaseImage(String baseImage) {
        this.baseImage = baseImage;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setMaximumSeverity(int maximumSeverity) {
        this.maximumSeverity = maximumSeverity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five fields in declaration order. The Parcel constructor must read them back in
     * the same order because the Parcel stores no names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(baseImage);
        dest.writeInt(maximumSeverity);
        dest.writeString(imageURL);
        dest.writeInt(severity);
        dest.writeString(grade);
    }
    /**
     * Mirrors writeToParcel as String, int, String, int, String; any change to one side must be
     * made on the other too.
     */
    protected SkinFeature(Parcel in) {
        baseImage = in.readString();
        maximumSeverity = in.readInt();
        imageURL = in.readString();
        severity = in.readInt();
        grade = in.readString();
    }
    /**
     * Parcelable requires this field under the exact name CREATOR. createFromParcel delegates to
     * the protected constructor, and newArray returns a typed array of nulls.
     */
    public static final Parcelable.Creator<SkinFeature> CREATOR = new Parcelable.Creator<SkinFeature>() {
        @Override
        public SkinFeature createFromParcel(Parcel in) {
            return new SkinFeature(in);
        }

        @Override
        public SkinFeature[] newArray(int size) {
            return new SkinFeature[size];
        }
    };
}

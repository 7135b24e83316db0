/*
 * One piece of text content with a flag that tells whether it is a heading, parcelled as a string
 * followed by a byte so that lists of it can travel inside a Parcel.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ContentDescription implements Parcelable {
    /**
     * Package-private, so any code in the Models package can change these without going through
     * the setters.
     */
    String content;
    boolean isHeading;

    public ContentDescription(String content, boolean isHeading) {
        this.content = content;
        this.isHeading = isHeading;
    }

    public String getContent() {
        return content;
    }

    public boolean isHeading() {
        return isHeading;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeading(boolean heading) {
        isHeading = heading;
    }

    /**
     * The write order, content then the heading byte, must match the Parcel constructor below; a
     * null content is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeByte(this.isHeading ? (byte) 1 : (byte) 0);
    }

    protected ContentDescription(Parcel in) {
        this.content = in.readString();
        this.isHeading = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ContentDescription> CREATOR = new Parcelable.Creator<ContentDescription>() {
        @Override
        public ContentDescription createFromParcel(Parcel source) {
            return new ContentDescription(source);
        }

        @Override
        public ContentDescription[] newArray(int size) {
            return new ContentDescription[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}

/*
 * Parcelable model holding a baseline image URL, a latest image URL, a latest display name and a
 * list of SessionHistory entries, so it can be passed between Android components. writeToParcel
 * and the Parcel constructor must handle the same four fields in the same order. CREATOR ties them
 * together when Android rebuilds the object, and clone gives a shallow copy.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class TrackHistory implements Parcelable, Cloneable {
    public TrackHistory() {

    }

    /**
     * Object.clone copies field references only, so the clone and the original share the same
     * sessionsHistory list; implementing Cloneable is what lets this call succeed instead of
     * throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private  String baselineSessionImageURl;
    private  String latestSessionImageURl;

    public String getBaselineSessionImageURl() {
        return baselineSessionImageURl;
    }

    public String getLatestSessionDisplayName() {
        return latestSessionDisplayName;
    }

    public String getLatestSessionImageURl() {
        return latestSessionImageURl;
    }

    public ArrayList<SessionHistory> getSessionsHistory() {
        return sessionsHistory;
    }

    public void setBaselineSessionImageURl(String baselineSessionImageURl) {
        this.baselineSessionImageURl = baselineSessionImageURl;
    }

    public void setLatestSessionDisplayName(String latestSessionDisplayName) {
        this.latestSessionDisplayName = latestSessionDisplayName;
    }

    public void setLatestSessionImageURl(String latestSessionImageURl) {
        this.latestSessionImageURl = latestSessionImageURl;
    }

    public void setSessionsHistory(ArrayList<SessionHistory> sessionsHistory) {
        this.sessionsHistory = sessionsHistory;
    }

    private  String latestSessionDisplayName;
    private  ArrayList<SessionHistory> sessionsHistory;

    public TrackHistory(String baselineSessionImageURl, String latestSessionImageURl, String latestSessionDisplayName, ArrayList<SessionHistory> sessionsHistory ) {
        this.baselineSessionImageURl = baselineSessionImageURl;
        this.latestSessionImageURl = latestSessionImageURl;
        this.latestSessionDisplayName = latestSessionDisplayName;
        this.sessionsHistory = sessionsHistory;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the parcel format: three strings, then the list. Reordering needs the
     * same change in TrackHistory(Parcel), or fields come back swapped.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.baselineSessionImageURl);
        dest.writeString(this.latestSessionImageURl);
        dest.writeString(this.latestSessionDisplayName);
        dest.writeList(this.sessionsHistory);
    }

    protected TrackHistory(Parcel in) {
        this.baselineSessionImageURl = in.readString();
        this.latestSessionImageURl = in.readString();
        this.latestSessionDisplayName = in.readString();
        // A fresh list is always created before reading, so a list written as null comes back
        // empty rather than null.
        this.sessionsHistory = new ArrayList<SessionHistory>();
        // The SessionHistory class loader is passed so the list's elements can be rebuilt as that
        // type.
        in.readList(this.sessionsHistory, SessionHistory.class.getClassLoader());
    }

    public static final Parcelable.Creator<TrackHistory> CREATOR = new Parcelable.Creator<TrackHistory>() {
        @Override
        public TrackHistory createFromParcel(Parcel source) {
            return new TrackHistory(source);
        }

        @Override
        public TrackHistory[] newArray(int size) {
            return new TrackHistory[size];
        }
    };
}

/*
 * Groups one session's data: the original image, acne, acne-inflammation and dryness results as
 * SkinFeature values, a date-time string, an image id, and day and week counters. It is
 * Serializable, and SkinFeature is Serializable too, so the nested features can be written with
 * Java serialization along with it. The only constructor takes every field, and no value is
 * checked.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SessionHistory implements Serializable {
    private SkinFeature acne;
    /**
     * A capitalized field, so the constructor and setter assign it without this.
     */
    private String OriginalImage;
    private SkinFeature acneInflamation;
    /**
     * Kept as text; this class neither parses nor enforces any date format.
     */
    private String dateTime;
    private SkinFeature dryness;
    private int imageID;
    /**
     * A String, unlike the int week counters next to it, so it is never checked as a number.
     */
    private String dayNumber;
    private int weekDayNumber;
    private int weekNumber;

    /**
     * The first parameter is originalImage even though the field list begins with acne. Callers
     * must follow the parameter order, not the field order, and the three SkinFeature arguments
     * share a type, so swapping them still compiles.
     */
    public SessionHistory(String originalImage, SkinFeature acne, SkinFeature acneInflamation, String dateTime, SkinFeature dryness, int imageID, String dayNumber, int weekDayNumber, int weekNumber) {
        OriginalImage = originalImage;
        this.acne = acne;
        this.acneInflamation = acneInflamation;
        this.dateTime = dateTime;
        this.dryness = dryness;
        this.imageID = imageID;
        this.dayNumber = dayNumber;
        this.weekDayNumber = weekDayNumber;
        this.weekNumber = weekNumber;
    }

    public SkinFeature getAcne() {
        return acne;
    }

    public SkinFeature getAcneInflamation() {
        return acneInflamation;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public SkinFeature getDryness() {
        return dryness;
    }

    public int getImageID() {
        return imageID;
    }

    public String getOriginalImage() {
        return OriginalImage;
    }

    public int getWeekDayNumber() {
        return weekDayNumber;
    }

    public int getWeekNumber() {
        return weekNumber;
    }

    public void setAcne(SkinFeature acne) {
        this.acne = acne;
    }

    public void setAcneInflamation(SkinFeature acneInflamation) {
        this.acneInflamation = acneInflamation;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDayNumber(String dayNumber) {
        this.dayNumber = dayNumber;
    }

    public void setDryness(SkinFeature dryness) {
        this.dryness = dryness;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public void setOriginalImage(String originalImage) {
        OriginalImage = originalImage;
    }

    public void setWeekDayNumber(int weekDayNumber) {
        this.weekDayNumber = weekDayNumber;
    }

    public void setWeekNumber(int weekNumber) {
        this.weekNumber = weekNumber;
    }
}

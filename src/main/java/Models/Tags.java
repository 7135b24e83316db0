/*
 * Mutable data holder for one tag: its name, description, input text, numeric type, a list of
 * TagValue entries, min and max bounds, display order, and the selected value ID and range. Each
 * field has a plain getter and setter with no validation, and no defaults beyond Java's zero and
 * null. Nothing here links one field to another.
 */
package Models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Tags {
    private  String TagName;
    public int getID () {
        return ID;
    }
    public void setID (int ID) {
        this.ID = ID;
    }
    private  int ID;
    public  String getTagName() {
        return TagName;
    }

    public void setTagName (String TagName) {
        this.TagName = TagName;
    }

    private  String InputText;

    public String getInputText() {
        return InputText;
    }

    public void setInputText (String InputText) {
        this.InputText = InputText;
    }

    private  int Type;

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<TagValue> getValues() {
        return Values;
    }

    public void setValues (List<TagValue> Values) {
        this.Values = Values;
    }

    private  List<TagValue> Values;

    public int getType() {
        return Type;
    }

    public void setType (int Type) {
        this.Type = Type;
    }

    /**
     * Setters do not check that MinValue stays at or below MaxValue.
     */
    private  int MaxValue;


    public int getMaxValue() {
        return MaxValue;
    }

    public void setMaxValue (int maxValue) {
        this.MaxValue = maxValue;
    }

    private  int MinValue;


    public int getMinValue() {
        return MinValue;
    }

    public void setMinValue (int minValue) {
        this.MinValue = minValue;
    }

    private  String TagDescription;

    public String getTagDescription() {
        return TagDescription;
    }

    public void setTagDescription(String tagDescription) {
        this.TagDescription = tagDescription;
    }

    private  int DisplayOrder;

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.DisplayOrder = displayOrder;
    }

    private  int SelectedValueID;

    public int getSelectedValueID() {
        return SelectedValueID;
    }

    public void setSelectedValueID(int selectedValueID) {
        this.SelectedValueID = selectedValueID;
    }

    private int SelectedRange;

    public int getSelectedRange() {
        return SelectedRange;
    }
    public void setSelectedRange(int selectedRange) {
        this.SelectedRange = selectedRange;
    }

}

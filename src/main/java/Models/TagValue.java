/*
 * Holds one value with its id, text and display order as a mutable bean; the implicit constructor
 * leaves Value null and both ints 0.
 */
package Models;

import androidx.annotation.Keep;

@Keep
public class TagValue {
    /**
     * Capitalized fields, so the setters assign them without this.
     */
    private int DisplayOrder;
    private String Value;
    private int ValueID;

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public String getValue() {
        return Value;
    }

    public int getValueID() {
        return ValueID;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public void setValue(String value) {
        Value = value;
    }

    public void setValueID(int valueID) {
        ValueID = valueID;
    }
}

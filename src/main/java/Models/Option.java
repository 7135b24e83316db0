/*
 * Describes one selectable answer option for a question: its texts, image references, display
 * position, selection state and the question it belongs to. Values come in through the constructor
 * and change only through setters. Nothing here validates them or links options to one another.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Option implements Serializable {
    /**
     * Ten parameters, with runs of same-typed Strings, so argument order must match exactly or
     * values land in the wrong fields without a compile error. The last two record which question
     * the option belongs to.
     */
    public Option(int displayOrder, boolean isSelected, String optionDescription, String optionHeading,
                  String optionID, String optionImage, String optionImageName, String optionNo, String questionID,
                  int questionNO) {
        DisplayOrder = displayOrder;
        IsSelected = isSelected;
        OptionDescription = optionDescription;
        OptionHeading = optionHeading;
        OptionID = optionID;
        OptionImage = optionImage;
        OptionImageName = optionImageName;
        OptionNo = optionNo;
        QuestionID = questionID;
        QuestionNO = questionNO;
    }

    private int DisplayOrder;
    /**
     * Read through isSelected() and written through setSelected(), so the bean property is named
     * selected.
     */
    private boolean IsSelected;
    private String OptionDescription;
    private String OptionHeading;
    private String OptionID;
    private String OptionImage;
    private String OptionImageName;
    /**
     * OptionNo and QuestionID are Strings while DisplayOrder and QuestionNO are ints. Comparing or
     * sorting by the String ones follows text order, where "10" comes before "9".
     */
    private String OptionNo;
    private String QuestionID;
    private int QuestionNO;

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public String getOptionDescription() {
        return OptionDescription;
    }

    public void setOptionDescription(String optionDescription) {
        OptionDescription = optionDescription;
    }

    public String getOptionHeading() {
        return OptionHeading;
    }

    public void setOptionHeading(String optionHeading) {
        OptionHeading = optionHeading;
    }

    public boolean isSelected() {
        return IsSelected;
    }

    public void setSelected(boolean selected) {
        IsSelected = selected;
    }

    public String getOptionID() {
        return OptionID;
    }

    public void setOptionID(String optionID) {
        OptionID = optionID;
    }

    public String getOptionImage() {
        return OptionImage;
    }

    public void setOptionImage(String optionImage) {
        OptionImage = optionImage;
    }

    public String getOptionImageName() {
        return OptionImageName;
    }

    public void setOptionImageName(String optionImageName) {
        OptionImageName = optionImageName;
    }

    public String getOptionNo() {
        return OptionNo;
    }

    public void setOptionNo(String optionNo) {
        OptionNo = optionNo;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public int getQuestionNO() {
        return QuestionNO;
    }

    public void setQuestionNO(int questionNO) {
        QuestionNO = questionNO;
    }
}

/*
 * Describes one question: heading, description, number, group id and id, a type id, a gender type,
 * a display order, a list of Option answers, a maximumOptions count and an int
 * isServerMappedQuestion value. It is Serializable, and because no no-arg constructor is declared
 * it can only be built through the full constructor. No value is range-checked, and the options
 * list is shared with the caller rather than copied.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class Question implements Serializable {
    /**
     * Most fields start with a capital letter, so the constructor and setters assign them without
     * this. Only isServerMappedQuestion and maximumOptions share their parameter's exact name, so
     * they need this. to avoid assigning the parameter to itself.
     */
    private int DisplayOrder;
    private int GenderType;
    private List<Option> Options;
    private String QuestionDescription;
    private String QuestionGroupID;
    private String QuestionHeading;
    private String QuestionID;
    private String QuestionNO;
    private int QuestionTypeID;
    /**
     * An int rather than a boolean, and this class puts no range on it.
     */
    private int isServerMappedQuestion;
    private int maximumOptions;

    /**
     * Argument order follows field declaration order. Five String arguments run in a row, and
     * there are two ints at the start and three at the end, so swapped arguments compile without
     * error.
     */
    public Question(int displayOrder, int genderType, List<Option> options, String questionDescription, String questionGroupID, String questionHeading, String questionID, String questionNO, int questionTypeID, int isServerMappedQuestion, int maximumOptions) {
        DisplayOrder = displayOrder;
        GenderType = genderType;
        Options = options;
        QuestionDescription = questionDescription;
        QuestionGroupID = questionGroupID;
        QuestionHeading = questionHeading;
        QuestionID = questionID;
        QuestionNO = questionNO;
        QuestionTypeID = questionTypeID;
        this.isServerMappedQuestion = isServerMappedQuestion;
        this.maximumOptions = maximumOptions;
    }

    public int getDisplayOrder() {
        return DisplayOrder;
    }

    public int getGenderType() {
        return GenderType;
    }

    public int getIsServerMappedQuestion() {
        return isServerMappedQuestion;
    }

    public int getMaximumOptions() {
        return maximumOptions;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Option> getOptions() {
        return Options;
    }

    public String getQuestionDescription() {
        return QuestionDescription;
    }

    public String getQuestionGroupID() {
        return QuestionGroupID;
    }

    public String getQuestionHeading() {
        return QuestionHeading;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public String getQuestionNO() {
        return QuestionNO;
    }

    public int getQuestionTypeID() {
        return QuestionTypeID;
    }

    public void setDisplayOrder(int displayOrder) {
        DisplayOrder = displayOrder;
    }

    public void setGenderType(int genderType) {
        GenderType = genderType;
    }

    public void setIsServerMappedQuestion(int isServerMappedQuestion) {
        this.isServerMappedQuestion = isServerMappedQuestion;
    }

    public void setMaximumOptions(int maximumOptions) {
        this.maximumOptions = maximumOptions;
    }

    /**
     * Keeps the given list by reference and accepts null.
     */
    public void setOptions(List<Option> options) {
        Options = options;
    }

    public void setQuestionDescription(String questionDescription) {
        QuestionDescription = questionDescription;
    }

    public void setQuestionGroupID(String questionGroupID) {
        QuestionGroupID = questionGroupID;
    }

    public void setQuestionHeading(String questionHeading) {
        QuestionHeading = questionHeading;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public void setQuestionNO(String questionNO) {
        QuestionNO = questionNO;
    }

    public void setQuestionTypeID(int questionTypeID) {
        QuestionTypeID = questionTypeID;
    }
}

/*
 * Holds a grading reply: days completed and remaining, study and subject IDs, a status, a response
 * string and a list of tags. It is marked @Keep but is not Serializable, and it has only the
 * default constructor, so its fields start at 0 or null.
 */
package Models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class GradingResponse {
    private int DaysCompleted;
    private int DaysRemaining;
    private String StudyID;
    private String SubjectID;
    private int status;
    private String responce = null;
    /**
     * The field shares its name with its element type. Java keeps type and variable names apart,
     * so List<Tags> still names the type, while Tags used as a value in the code below refers to
     * the field.
     */
    private List<Tags> Tags = null;

    public int getDaysCompleted() {
        return DaysCompleted;
    }

    public int getDaysRemaining() {
        return DaysRemaining;
    }

    public String getResponce() {
        return responce;
    }

    public int getStatus() {
        return status;
    }

    public String getStudyID() {
        return StudyID;
    }

    public String getSubjectID() {
        return SubjectID;
    }

    public List<Tags> getTags() {
        return Tags;
    }

    public void setDaysCompleted(int daysCompleted) {
        DaysCompleted = daysCompleted;
    }

    public void setDaysRemaining(int daysRemaining) {
        DaysRemaining = daysRemaining;
    }

    public void setResponce(String responce) {
        this.responce = responce;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStudyID(String studyID) {
        StudyID = studyID;
    }

    public void setSubjectID(String subjectID) {
        SubjectID = subjectID;
    }

    public void setTags(List<Tags> tags) {
        Tags = tags;
    }
}

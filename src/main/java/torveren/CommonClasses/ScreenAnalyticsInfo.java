/*
 * Mutable holder for one analytics entry: an int screen code, a float time spent and a comments
 * string, with plain getters and setters and no checks; unset fields stay 0, 0.0f or null.
 */
package torveren.CommonClasses;

public class ScreenAnalyticsInfo {
    private int ScreenCode;
    private float TimeSpent;
    private String comments;

    public String getComments() {
        return comments;
    }

    public int getScreenCode() {
        return ScreenCode;
    }

    public float getTimeSpent() {
        return TimeSpent;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setScreenCode(int screenCode) {
        ScreenCode = screenCode;
    }

    public void setTimeSpent(float timeSpent) {
        TimeSpent = timeSpent;
    }
}

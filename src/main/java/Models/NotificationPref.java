/*
 * Stores a user's notification switches, an email ID and nested routine preferences, with a clone
 * method for taking a copy. The four switches are independent booleans; nothing here makes
 * allowNotifications override the specific reminders.
 */
package Models;

import androidx.annotation.Keep;

@Keep
public class NotificationPref implements Cloneable{

    private boolean allowNotifications;
    private boolean orderReminderStatus;
    private boolean consultationReminderStatus;
    private boolean skincareReminderStatus;
    private String emailID;
    /**
     * clone does not copy this object; the copy and the original share it.
     */
    private RoutinePref routinePreferences;

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public RoutinePref getRoutinePreferences() {
        return routinePreferences;
    }

    public void setRoutinePreferences(RoutinePref routinePreferences) {
        this.routinePreferences = routinePreferences;
    }

    public boolean isAllowNotifications() {
        return allowNotifications;
    }

    public void setAllowNotifications(boolean allowNotifications) {
        this.allowNotifications = allowNotifications;
    }

    public boolean isOrderReminderStatus() {
        return orderReminderStatus;
    }

    public void setOrderReminderStatus(boolean orderReminderStatus) {
        this.orderReminderStatus = orderReminderStatus;
    }

    public boolean isConsultationReminderStatus() {
        return consultationReminderStatus;
    }

    public void setConsultationReminderStatus(boolean consultationReminderStatus) {
        this.consultationReminderStatus = consultationReminderStatus;
    }

    public boolean isSkincareReminderStatus() {
        return skincareReminderStatus;
    }

    public void setSkincareReminderStatus(boolean skincareReminderStatus) {
        this.skincareReminderStatus = skincareReminderStatus;
    }

    @Override
    public NotificationPref clone() throws CloneNotSupportedException {
        return (NotificationPref) super.clone();
    }
}

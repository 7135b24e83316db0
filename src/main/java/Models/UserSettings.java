/*
 * Serializable holder for one user setting: whether notifications are enabled.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserSettings implements Serializable {

    /**
     * Boxed Boolean, so it can be null; unboxing null throws.
     */
    private  Boolean IsNotificationsEnabled ;

    public Boolean getIsNotificationsEnabled() {
        return IsNotificationsEnabled;
    }

    public void setIsNotificationsEnabled( Boolean isNotificationsEnabled) {
        this.IsNotificationsEnabled = isNotificationsEnabled;
    }
}

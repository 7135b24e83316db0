package Models;

import androidx.annotation.Keep;

/**
 * One routine reminder: whether it is on and its time as "HH:MM" (null until set).
 */
@Keep
public class RoutineTime {
    private boolean status;
    private String time;

    public RoutineTime() {
    }

    public String getTime() {
        return time;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

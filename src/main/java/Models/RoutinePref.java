/*
 * Pairs a morning and an evening RoutineTime in one mutable holder. Both stay null until their
 * setters run, and this class checks neither.
 */
package Models;

import androidx.annotation.Keep;

@Keep
public class RoutinePref {
    private RoutineTime evening;
    private RoutineTime morning;

    public RoutinePref() {
    }

    public RoutineTime getEvening() {
        return evening;
    }

    public RoutineTime getMorning() {
        return morning;
    }

    public void setEvening(RoutineTime evening) {
        this.evening = evening;
    }

    public void setMorning(RoutineTime morning) {
        this.morning = morning;
    }
}

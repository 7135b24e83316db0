package Models;

import androidx.annotation.Keep;

/**
 * One state of a CountryData entry, as sent by the server and as listed in assets/state.json.
 */
@Keep
public class StateData {
    private String stateCode;
    private String stateName;

    public String getStateCode() {
        return stateCode;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }
}

/*
 * Plain holder for one country's codes, name, shipping method ID, zip code pattern and its states.
 * It has only the default constructor, so every field stays null until its setter runs. It is
 * neither Serializable nor marked @Keep.
 */
package Models;

import java.util.ArrayList;

public class CountryData {
    private String countryCode;
    private String countryMobileCode;
    private String countryName;
    private String countryShippingMethodID;
    private ArrayList<StateData> states;
    /**
     * Stored as text only; nothing here compiles or applies the pattern.
     */
    private String zipCodeRegex;

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryMobileCode() {
        return countryMobileCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryShippingMethodID() {
        return countryShippingMethodID;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes states changes this object.
     */
    public ArrayList<StateData> getStates() {
        return states;
    }

    public String getZipCodeRegex() {
        return zipCodeRegex;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryMobileCode(String countryMobileCode) {
        this.countryMobileCode = countryMobileCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryShippingMethodID(String countryShippingMethodID) {
        this.countryShippingMethodID = countryShippingMethodID;
    }

    public void setStates(ArrayList<StateData> states) {
        this.states = states;
    }

    public void setZipCodeRegex(String zipCodeRegex) {
        this.zipCodeRegex = zipCodeRegex;
    }
}

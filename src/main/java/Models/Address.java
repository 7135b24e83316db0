/*
 * A plain serializable holder for one address: ten string fields, each with a getter and a setter
 * that store the value as given, with no checks, so null and empty strings are kept as they are.
 * @Keep stops the class from being removed or renamed when the code is shrunk. Serializable lets a
 * whole Address be written out with Java serialization, for example into an Intent extra.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A postal address. state and country hold the codes of the server's country list
 * (CountryData / StateData), not the display names.
 */
@Keep
public class Address implements Serializable {
    private String firstName;
    private String lastName;
    private String addressLine1;
    private String addressLine2;
    private String city;
    /**
     * A code, not a name. CountryStateUtils.getStateNameFromCode turns it into a name, and it
     * needs the country code as well, because state codes are only looked up within one country's
     * states.
     */
    private String state;
    /**
     * A code, matched without regard to case by CountryStateUtils, so "us" and "US" find the same
     * country.
     */
    private String country;
    /**
     * CountryStateUtils.getCountryRegXFromCode gives the pattern for this field, looked up by the
     * country code.
     */
    private String zipCode;
    private String phoneNumber;
    private String email;

    public Address() {
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

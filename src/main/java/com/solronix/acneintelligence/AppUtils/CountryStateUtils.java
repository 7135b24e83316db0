/*
 * Every method here is a linear scan that compares without regard to case and returns the first
 * match, so if codes or names repeat, the earlier entry wins.
 */
package com.solronix.acneintelligence.AppUtils;

import java.util.ArrayList;

import Models.CountryData;
import Models.StateData;

/**
 * Lookups in the server's country list (StaticValues.countryDataList). Addresses store codes and
 * the forms show names. A lookup that finds nothing (or gets a null or empty code or name) returns
 * "" for text and null for objects.
 */
public class CountryStateUtils {

    /**
     * The other lookups start here. A null or empty code, or a null list, returns null without
     * scanning. For example, "us" finds the entry whose code is "US".
     */
    public static CountryData getCountryObjectFromCode(String countryCode, ArrayList<CountryData> countryDataList) {
        if (countryCode == null || countryCode.length() == 0 || countryDataList == null) {
            return null;
        }
        for (CountryData countryData : countryDataList) {
            if (countryCode.equalsIgnoreCase(countryData.getCountryCode())) {
                return countryData;
            }
        }
        return null;
    }

    /**
     * Gives "" for an unknown code, but if the country is found and its name is null, null comes
     * back.
     */
    public static String getCountryNameFromCode(String countryCode, ArrayList<CountryData> countryDataList) {
        CountryData countryData = getCountryObjectFromCode(countryCode, countryDataList);
        return countryData == null ? "" : countryData.getCountryName();
    }

    /**
     * The reverse of getCountryNameFromCode. It gives "" when nothing matches.
     */
    public static String getCountryCodeFromCountryName(String countryName, ArrayList<CountryData> countryDataList) {
        if (countryName == null || countryName.length() == 0 || countryDataList == null) {
            return "";
        }
        for (CountryData countryData : countryDataList) {
            if (countryName.equalsIgnoreCase(countryData.getCountryName())) {
                return countryData.getCountryCode();
            }
        }
        return "";
    }

    /**
     * Returns null rather than "" for an unknown country, so callers must check for null before
     * compiling the pattern.
     */
    public static String getCountryRegXFromCode(String countryCode, ArrayList<CountryData> countryDataList) {
        CountryData countryData = getCountryObjectFromCode(countryCode, countryDataList);
        return countryData == null ? null : countryData.getZipCodeRegex();
    }

    /**
     * The country is looked up first, and state codes are only compared within that country's
     * states. The same state code under two different countries is therefore never confused.
     */
    public static String getStateNameFromCode(String stateCode, String countryCode, ArrayList<CountryData> countryDataList) {
        CountryData countryData = getCountryObjectFromCode(countryCode, countryDataList);
        if (stateCode == null || stateCode.length() == 0 || countryData == null || countryData.getStates() == null) {
            return "";
        }
        for (StateData stateData : countryData.getStates()) {
            if (stateCode.equalsIgnoreCase(stateData.getStateCode())) {
                return stateData.getStateName();
            }
        }
        return "";
    }

    /**
     * Uses the same steps as getStateNameFromCode, matching the name and returning the code.
     */
    public static String getStateCodeFromStateName(String stateName, String countryCode, ArrayList<CountryData> countryDataList) {
        CountryData countryData = getCountryObjectFromCode(countryCode, countryDataList);
        if (stateName == null || stateName.length() == 0 || countryData == null || countryData.getStates() == null) {
            return "";
        }
        for (StateData stateData : countryData.getStates()) {
            if (stateName.equalsIgnoreCase(stateData.getStateName())) {
                return stateData.getStateCode();
            }
        }
        return "";
    }
}

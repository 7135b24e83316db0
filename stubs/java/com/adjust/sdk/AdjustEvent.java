// Stand-in for the Adjust SDK's AdjustEvent, which can't be had here (adjust-android is not
// served): holds the event token, partner parameters and revenue so Adjust.trackEvent can log them.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdjustEvent {

    private final String eventToken;
    private final Map<String, String> partnerParameters = new LinkedHashMap<>();
    private Double revenue;
    private String currency;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return "AdjustEvent{token=" + eventToken + ", partnerParameters=" + partnerParameters
                + (revenue != null ? ", revenue=" + revenue + " " + currency : "") + "}";
    }
}

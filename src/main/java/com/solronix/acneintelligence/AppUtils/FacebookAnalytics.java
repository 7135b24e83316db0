package com.solronix.acneintelligence.AppUtils;

import android.util.Log;

import Models.ServiceResponse;
import torveren.CommonClasses.ServiceManager;

/**
 * Reports funnel events to the Chief Media tracking endpoint, which forwards them to Facebook.
 * Fire and forget: the reply is only logged.
 */
public class FacebookAnalytics {

    private static final String TAG = "FacebookAnalytics";

    /**
     * Placeholder for the tracking endpoint; the event name is appended.
     */
    public static final String CHIEF_MEDIA_URL = "https://chiefmedia.example/event?name=";

    public enum EventType {
        FIRST_OPEN, REGISTRATION, SCAN_FACE, ADD_PRODUCTS, INITIATE_CHECKOUT, INITIATE_PAYMENT, PURCHASE
    }

    public static void logChiefMediaEvents(final EventType eventType) {
        ServiceManager serviceManager = new ServiceManager(new ServiceManager.ServiceCallBacks() {
            @Override
            public void onServiceCallSuccess(ServiceResponse r, int actionCode) {
                Log.d(TAG, "logChiefMediaEvents: " + eventType + " status code " + r.statusCode);
            }
        });
        serviceManager.logCheifMediaAnalytics(CHIEF_MEDIA_URL + eventType.name(), ServiceManager.CHIEF_MEDIA_ANALYTICS);
    }
}

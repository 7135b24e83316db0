/*
 * Payload for one analytics send: the session ID and email ID that AnalyticsUtils reads from
 * shared preferences, plus the list of per-screen entries.
 */
package torveren.CommonClasses;

import java.util.List;

public class AnalyticsInfo {

    private String sessionID;
    private String emailID;

    /**
     * AnalyticsUtils always sets this to a one-element list.
     */
    private List<ScreenAnalyticsInfo> analyticsInfoList;


    public List<ScreenAnalyticsInfo> getAnalyticsInfoList() {
        return analyticsInfoList;
    }

    public void setAnalyticsInfoList(List<ScreenAnalyticsInfo> analyticsInfoList) {
        this.analyticsInfoList = analyticsInfoList;
    }

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }
}

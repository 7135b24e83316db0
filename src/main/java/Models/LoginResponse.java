/*
 * Holds one customer's profile and status data as returned after sign-in. That covers identity and
 * registration fields, settings and notification preferences, consultation history, question
 * lists, the current routine, cycle progress and subscription state. The one constructor supplies
 * every value, and plain getters and setters then read or replace them; no method computes or
 * checks anything. Lists and nested objects are stored and returned by reference, so a caller that
 * changes a returned list or object also changes this response.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class LoginResponse implements Serializable {
    /**
     * Takes twenty-two values in a fixed order and stores each one unchanged. Several neighbouring
     * parameters share the type String or List<SessionHistory>, so swapping two of them still
     * compiles and puts data in the wrong field. Some parameter names differ from their fields:
     * analysisResults goes to ConsultationHistory, emailID to Email, dateOfReg to
     * DateOfRegistration and youTubeIdAfterPayment to youtubeUrlID.
     */
    public LoginResponse(Long customerID, String dateOfReg, String emailID, String firstName, String lastName, String middleName, UserSettings settings,
                         List<AnalysisResult> analysisResults ,
                         List<Question> questions , CurrentRoutine currentRoutine , String nextConsultationDueDays ,
                         String youTubeIdAfterPayment , NotificationPref notificationPreferences , String cycle1StartDate, int cycleCompletionDaysLeft ,
                         double cycleCompletionPercentage, boolean isSubscribedUser, List<SessionHistory> last7ConsultationsInfo , List<SessionHistory> monthlyConsultationsInfo,
                         List<SessionHistory> totalConsultationsInfo,String subscriptionStatus , String reactivateDate) {
        CustomerID = customerID;
        DateOfRegistration = dateOfReg;
        Email = emailID;
        FirstName = firstName;
        LastName = lastName;
        MiddleName = middleName;
        // Field initializers run before this body, so the default UserSettings, lists and
        // CurrentRoutine created below are always replaced here. A null argument leaves the field
        // null rather than falling back to the default.
        Settings = settings;
        ConsultationHistory = analysisResults;
        Questions = questions;
        CurrentRoutine = currentRoutine;
        this.nextConsultationDueDays = nextConsultationDueDays;
        this.youtubeUrlID = youTubeIdAfterPayment;
        this.notificationPreferences = notificationPreferences;
        this.cycle1StartDate  = cycle1StartDate;
        this.cycleCompletionDaysLeft = cycleCompletionDaysLeft ;
        this.cycleCompletionPercentage = cycleCompletionPercentage;
        this.isSubscribedUser = isSubscribedUser;
        this.last7ConsultationsInfo = last7ConsultationsInfo ;
        this.monthlyConsultationsInfo = monthlyConsultationsInfo;
        this.totalConsultationsInfo = totalConsultationsInfo;
        this.subscriptionStatus = subscriptionStatus ;
        this.reactivateDate = reactivateDate ;
    }

    /**
     * Some accessor names differ from their fields: getEmail reads Email, getConsultationHistory
     * reads ConsultationHistory and getYoutubeUrlID reads youtubeUrlID. Anything that looks fields
     * up by name sees these spellings, not the accessor names.
     */
    private Long CustomerID;
    private String DateOfRegistration;
    private String Email;
    private String FirstName;
    private String LastName;
    private String MiddleName;
    private UserSettings Settings = new UserSettings();
    private List<AnalysisResult> ConsultationHistory = new ArrayList<AnalysisResult>();
    private List<Question> Questions = new ArrayList<Question>();
    /**
     * The field shares its name with its type. Inside this class a bare CurrentRoutine in an
     * expression means this field, while after new or in a declaration it means the type.
     */
    private CurrentRoutine CurrentRoutine = new CurrentRoutine();
    /**
     * Kept as a String, not a number, so any day arithmetic must parse it first and cope with null
     * or non-numeric text.
     */
    private String nextConsultationDueDays ;
    private String youtubeUrlID ;
    private NotificationPref notificationPreferences ;
    /**
     * Exposed as the property subscribedUser through isSubscribedUser() and setSubscribedUser(),
     * not through getIsSubscribedUser.
     */
    private boolean isSubscribedUser ;
    private String cycle1StartDate;
    /**
     * Days left is a whole number and completion is a double. The class keeps no link between the
     * two, so changing one through its setter leaves the other as it was.
     */
    private int cycleCompletionDaysLeft ;
    private double cycleCompletionPercentage;
    /**
     * The three SessionHistory lists are separate references; none is derived from another, so
     * each must be set on its own.
     */
    private List<SessionHistory> last7ConsultationsInfo;
    private List<SessionHistory> monthlyConsultationsInfo;
    private List<SessionHistory> totalConsultationsInfo;

    /**
     * Status and reactivation date are plain Strings set apart from isSubscribedUser; nothing here
     * keeps them consistent with that flag.
     */
    private String subscriptionStatus ;
    private String reactivateDate ;



    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getMiddleName() {
        return MiddleName;
    }

    public void setMiddleName(String middleName) {
        MiddleName = middleName;
    }

    public Long getCustomerID() {
        return CustomerID;
    }

    public void setCustomerID(Long customerID) {
        CustomerID = customerID;
    }

    public String getDateOfRegistration() {
        return DateOfRegistration;
    }

    public void setDateOfRegistration(String dateOfRegistration) {
        DateOfRegistration = dateOfRegistration;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String emailID) {
        Email = emailID;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public UserSettings getSettings() {
        return Settings;
    }

    public void setSettings(UserSettings settings) {
        Settings = settings;
    }

    /**
     * Returns the stored list itself, so adding or removing items through it changes this
     * response.
     */
    public List<AnalysisResult> getConsultationHistory() {
        return ConsultationHistory;
    }

    public void setConsultationHistory(List<AnalysisResult> history) {
        ConsultationHistory = history;
    }

    public List<Question> getQuestions() {
        return Questions;
    }

    public void setQuestions(List<Question> questions) {
        Questions = questions;
    }

    public CurrentRoutine getCurrentRoutine() {
        return CurrentRoutine;
    }

    public void setCurrentRoutine(CurrentRoutine currentRoutine) {
        CurrentRoutine = currentRoutine;
    }

    public String getNextConsultationDueDays() {
        return nextConsultationDueDays;
    }

    public void setNextConsultationDueDays(String nextConsultationDueDays) {
        this.nextConsultationDueDays = nextConsultationDueDays;
    }

    public String getYoutubeUrlID() {
        return youtubeUrlID;
    }

    public void setYoutubeUrlID(String youtubeUrlID) {
        this.youtubeUrlID = youtubeUrlID;
    }

    public NotificationPref getNotificationPreferences() {
        return notificationPreferences;
    }

    public void setNotificationPreferences(NotificationPref notificationPreferences) {
        this.notificationPreferences = notificationPreferences;
    }

    public boolean isSubscribedUser() {
        return isSubscribedUser;
    }

    public void setSubscribedUser(boolean subscribedUser) {
        isSubscribedUser = subscribedUser;
    }

    public String getCycle1StartDate() {
        return cycle1StartDate;
    }

    public void setCycle1StartDate(String cycle1StartDate) {
        this.cycle1StartDate = cycle1StartDate;
    }

    public int getCycleCompletionDaysLeft() {
        return cycleCompletionDaysLeft;
    }

    public void setCycleCompletionDaysLeft(int cycleCompletionDaysLeft) {
        this.cycleCompletionDaysLeft = cycleCompletionDaysLeft;
    }

    public double getCycleCompletionPercentage() {
        return cycleCompletionPercentage;
    }

    public void setCycleCompletionPercentage(double cycleCompletionPercentage) {
        this.cycleCompletionPercentage = cycleCompletionPercentage;
    }

    public List<SessionHistory> getLast7ConsultationsInfo() {
        return last7ConsultationsInfo;
    }

    public void setLast7ConsultationsInfo(List<SessionHistory> last7WeeksConsultationsInfo) {
        this.last7ConsultationsInfo = last7WeeksConsultationsInfo;
    }

    public List<SessionHistory> getMonthlyConsultationsInfo() {
        return monthlyConsultationsInfo;
    }

    public void setMonthlyConsultationsInfo(List<SessionHistory> monthlyConsultationsInfo) {
        this.monthlyConsultationsInfo = monthlyConsultationsInfo;
    }

    public List<SessionHistory> getTotalConsultationsInfo() {
        return totalConsultationsInfo;
    }

    public void setTotalConsultationsInfo(List<SessionHistory> totalConsultationsInfo) {
        this.totalConsultationsInfo = totalConsultationsInfo;
    }

    public String getReactivateDate() {
        return reactivateDate;
    }

    public void setReactivateDate(String reactivateDate) {
        this.reactivateDate = reactivateDate;
    }
}

/*
 * Holds the adj_ event token constants and maps each token back to a readable event name.
 */
package torveren.CommonClasses;

public class AdjustEvents {

    public static  final String adj_Complete_registration = "ohzf3j";
    public static  final String adj_Go_to_cart = "m5kc4a";
    public static  final String adj_add_to_Card = "uvfv65";
    public static  final String adj_Review_order = "rrg2vj";
    public static  final String adj_Purchase = "3t4eq8";
    public static  final String adj_Initiated_checkout = "ui8hhj";
    public static  final String adj_AI_Install = "phrfae";
    public static  final String adj_Consultation = "nr28z8";


    /**
     * Matches the argument against each adj_ constant and returns the name written in that case,
     * such as "Purchase" for adj_Purchase; any other string gives "Not existed". A null argument
     * throws NullPointerException, because a switch on a String dereferences it.
     */
    public static String GetAdjustEventName(String string) {

        String EventName = "";
        switch (string) {
            case adj_Complete_registration:
                EventName = "Complete_registration";
                break;
            case adj_Go_to_cart:
                EventName = "Go_to_cart";
                break;
            case adj_add_to_Card:
                EventName = "add_to_Card";
                break;
            case adj_Review_order:
                EventName = "Review_order";
                break;
            case adj_Purchase:
                EventName = "Purchase";
                break;
            case adj_Initiated_checkout:
                EventName = "Initiated_checkout";
                break;
            case adj_AI_Install:
                EventName = "AI_Install";
                break;
            case adj_Consultation:
                EventName = "Consultation";
                break;

            // A newly added constant needs its own case above, otherwise its token falls through
            // to this fallback.
            default:
                EventName = "Not existed";
                break;
        }
        return EventName;
    }
}

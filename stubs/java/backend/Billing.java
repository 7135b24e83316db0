/*
 * Backend stand-in (part of the test/local replacement of the app's Service.svc backend, not the
 * real service): the billing decision the stand-in asks before an order that charges a card
 * (subscribeUser, ReorderProducts). Billing itself is not rebuilt; the server uses UnpaidBilling
 * unless a test puts in its own implementation with BackendServer.setBilling.
 */
package backend;

public interface Billing {

    /**
     * Asked once per order before it is stored. Returns true when the amount was paid; false makes
     * the server refuse the order with a Message.
     */
    boolean charge(String email, double amount);
}

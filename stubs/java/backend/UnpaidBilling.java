/*
 * Backend stand-in (part of the test/local replacement of the app's Service.svc backend, not the
 * real service): the default billing decision. Billing is not rebuilt, so every charge is refused
 * and the order is not placed.
 */
package backend;

public final class UnpaidBilling implements Billing {

    @Override
    public boolean charge(String email, double amount) {
        return false;
    }
}

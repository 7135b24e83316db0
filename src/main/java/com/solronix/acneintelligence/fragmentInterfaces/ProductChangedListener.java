/*
 * Reports a changed products price as a double, together with a shouldORDerPage flag.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

public interface ProductChangedListener {

    public void onProductsPriceChanged(double price, boolean shouldORDerPage);
}

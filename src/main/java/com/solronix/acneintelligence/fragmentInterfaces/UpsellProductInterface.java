/*
 * Per-product callbacks for upsell items: show details, check or uncheck, subscribe monthly, add
 * once, and remove.
 */
package com.solronix.acneintelligence.fragmentInterfaces;

import Models.Product;

public interface UpsellProductInterface {

    public void onProductDetails(Product product);

    public void onCheckProduct(boolean isChecked, Product product);

    public void subscribeMonthly(Product product);

    public void addOnce(Product product);

    public void removedProduct(Product product);
}

/*
 * Holds the money breakdown of a purchase: shipping price, subtotal, tax rate, tax amount,
 * discount, total and a free-shipping flag. Values are stored exactly as passed. The class
 * computes none of them and checks no relation between them, so total is not derived here from
 * subTotal, totalTax, shippingPrice or discountTotal.
 */
package Models;

import java.io.Serializable;

public class PriceInfo implements Serializable {
    /**
     * The first six of the seven parameters are all doubles, so argument order must match exactly
     * or values go into the wrong fields without any error.
     */
    public PriceInfo(double shippingPrice, double subTotal, double taxPercentage, double total, double totalTax, double discountTotal,
                     boolean freeShipping) {
        this.shippingPrice = shippingPrice;
        this.subTotal = subTotal;
        this.taxPercentage = taxPercentage;
        this.total = total;
        this.totalTax = totalTax;
        this.discountTotal = discountTotal;
        this.freeShipping = freeShipping;
    }

    private double shippingPrice;
    private double subTotal;
    private double taxPercentage;
    private double total;
    private double totalTax;
    private double discountTotal;
    /**
     * freeShipping is independent of shippingPrice; setting it to true does not zero the price.
     */
    private boolean freeShipping;

    public double getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }

    public boolean isFreeShipping() {
        return freeShipping;
    }

    public void setFreeShipping(boolean freeShipping) {
        this.freeShipping = freeShipping;
    }

    public double getShippingPrice() {
        return shippingPrice;
    }

    public void setShippingPrice(double shippingPrice) {
        this.shippingPrice = shippingPrice;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(double taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(double totalTax) {
        this.totalTax = totalTax;
    }
}

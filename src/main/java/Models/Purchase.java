/*
 * Collects what one order needs: billing and shipping addresses, card details, email, an image id,
 * product ids, a promo code, affiliate campaign and click ids, and whether the order recurs. It is
 * a plain Serializable bean with getters and setters, and nothing in it is validated or copied.
 * Java serialization of a non-null Address or CardDetails succeeds only if those types are
 * Serializable as well.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class Purchase implements Serializable {
    private Address billingAddress;
    /**
     * The field initializer makes this start true, but only through the no-arg constructor; the
     * full constructor overwrites it with its argument. It can be true while billingAddress is
     * still null.
     */
    private boolean billingSameAsShipping=true;
    private CardDetails creditCardDetails;
    private String email;
    /**
     * A plain int that stays 0 until it is set.
     */
    private int imageID;
    private List<String> productIdsList;
    private Address shippingAddress;
    private String promoCode;
    private String affiliateCampaignID;
    private String affiliateClickID;
    private boolean isRecurringOrder;


    /**
     * Leaves every reference field null, imageID 0 and isRecurringOrder false; only
     * billingSameAsShipping starts true.
     */
    public Purchase() {
    }

    public String getAffiliateCampaignID() {
        return affiliateCampaignID;
    }

    public String getAffiliateClickID() {
        return affiliateClickID;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public CardDetails getCreditCardDetails() {
        return creditCardDetails;
    }

    public String getEmail() {
        return email;
    }

    public int getImageID() {
        return imageID;
    }

    /**
     * Returns the stored list itself, so a caller that edits it edits this purchase.
     */
    public List<String> getProductIdsList() {
        return productIdsList;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public boolean isBillingSameAsShipping() {
        return billingSameAsShipping;
    }

    public boolean isRecurringOrder() {
        return isRecurringOrder;
    }

    public void setAffiliateCampaignID(String affiliateCampaignID) {
        this.affiliateCampaignID = affiliateCampaignID;
    }

    public void setAffiliateClickID(String affiliateClickID) {
        this.affiliateClickID = affiliateClickID;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setBillingSameAsShipping(boolean billingSameAsShipping) {
        this.billingSameAsShipping = billingSameAsShipping;
    }

    public void setCreditCardDetails(CardDetails creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    /**
     * Stores the given list by reference and accepts null, so later changes the caller makes to
     * the list show up here.
     */
    public void setProductIdsList(List<String> productIdsList) {
        this.productIdsList = productIdsList;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * The setter drops the "is" prefix, while the getter keeps it as isRecurringOrder.
     */
    public void setRecurringOrder(boolean recurringOrder) {
        isRecurringOrder = recurringOrder;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    /**
     * Assigns every field, including billingSameAsShipping, so the true default from the field
     * initializer is replaced by whatever is passed in.
     */
    public Purchase(Address billingAddress, boolean billingSameAsShipping, CardDetails creditCardDetails, String email, int imageID, List<String> productIdsList, Address shippingAddress, String promoCode, String affiliateCampaignID, String affiliateClickID, boolean isRecurringOrder) {
        this.billingAddress = billingAddress;
        this.billingSameAsShipping = billingSameAsShipping;
        this.creditCardDetails = creditCardDetails;
        this.email = email;
        this.imageID = imageID;
        this.productIdsList = productIdsList;
        this.shippingAddress = shippingAddress;
        this.promoCode = promoCode;
        this.affiliateCampaignID = affiliateCampaignID;
        this.affiliateClickID = affiliateClickID;
        this.isRecurringOrder = isRecurringOrder;
    }
}

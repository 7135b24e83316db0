/*
 * Describes one placed order: billing and shipping addresses, card details, price breakdown,
 * product ids and products, status, delivery and tracking data. It can be passed between Android
 * components as a Parcelable and written with Java serialization. Values enter through the
 * constructor or setters and leave through getters without any computation. Parceling goes through
 * writeToParcel and is undone by the Parcel constructor, reached through CREATOR, which must read
 * values back in exactly the order they were written.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable, Parcelable {
    private Address billingAddress;
    private boolean billingSameAsShipping;
    private CardDetails creditCardDetails;
    private String deliveryDate;
    private String email;
    private List<String> employeeNotes;
    private boolean isDelivered;
    private String orderConfirmationDateTime;
    /**
     * orderID is an int, so ids above 2147483647 cannot be stored.
     */
    private int orderID;
    private String orderStatus;
    /**
     * Money amounts here are doubles, so sums can carry binary rounding; for example 0.1 + 0.2
     * gives 0.30000000000000004. Round before displaying or comparing them.
     */
    private double orderTotal;
    private PriceInfo priceInfo;
    private List<String> productsIdsList;
    private List<Product> productsList;
    private double salesTax;
    private Address shippingAddress;
    private double reOrderPrice;
    private String trackingNumber;
    private String trackingURL;
    private String shippingMethodDisplayText;

    /**
     * Stores twenty values unchanged. Many parameters share a type, such as the date, email and
     * tracking Strings and the orderTotal, salesTax and reOrderPrice doubles, so a swapped
     * argument compiles and lands in the wrong field.
     */
    public Order(Address billingAddress, boolean billingSameAsShipping, CardDetails creditCardDetails, String deliveryDate, String email, List<String> employeeNotes, boolean isDelivered, String orderConfirmationDateTime, int orderID, String orderStatus, double orderTotal, PriceInfo priceInfo, List<String> productsIdsList, List<Product> productsList, double salesTax, Address shippingAddress, double reOrderPrice, String trackingNumber, String trackingURL, String shippingMethodDisplayText) {
        this.billingAddress = billingAddress;
        this.billingSameAsShipping = billingSameAsShipping;
        this.creditCardDetails = creditCardDetails;
        this.deliveryDate = deliveryDate;
        this.email = email;
        this.employeeNotes = employeeNotes;
        this.isDelivered = isDelivered;
        this.orderConfirmationDateTime = orderConfirmationDateTime;
        this.orderID = orderID;
        this.orderStatus = orderStatus;
        this.orderTotal = orderTotal;
        this.priceInfo = priceInfo;
        this.productsIdsList = productsIdsList;
        this.productsList = productsList;
        this.salesTax = salesTax;
        this.shippingAddress = shippingAddress;
        this.reOrderPrice = reOrderPrice;
        this.trackingNumber = trackingNumber;
        this.trackingURL = trackingURL;
        this.shippingMethodDisplayText = shippingMethodDisplayText;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public boolean isBillingSameAsShipping() {
        return billingSameAsShipping;
    }

    public void setBillingSameAsShipping(boolean billingSameAsShipping) {
        this.billingSameAsShipping = billingSameAsShipping;
    }

    public CardDetails getCreditCardDetails() {
        return creditCardDetails;
    }

    public void setCreditCardDetails(CardDetails creditCardDetails) {
        this.creditCardDetails = creditCardDetails;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public List<String> getEmployeeNotes() {
        return employeeNotes;
    }

    public void setEmployeeNotes(List<String> employeeNotes) {
        this.employeeNotes = employeeNotes;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setDelivered(boolean delivered) {
        isDelivered = delivered;
    }

    public String getOrderConfirmationDateTime() {
        return orderConfirmationDateTime;
    }

    public void setOrderConfirmationDateTime(String orderConfirmationDateTime) {
        this.orderConfirmationDateTime = orderConfirmationDateTime;
    }

    public int getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getOrderTotal() {
        return orderTotal;
    }

    public void setOrderTotal(double orderTotal) {
        this.orderTotal = orderTotal;
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }

    public void setPriceInfo(PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
    }

    public List<String> getProductsIdsList() {
        return productsIdsList;
    }

    public void setProductsIdsList(List<String> productsIdsList) {
        this.productsIdsList = productsIdsList;
    }

    public List<Product> getProductsList() {
        return productsList;
    }

    public void setProductsList(List<Product> productsList) {
        this.productsList = productsList;
    }

    public double getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(double salesTax) {
        this.salesTax = salesTax;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public double getReOrderPrice() {
        return reOrderPrice;
    }

    public void setReOrderPrice(double reOrderPrice) {
        this.reOrderPrice = reOrderPrice;
    }

    public String getTrackingNumber() {
        return trackingNumber;
    }

    public void setTrackingNumber(String trackingNumber) {
        this.trackingNumber = trackingNumber;
    }

    public String getTrackingURL() {
        return trackingURL;
    }

    public void setTrackingURL(String trackingURL) {
        this.trackingURL = trackingURL;
    }

    public String getShippingMethodDisplayText() {
        return shippingMethodDisplayText;
    }

    public void setShippingMethodDisplayText(String shippingMethodDisplayText) {
        this.shippingMethodDisplayText = shippingMethodDisplayText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go in as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.billingSameAsShipping ? (byte) 1 : (byte) 0);
        dest.writeString(this.deliveryDate);
        dest.writeString(this.email);
        // writeStringList pairs with createStringArrayList on the reading side; a null list is
        // written as a marker and comes back as null.
        dest.writeStringList(this.employeeNotes);
        dest.writeByte(this.isDelivered ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderConfirmationDateTime);
        dest.writeInt(this.orderID);
        dest.writeString(this.orderStatus);
        dest.writeDouble(this.orderTotal);
        dest.writeStringList(this.productsIdsList);
        // Each Product is written with its own writeToParcel, so Product must be Parcelable and
        // the reader must use Product.CREATOR.
        dest.writeTypedList(this.productsList);
        dest.writeDouble(this.salesTax);
        dest.writeDouble(this.reOrderPrice);
        dest.writeString(this.trackingNumber);
        dest.writeString(this.trackingURL);
        dest.writeString(this.shippingMethodDisplayText);
    }


    /**
     * Reads values in exactly the order writeToParcel wrote them. Parcel data carries no field
     * names, so one read out of place shifts every later value into the wrong field or misreads it
     * as the wrong type.
     */
    protected Order(Parcel in) {
        this.billingSameAsShipping = in.readByte() != 0;
        this.deliveryDate = in.readString();
        this.email = in.readString();
        this.employeeNotes = in.createStringArrayList();
        this.isDelivered = in.readByte() != 0;
        this.orderConfirmationDateTime = in.readString();
        this.orderID = in.readInt();
        this.orderStatus = in.readString();
        this.orderTotal = in.readDouble();
        this.productsIdsList = in.createStringArrayList();
        // Uses Product.CREATOR to rebuild each element written by writeTypedList; a null list
        // written there comes back as null.
        this.productsList = in.createTypedArrayList(Product.CREATOR);
        this.salesTax = in.readDouble();
        this.reOrderPrice = in.readDouble();
        this.trackingNumber = in.readString();
        this.trackingURL = in.readString();
        this.shippingMethodDisplayText = in.readString();
    }

    /**
     * The platform finds this public static CREATOR to rebuild Orders from a parcel; newArray
     * supplies typed arrays when Orders are parcelled as an array.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}

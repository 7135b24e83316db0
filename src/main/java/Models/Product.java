/*
 * Holds one product's catalog data (texts, image, prices, size, type, a max quantity and a nested
 * MonthlySubscription) plus two UI flags, removable and checked. It moves between Android
 * components as a Parcelable and can also go through Java serialization. Identity is narrow:
 * equals and hashCode look only at product_id and product_name, so collections treat two products
 * with those values as the same item whatever their price or flags. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and CREATOR connects the two for the
 * platform.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.Objects;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class Product implements Parcelable, Serializable {
    /**
     * Cost, prices and the max quantity are Strings, not numbers. This class neither parses nor
     * validates them, so null or non-numeric text passes through unchanged.
     */
    private String cost_of_goods_sold;
    private String product_brief_description;
    private String product_description;
    private String product_directions;
    private int displayOrder;
    private boolean isRemovable;
    private String product_id;
    private String product_image;
    private String product_ingredients;
    private String product_max_quantity;
    private String product_name;
    private String product_other_content;
    private String product_price;
    private String product_size;
    private String product_type;
    private String addon_heading;
    private String subscription_product_price;
    /**
     * Written with writeParcelable, so its type must be Parcelable. A null here is written as a
     * null marker and read back as null.
     */
    private MonthlySubscription monthlySubscription;
    /**
     * Selection flag. It travels as the last byte of the Parcel and plays no part in equals or
     * hashCode.
     */
    private boolean isChecked;

    /**
     * Leaves every String and the subscription null, displayOrder 0 and both flags false; setters
     * fill the object afterwards.
     */
    public Product() {
    }

    /**
     * Two products match when both product_id and product_name match, each compared null-safely by
     * Objects.equals. For example, id "7" and name "Cream" at price "10" equals id "7" and name
     * "Cream" at price "12". The getClass check means a subclass instance never equals a plain
     * Product.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Product product = (Product) o;
        if (!Objects.equals(product_id, product.product_id)) return false;
        return Objects.equals(product_name, product.product_name);
    }

    public String getAddon_heading() {
        return addon_heading;
    }

    public String getCost_of_goods_sold() {
        return cost_of_goods_sold;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public MonthlySubscription getMonthlySubscription() {
        return monthlySubscription;
    }

    public String getProduct_brief_description() {
        return product_brief_description;
    }

    public String getProduct_description() {
        return product_description;
    }

    public String getProduct_directions() {
        return product_directions;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_ingredients() {
        return product_ingredients;
    }

    public String getProduct_max_quantity() {
        return product_max_quantity;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_other_content() {
        return product_other_content;
    }

    public String getProduct_price() {
        return product_price;
    }

    public String getProduct_size() {
        return product_size;
    }

    public String getProduct_type() {
        return product_type;
    }

    public String getSubscription_product_price() {
        return subscription_product_price;
    }

    /**
     * Hashes the same two fields that equals compares, which keeps the equals/hashCode contract.
     * If product_id or product_name changes while the object is in a HashSet or is a HashMap key,
     * it stays filed under the old hash and lookups miss it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(product_id, product_name);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isRemovable() {
        return isRemovable;
    }

    public void setAddon_heading(String addon_heading) {
        this.addon_heading = addon_heading;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCost_of_goods_sold(String cost_of_goods_sold) {
        this.cost_of_goods_sold = cost_of_goods_sold;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setMonthlySubscription(MonthlySubscription monthlySubscription) {
        this.monthlySubscription = monthlySubscription;
    }

    public void setProduct_brief_description(String product_brief_description) {
        this.product_brief_description = product_brief_description;
    }

    public void setProduct_description(String product_description) {
        this.product_description = product_description;
    }

    public void setProduct_directions(String product_directions) {
        this.product_directions = product_directions;
    }

    /**
     * Changing the id changes this object's identity for equals and hashCode.
     */
    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setProduct_ingredients(String product_ingredients) {
        this.product_ingredients = product_ingredients;
    }

    public void setProduct_max_quantity(String product_max_quantity) {
        this.product_max_quantity = product_max_quantity;
    }

    /**
     * Changing the name also changes identity for equals and hashCode.
     */
    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_other_content(String product_other_content) {
        this.product_other_content = product_other_content;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public void setProduct_size(String product_size) {
        this.product_size = product_size;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public void setRemovable(boolean removable) {
        isRemovable = removable;
    }

    public void setSubscription_product_price(String subscription_product_price) {
        this.subscription_product_price = subscription_product_price;
    }

    /**
     * Reads fields in the exact sequence writeToParcel writes them. A Parcel stores no field
     * names, so adding, removing or reordering a field on only one side shifts every later value
     * into the wrong field.
     */
    protected Product(Parcel in) {
        cost_of_goods_sold = in.readString();
        product_brief_description = in.readString();
        product_description = in.readString();
        product_directions = in.readString();
        displayOrder = in.readInt();
        // A boolean arrives as one byte: the 1 written for true reads back as true, and 0 reads
        // back as false.
        isRemovable = in.readByte() != 0;
        product_id = in.readString();
        product_image = in.readString();
        product_ingredients = in.readString();
        product_max_quantity = in.readString();
        product_name = in.readString();
        product_other_content = in.readString();
        product_price = in.readString();
        product_size = in.readString();
        product_type = in.readString();
        addon_heading = in.readString();
        subscription_product_price = in.readString();
        // Uses MonthlySubscription's class loader so that type's CREATOR can be found while
        // reading.
        monthlySubscription = in.readParcelable(MonthlySubscription.class.getClassLoader());
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cost_of_goods_sold);
        dest.writeString(product_brief_description);
        dest.writeString(product_description);
        dest.writeString(product_directions);
        dest.writeInt(displayOrder);
        // Flags go out as a byte, 1 for true and 0 for false, to match the != 0 test on read.
        dest.writeByte((byte) (isRemovable ? 1 : 0));
        dest.writeString(product_id);
        dest.writeString(product_image);
        dest.writeString(product_ingredients);
        dest.writeString(product_max_quantity);
        dest.writeString(product_name);
        dest.writeString(product_other_content);
        dest.writeString(product_price);
        dest.writeString(product_size);
        dest.writeString(product_type);
        dest.writeString(addon_heading);
        dest.writeString(subscription_product_price);
        // Passes flags down so the nested object is written in the same write mode as this one.
        dest.writeParcelable(monthlySubscription, flags);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    /**
     * Parcelable requires this field under the exact name CREATOR. createFromParcel delegates to
     * the protected constructor, and newArray returns a typed array whose slots are all null. The
     * unused warning is suppressed because no code here references the field.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Assigns all nineteen fields directly, with no copying or checks. The argument order matches
     * both the field declarations and the Parcel order, and many neighbouring arguments are
     * Strings, so swapped arguments still compile.
     */
    public Product(String cost_of_goods_sold, String product_brief_description, String product_description, String product_directions, int displayOrder, boolean isRemovable, String product_id, String product_image, String product_ingredients, String product_max_quantity, String product_name, String product_other_content, String product_price, String product_size, String product_type, String addon_heading, String subscription_product_price, MonthlySubscription monthlySubscription, boolean isChecked) {
        this.cost_of_goods_sold = cost_of_goods_sold;
        this.product_brief_description = product_brief_description;
        this.product_description = product_description;
        this.product_directions = product_directions;
        this.displayOrder = displayOrder;
        this.isRemovable = isRemovable;
        this.product_id = product_id;
        this.product_image = product_image;
        this.product_ingredients = product_ingredients;
        this.product_max_quantity = product_max_quantity;
        this.product_name = product_name;
        this.product_other_content = product_other_content;
        this.product_price = product_price;
        this.product_size = product_size;
        this.product_type = product_type;
        this.addon_heading = addon_heading;
        this.subscription_product_price = subscription_product_price;
        this.monthlySubscription = monthlySubscription;
        this.isChecked = isChecked;
    }

}

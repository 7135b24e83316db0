/*
 * Carries a subscription product's id and its price as text, so it can move between Android
 * components as a Parcelable or go through Java serialization. writeToParcel and the Parcel
 * constructor handle the two strings in the same order, and CREATOR lets the platform rebuild
 * instances from a parcel.
 */
package Models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MonthlySubscription implements Parcelable, Serializable {
    private String product_id;
    /**
     * The price is a String, so any arithmetic on it needs parsing first.
     */
    private String subscription_product_price;

    public MonthlySubscription(String product_id, String subscription_product_price) {
        this.product_id = product_id;
        this.subscription_product_price = subscription_product_price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getSubscription_product_price() {
        return subscription_product_price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setSubscription_product_price(String subscription_product_price) {
        this.subscription_product_price = subscription_product_price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.product_id);
        dest.writeString(this.subscription_product_price);
    }


    protected MonthlySubscription(Parcel in) {
        this.product_id = in.readString();
        this.subscription_product_price = in.readString();
    }

    public static final Parcelable.Creator<MonthlySubscription> CREATOR = new Parcelable.Creator<MonthlySubscription>() {
        @Override
        public MonthlySubscription createFromParcel(Parcel source) {
            return new MonthlySubscription(source);
        }

        @Override
        public MonthlySubscription[] newArray(int size) {
            return new MonthlySubscription[size];
        }
    };
}

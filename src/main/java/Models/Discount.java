/*
 * Wraps a single Base64 image string and is Serializable; nothing here decodes or checks the
 * string.
 */
package Models;

import java.io.Serializable;

public class Discount implements Serializable {
    private String discountImageBase64;

    public Discount(String discountImageBase64) {
        this.discountImageBase64 = discountImageBase64;
    }

    public String getDiscountImageBase64() {
        return discountImageBase64;
    }

    public void setDiscountImageBase64(String discountImageBase64) {
        this.discountImageBase64 = discountImageBase64;
    }
}

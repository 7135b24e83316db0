/*
 * A serializable holder for one payment card, made of five string fields with plain getters and
 * setters. Values are stored without any checks, and @Keep stops the class from being removed or
 * renamed when the code is shrunk.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * A payment card. expiryDate is "MMYY"; cardNumber comes back masked from the server.
 */
@Keep
public class CardDetails implements Serializable {
    private String cardNumber;
    private String nameOnCard;
    /**
     * "MMYY". MonthYearPickerDialog returns a month from 1 to 12 and a four-digit year, so March
     * 2027 is stored as "0327".
     */
    private String expiryDate;
    private String cvv;
    private String cardType;

    public CardDetails() {
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCvv() {
        return cvv;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}

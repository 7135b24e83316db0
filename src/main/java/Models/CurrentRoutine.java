/*
 * Holds a routine's morning and evening product lists and its end date, and is Serializable so it
 * can be passed whole. Fields are set either all at once by the three-argument constructor or one
 * by one after the no-arg constructor.
 */
package Models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class CurrentRoutine implements Serializable {
    private String endDate;
    private List<Product> eveningProducts;
    private List<Product> morningProducts;

    public CurrentRoutine() {
    }

    public String getEndDate() {
        return endDate;
    }

    public List<Product> getEveningProducts() {
        return eveningProducts;
    }

    public List<Product> getMorningProducts() {
        return morningProducts;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEveningProducts(List<Product> eveningProducts) {
        this.eveningProducts = eveningProducts;
    }

    public void setMorningProducts(List<Product> morningProducts) {
        this.morningProducts = morningProducts;
    }

    /**
     * Takes evening products before morning products; both are List<Product>, so swapping them
     * compiles and inverts the routine.
     */
    public CurrentRoutine(List<Product> eveningProducts, List<Product> morningProducts, String endDate) {
        this.eveningProducts = eveningProducts;
        this.morningProducts = morningProducts;
        this.endDate = endDate;
    }
}

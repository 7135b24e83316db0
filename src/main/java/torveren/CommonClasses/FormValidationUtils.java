package torveren.CommonClasses;

import android.util.Patterns;

/**
 * Field checks of the sign-in, address and payment forms. Callers pass trimmed text and handle the
 * empty case themselves with their own "please enter" message.
 */
public class FormValidationUtils {

    public static boolean validateEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 8 to 20 characters (please_enter_valid_password_reason).
     */
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 20;
    }

    /**
     * Names, address line 1, city and card holder: letters, digits, spaces and . , # - ' /
     */
    public static boolean validateName(String name) {
        return name != null && name.matches("[\\p{L}0-9 .,#'/-]+");
    }

    /**
     * An optional leading +, then digits with optional spaces, dashes or parentheses; 7 to 15
     * digits in all.
     */
    public static boolean validatePhone(String phone) {
        if (phone == null || !phone.matches("\\+?[0-9 ()-]+")) {
            return false;
        }
        int digits = phone.replaceAll("[^0-9]", "").length();
        return digits >= 7 && digits <= 15;
    }

    /**
     * zipRegex is the selected country's CountryData.zipCodeRegex; without one any non-empty code
     * passes.
     */
    public static boolean validateZipByCountryCode(String zipCode, String zipRegex) {
        if (zipCode == null || zipCode.length() == 0) {
            return false;
        }
        if (zipRegex == null || zipRegex.length() == 0) {
            return true;
        }
        return zipCode.matches(zipRegex);
    }

    public static boolean validateCreditCard(String cardNumber) {
        return cardNumber != null && CreditCardUtils.isValid(cardNumber);
    }

    /**
     * "MM/YY", not before the current month.
     */
    public static boolean validateCreditCardDate(String date) {
        return CreditCardUtils.isValidDate(date);
    }

    public static boolean validateCreditCardCVV(String cvv) {
        return cvv != null && cvv.matches("[0-9]{3,4}");
    }
}

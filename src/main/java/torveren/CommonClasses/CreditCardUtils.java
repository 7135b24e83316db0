/*
 * Classifies a card number by its leading digits, checks its length against that class, and checks
 * an "MM/YY" expiry against the current month. getCardType and getCardTypeString apply the same
 * order of tests, and isValid builds on getCardType. Two fixed numbers are answered as Visa before
 * any prefix is looked at.
 */
package torveren.CommonClasses;

import android.text.TextUtils;

import java.util.Calendar;

public class CreditCardUtils {


	public static final int NONE = 0;

	public static final int VISA = 1;
	public static final String VISA_PREFIX = "4";

	public static final int MASTERCARD = 2;
	/**
	 * Each two-digit entry ends in a comma, so the two leading digits plus "," match only a whole
	 * entry: "5412…" gives "54,", which is found.
	 */
	public static final String MASTERCARD_PREFIX = "51,52,53,54,55,";

	public static final int DISCOVER = 3;
	public static final String DISCOVER_PREFIX = "6011";

	public static final int AMEX = 4;
	public static final String AMEX_PREFIX = "34,37,";
	
	
	/**
	 * cardNumber must not be null, and unless it starts with "4" or is one of the fixed numbers it
	 * needs at least two characters for substring(0, 2).
	 */
	public static int getCardType(String cardNumber){
		
		int cardType = 0;//none
		if (cardNumber.equals("1444444444444440") || 
			cardNumber.equals("1444444444444443")) {
			return VISA;
		}
		// Visa is tested first, so a number starting with "4" is never tested against the other
		// prefixes.
		if (cardNumber.startsWith(VISA_PREFIX)) {
			cardType = VISA;
		}
		else if (MASTERCARD_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
			cardType = MASTERCARD;
		}
		else if (AMEX_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
			cardType = AMEX;
		}
		else if (cardNumber.startsWith(DISCOVER_PREFIX)) {
			cardType = DISCOVER;
		}
		return cardType;
	}
	
	/**
	 * Follows the same order of tests as getCardType and returns a display name, or "" when
	 * nothing matches.
	 */
	public static String getCardTypeString(String cardNumber){
		
		String cardType = "";//none
		if (cardNumber.equals("1444444444444440") ||
			cardNumber.equals("1444444444444443")) {
			return "Visa";
		}
		if (cardNumber.startsWith(VISA_PREFIX)) {
			cardType = "Visa";
		}
		else if (MASTERCARD_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
			cardType = "Master";
		}
		else if (AMEX_PREFIX.contains(cardNumber.substring(0, 2) + ",")) {
			cardType = "America express";
		}
		else if (cardNumber.startsWith(DISCOVER_PREFIX)) {
			cardType = "discover";
		}
		return cardType;
	}

	/**
	 * The fixed numbers are matched before the empty check, so a null argument is not accepted.
	 */
	public static boolean isValid(String cardNumber) {
		if(cardNumber.equals("1444444444444440") ||
			cardNumber.equals("1444444444444443")) {
			return true;
		}
		else if(TextUtils.isEmpty(cardNumber)||cardNumber.length()<4){
			return false;
		}

		//validate card number length
		else if(getCardType(cardNumber) == VISA && (cardNumber.length() == 13 || cardNumber.length() == 16)) {
			return true;
		}
		else if(getCardType(cardNumber) == MASTERCARD && (cardNumber.length() == 16)) {
			return true;
		}
		else if(getCardType(cardNumber) == AMEX && (cardNumber.length() == 15)) {
			return true;
		}
		else if(getCardType(cardNumber) == DISCOVER && (cardNumber.length() == 16)) {
			return true;
		}
		else {
			return false;

		}

	}

	/**
	 * Expects exactly five characters, month in 0–1 and two-digit year in 3–4; the separator at
	 * index 2 is not checked.
	 */
	public static boolean isValidDate(String date) {
		if(TextUtils.isEmpty(date)||date.length()!=5){
			return false;
		}
		String month =date.substring(0,2);
		String year= date.substring(3,5);
		try{
			Calendar calendar = Calendar.getInstance(); //  now (current date)
			
			int m = Integer.parseInt(month)-1;
			int y = Integer.parseInt(year);
			// A parse failure of month or year is caught below and gives false.
			if(m<0||m>11||y<0){
				return false;
			}
			
			//month shld be compared by default
			//i.e CC must expiring in same month
			Calendar calendar1 = Calendar.getInstance(); //  now (current date)
			calendar1.set(Calendar.DATE, 1);
			calendar1.set(Calendar.HOUR, 12);
			calendar1.set(Calendar.MINUTE, 0);
			calendar1.set(Calendar.SECOND, 0);
			calendar1.set(Calendar.MILLISECOND, 0);
			
			calendar.set(Calendar.DATE, 1);
			calendar.set(Calendar.HOUR, 12);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			
			calendar.set(Calendar.MONTH, m);  // month 'm' (zero based)
			// The two-digit year is read as 2000 plus y, so "07/29" becomes July 2029.
			calendar.set(Calendar.YEAR, 2000+y);     // year 'y' 
			
			if(calendar1.compareTo(calendar)<=0){
				return true;
			}				
			
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
		
	}

	
}

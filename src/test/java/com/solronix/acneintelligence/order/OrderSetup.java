package com.solronix.acneintelligence.order;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.solronix.acneintelligence.AppDriver;
import com.solronix.acneintelligence.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The steps the order tests share on the app's screens (the order summary, typing, the pickers). */
final class OrderSetup {

    private OrderSetup() {
    }

    /** From the splash with the stored login: "take a session?" No, then Results' "start subscription". */
    static void openOrderSummary(AppDriver driver) {
        driver.launch();
        driver.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        driver.click(R.id.start_subscription_btn);
    }

    /** Fills the shipping form with a Texas address, country and state picked from the stand-in's lists. */
    static void fillShipping(AppDriver driver) {
        type(driver, R.id.first_name, "Jane");
        type(driver, R.id.last_name, "Doe");
        type(driver, R.id.addr1, "1 Main Street");
        type(driver, R.id.city, "Austin");
        pick(driver, R.id.country_et, "United States");
        pick(driver, R.id.state, "Texas");
        type(driver, R.id.zipcode, "73301");
        type(driver, R.id.phone, "5125550100");
    }

    /** Card number, holder, expiry through the month/year picker (its default, a future month), CVV. */
    static void fillCard(AppDriver driver, String number) {
        type(driver, R.id.card_number, number);
        type(driver, R.id.card_holder_name, "Jane Doe");
        driver.click(R.id.exp_date);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
        type(driver, R.id.cvv, "123");
    }

    /** Taps the expiry field and sets month and year on the MonthYearPickerDialog, then OK. */
    static void pickExpiry(AppDriver driver, int month, int year) {
        driver.click(R.id.exp_date);
        List<NumberPicker> pickers = new ArrayList<>();
        findPickers(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pickers);
        pickers.get(0).setValue(month);
        pickers.get(1).setValue(year);
        driver.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static void findPickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findPickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Sets a field's text without moving the focus. */
    static void type(AppDriver driver, int id, String text) {
        ((EditText) driver.top().findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field and picks the item in the StatePickerDialog list it opens. */
    static void pick(AppDriver driver, int id, String item) {
        driver.click(id);
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no " + item + " in the picker");
    }
}

/*
 * setListener must be called before the dialog is shown. onCreateDialog builds two NumberPickers
 * from the stored month and year and puts them side by side in an AlertDialog.
 */
package com.solronix.acneintelligence.AppUtils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solronix.acneintelligence.R;

import java.util.Calendar;

/**
 * Month and year picker for a card expiry date. OK calls back onDateSet(null, year (4 digits),
 * month (1..12), 0); cancelling calls nothing. Years run from the current one on; the initial
 * month and year are clamped into range.
 */
public class MonthYearPickerDialog extends DialogFragment {
    /**
     * With the current year Y, the years offered run from Y to Y+20, which is 21 values in all.
     */
    private static final int YEARS_AHEAD = 20;

    private DatePickerDialog.OnDateSetListener listener;
    private int month;
    private int year;

    /**
     * Stores the values without checking them; onCreateDialog clamps them later.
     */
    public void setListener(DatePickerDialog.OnDateSetListener listener, int month, int year) {
        this.listener = listener;
        this.month = month;
        this.year = year;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // A month of 0 shows as 1, and 14 shows as 12.
        monthPicker.setValue(Math.max(1, Math.min(12, month)));

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(currentYear);
        yearPicker.setMaxValue(currentYear + YEARS_AHEAD);
        // A year before the current year Y shows as Y, and Y+25 shows as Y+20.
        yearPicker.setValue(Math.max(currentYear, Math.min(currentYear + YEARS_AHEAD, year)));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 1 for each picker makes the two split the row in equal halves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(monthPicker, params);
        layout.addView(yearPicker, params);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.please_select_card_date)
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The month passed here runs from 1 to 12, not the 0 to 11 that
                            // DatePicker uses. The view is null and the day is 0.
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}

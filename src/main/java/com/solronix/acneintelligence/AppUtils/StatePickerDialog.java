/*
 * One of the two setters fills items and the title. onCreateDialog lists items, and every way out
 * of the dialog goes through onPicked.
 */
package com.solronix.acneintelligence.AppUtils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solronix.acneintelligence.R;

import java.util.ArrayList;

import Models.CountryData;
import Models.StateData;

/**
 * A list picker for a state or a country. The choice comes back through the OnDateSetListener as
 * onDateSet(null, index into the given list, 0, 0); -1 means the picker was closed without a
 * choice.
 */
public class StatePickerDialog extends DialogFragment {
    private DatePickerDialog.OnDateSetListener listener;
    /**
     * Starts empty, so if neither setter has run, the dialog opens with no rows.
     */
    private String[] items = new String[0];
    private int titleRes = R.string.please_select_state;

    /**
     * A null list keeps whatever items were set before.
     */
    public void setListener(Context context, DatePickerDialog.OnDateSetListener listener, ArrayList<StateData> stateList) {
        this.listener = listener;
        this.titleRes = R.string.please_select_state;
        if (stateList != null) {
            items = new String[stateList.size()];
            for (int i = 0; i < stateList.size(); i++) {
                items[i] = stateList.get(i).getStateName();
            }
        }
    }

    /**
     * Fills items with country names in list order, so a row's position is also its index in
     * countryList.
     */
    public void setCountryListener(Context context, DatePickerDialog.OnDateSetListener listener, ArrayList<CountryData> countryList) {
        this.listener = listener;
        this.titleRes = R.string.please_select_country;
        if (countryList != null) {
            items = new String[countryList.size()];
            for (int i = 0; i < countryList.size(); i++) {
                items[i] = countryList.get(i).getCountryName();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(titleRes)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row's position in items, which matches the position in the
                        // list the setter was given.
                        onPicked(which);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Cancel button dismisses the dialog rather than cancelling it, so -1
                        // is sent from here.
                        onPicked(-1);
                    }
                })
                .create();
    }

    /**
     * Pressing back or touching outside the dialog cancels it, and the caller still gets -1.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onPicked(-1);
    }

    private void onPicked(int index) {
        if (listener != null) {
            // The index goes in the year argument; the month and day are always 0.
            listener.onDateSet(null, index, 0, 0);
        }
    }
}

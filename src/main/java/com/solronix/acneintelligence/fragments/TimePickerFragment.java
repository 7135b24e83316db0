package com.solronix.acneintelligence.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment wrapping a TimePickerDialog that opens at the given hour and minute.
 */
public class TimePickerFragment extends DialogFragment {
  TimePickerDialog.OnTimeSetListener timeSetListener;
  DialogInterface.OnCancelListener cancelListener;
  int hourOfDay;
  int minute;

  /**
   * Used by the fragment manager when it restores the picker after a rotation or a process
   * restore. The listeners can't be restored, so such a picker closes itself in onCreate.
   */
  public TimePickerFragment() {
  }

  public TimePickerFragment(TimePickerDialog.OnTimeSetListener onTimeSetListener , int hourOfDay, int minute,
                            DialogInterface.OnCancelListener cancelListener) {

    this.timeSetListener = onTimeSetListener;
    this.hourOfDay = hourOfDay;
    this.minute = minute;
    this.cancelListener = cancelListener;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (timeSetListener == null) {
      dismissAllowingStateLoss();
    }
  }

  @Override
  public void onCancel(@NonNull DialogInterface dialog) {
    // cancelListener must be non-null, since it is called on every cancel.
    cancelListener.onCancel(dialog);

  }

  @NonNull
  @Override
  public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
    // false selects the 12-hour view with AM/PM.
    return new TimePickerDialog(getActivity(), timeSetListener, hourOfDay, minute,
            false);

  }
}

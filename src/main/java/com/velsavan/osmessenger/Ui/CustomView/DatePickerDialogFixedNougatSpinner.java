package com.velsavan.osmessenger.Ui.CustomView;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;

import java.lang.reflect.Field;

/**
 * A DatePickerDialog that shows spinners with a spinner theme (THEME_HOLO_LIGHT) on Android 7.0
 * too, which ignores the theme's spinner mode and shows a calendar: there the dialog's picker is
 * replaced by one in spinner mode. Other versions keep the plain dialog.
 */
public class DatePickerDialogFixedNougatSpinner extends DatePickerDialog {

    public DatePickerDialogFixedNougatSpinner(Context context, int themeResId, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, themeResId, listener, year, month, dayOfMonth);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                DatePicker spinner = new DatePicker(getContext(), null, 0, android.R.style.Widget_DatePicker);
                spinner.init(year, month, dayOfMonth, this);
                Field picker = DatePickerDialog.class.getDeclaredField("mDatePicker");
                picker.setAccessible(true);
                picker.set(this, spinner);
                setView(spinner);
            } catch (Exception e) {
                // the calendar picker stays
            }
        }
    }
}

package com.velsavan.osmessenger.Ui.CustomView;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.widget.TimePicker;

import java.lang.reflect.Field;

/**
 * A TimePickerDialog that shows spinners with a spinner theme (THEME_HOLO_LIGHT) on Android 7.0
 * too, which ignores the theme's spinner mode and shows a clock: there the dialog's picker is
 * replaced by one in spinner mode. Other versions keep the plain dialog.
 */
public class TimePickerDialogFixedNougatSpinner extends TimePickerDialog {

    public TimePickerDialogFixedNougatSpinner(Context context, int themeResId, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            try {
                // the framework's plain TimePicker style (spinner mode) has no public constant
                int spinnerStyle = Resources.getSystem().getIdentifier("Widget.TimePicker", "style", "android");
                TimePicker spinner = new TimePicker(getContext(), null, 0, spinnerStyle);
                spinner.setIs24HourView(is24HourView);
                spinner.setHour(hourOfDay);
                spinner.setMinute(minute);
                spinner.setOnTimeChangedListener(this);
                Field picker = TimePickerDialog.class.getDeclaredField("mTimePicker");
                picker.setAccessible(true);
                picker.set(this, spinner);
                setView(spinner);
            } catch (Exception e) {
                // the clock picker stays
            }
        }
    }
}

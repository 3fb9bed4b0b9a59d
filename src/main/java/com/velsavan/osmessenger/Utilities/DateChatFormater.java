package com.velsavan.osmessenger.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats a "yyyy-MM-dd HH:mm:ss" time for the screens: getTanggal() the time of a chat bubble,
 * getTanggalChatlist() the time of a list row (the hour for today, else the date). A time that does
 * not parse is shown as it came.
 */
public class DateChatFormater {
    private String dateTime;
    private Date date;

    public DateChatFormater(String dateTime) {
        this.dateTime = dateTime;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
        } catch (ParseException | NullPointerException e) {
            date = null;
        }
    }

    public String getTanggal() {
        return date == null ? dateTime : new SimpleDateFormat("HH:mm").format(date);
    }

    public String getTanggalChatlist() {
        if (date == null) {
            return dateTime;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR) && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("HH:mm").format(date);
        }
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }
}

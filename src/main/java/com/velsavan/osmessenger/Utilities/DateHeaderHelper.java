package com.velsavan.osmessenger.Utilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Decides where the chats put a date row. The chats call isHeader for each message in order, with
 * its "yyyy-MM-dd HH:mm:ss" time; it is true when the message's day differs from the day of the
 * message passed before it (and for the first message passed), so one date row opens each day.
 */
public class DateHeaderHelper {
    private String lastDay;

    public boolean isHeader(String createdAt) {
        String day = StringUtils.substring(createdAt, 0, 10);
        boolean header = lastDay == null || !lastDay.equals(day);
        lastDay = day;
        return header;
    }
}

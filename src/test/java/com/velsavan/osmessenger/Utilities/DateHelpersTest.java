/*
 * Checks the app's date helpers under Robolectric. DateHeaderHelper is fed a sequence of
 * timestamps and must flag only the first message of each day. DateChatFormater must give the hour
 * for a bubble, the date for the chat list on other days, the hour for today, and leave an
 * unparseable string unchanged.
 */
package com.velsavan.osmessenger.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateHelpersTest {

    @Test
    public void aDateRowOpensEachDayOfTheChat() {
        // One helper is reused on purpose, because isHeader is expected to compare with the
        // timestamp of the previous call. The last call shows the year counts: 2025-03-02 differs
        // from 2024-03-02, so it is a new day.
        DateHeaderHelper helper = new DateHeaderHelper();
        assertTrue(helper.isHeader("2024-03-01 09:15:00"));
        assertFalse(helper.isHeader("2024-03-01 23:59:59"));
        assertTrue(helper.isHeader("2024-03-02 00:00:01"));
        assertFalse(helper.isHeader("2024-03-02 12:00:00"));
        assertTrue(helper.isHeader("2025-03-02 12:00:00"));
    }

    @Test
    public void bubblesShowTheHourAndListsTheHourOnlyForToday() {
        assertEquals("14:07", new DateChatFormater("2020-01-05 14:07:09").getTanggal());
        assertEquals("05 Jan 2020", new DateChatFormater("2020-01-05 14:07:09").getTanggalChatlist());
        // The expected value is cut from the current time in the same pattern, so characters 11 to
        // 15 are the HH:mm part.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        assertEquals(now.substring(11, 16), new DateChatFormater(now).getTanggalChatlist());
        // Text that doesn't parse as a date comes back as it was given.
        assertEquals("yesterday-ish", new DateChatFormater("yesterday-ish").getTanggalChatlist());
    }
}

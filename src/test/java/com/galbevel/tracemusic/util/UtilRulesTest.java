package com.galbevel.tracemusic.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void validatorsAcceptAndReject() {
        assertTrue(Validators.isValidEmail("ann@example.com"));
        assertFalse(Validators.isValidEmail("ann@example"));
        assertFalse(Validators.isValidEmail("ann example.com"));
        assertFalse(Validators.isValidEmail(null));

        assertTrue(Validators.isValidPassword("secret"));
        assertFalse(Validators.isValidPassword("short"));

        assertTrue(Validators.isValidPhone("+447700900123"));
        assertFalse(Validators.isValidPhone("07700-900"));
        assertFalse(Validators.isValidPhone(""));
    }

    @Test
    public void todayIsLocalMidnight() {
        Calendar now = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        today.setTime(DateFormatter.today());

        assertEquals(now.get(Calendar.DAY_OF_YEAR), today.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.SECOND)
                + today.get(Calendar.MILLISECOND));
        assertEquals("1970-01-02 00:00:00", DateFormatter.format(new Date(86400000L - now.getTimeZone().getOffset(86400000L))));
    }

    @Test
    public void responseParserGivesNullForBadInput() {
        assertNull(ResponseParser.parse(null));
        assertNull(ResponseParser.parse("<html>"));
        assertNull(ResponseParser.parse("[1,2]"));
        assertEquals(7, ResponseParser.parse("{\"a\":7}").optInt("a"));
    }
}

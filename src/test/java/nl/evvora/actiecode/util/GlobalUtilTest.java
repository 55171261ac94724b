/*
 * Plain JUnit checks of GlobalUtil's static helpers: parsing the service's two date formats,
 * reading JSON strings and yes/no flags with defaults, matching e-mail addresses and parsing a
 * full timestamp.
 */
package nl.evvora.actiecode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The date and JSON helpers that the lists read the service's values with, and the login checks.
 */
public class GlobalUtilTest {

    @Test
    public void formattedTimeReadsBothServiceFormats() {
        // A full timestamp and a bare date both become day-month-year with the time dropped; text
        // in neither format gives an empty string, not an exception.
        assertEquals("31-12-2099", GlobalUtil.getFormattedTime("2099-12-31 23:59:59"));
        assertEquals("05-03-2014", GlobalUtil.getFormattedTime("2014-03-05"));
        assertEquals("", GlobalUtil.getFormattedTime("31 december"));
    }

    @Test
    public void jsonFlagsAreTrueOnlyForYes() throws Exception {
        // Only the string y, in either case, reads as true: n and the JSON boolean true both read
        // as false, and the passed default applies only to a key that is missing.
        JSONObject json = new JSONObject("{\"a\":\"y\",\"b\":\"Y\",\"c\":\"n\",\"d\":true}");

        assertTrue(GlobalUtil.getBooleanFromJson(json, "a", false));
        assertTrue(GlobalUtil.getBooleanFromJson(json, "b", false));
        assertFalse(GlobalUtil.getBooleanFromJson(json, "c", false));
        assertFalse(GlobalUtil.getBooleanFromJson(json, "d", false));
        assertFalse(GlobalUtil.getBooleanFromJson(json, "missing", false));
        assertTrue(GlobalUtil.getBooleanFromJson(json, "missing", true));
    }

    @Test
    public void missingJsonStringGivesTheDefault() throws Exception {
        JSONObject json = new JSONObject("{\"title\":\"Kaas\"}");

        assertEquals("Kaas", GlobalUtil.getStringFromJson(json, "title", null));
        assertNull(GlobalUtil.getStringFromJson(json, "endDate", null));
    }

    @Test
    public void validateEmailMatchesTheWholeAddress() {
        assertTrue(GlobalUtil.validateEmail("jan.de-vries+actie@mail.example.org"));
        // Each bad address is also the assertion's message, so a failure names the input that was
        // wrongly accepted.
        for (String bad : new String[] {"", "jan@example", "jan example@example.org", "jan@example.org ",
                "jan@example.toolong", "jan@@example.org"}) {
            assertFalse(bad, GlobalUtil.validateEmail(bad));
        }
    }

    /**
     * A full timestamp formatted back with the same pattern must equal its input; the date-only
     * call on the last line is expected to raise the ParseException that ends the test.
     */
    @Test(expected = ParseException.class)
    public void convertExpiredReadsTheFullServiceFormatOnly() throws Exception {
        assertEquals("2030-12-31 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(GlobalUtil.convertExpired("2030-12-31 23:59:59")));
        GlobalUtil.convertExpired("2030-12-31");
    }
}

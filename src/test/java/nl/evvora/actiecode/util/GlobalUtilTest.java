package nl.evvora.actiecode.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * The login checks: the e-mail rule and the token's expiry date.
 */
public class GlobalUtilTest {

    @Test
    public void validateEmailMatchesTheWholeAddress() {
        assertTrue(GlobalUtil.validateEmail("jan.de-vries+actie@mail.example.org"));
        for (String bad : new String[] {"", "jan@example", "jan example@example.org", "jan@example.org ",
                "jan@example.toolong", "jan@@example.org"}) {
            assertFalse(bad, GlobalUtil.validateEmail(bad));
        }
    }

    @Test(expected = ParseException.class)
    public void convertExpiredReadsTheFullServiceFormatOnly() throws Exception {
        assertEquals("2030-12-31 23:59:59", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(GlobalUtil.convertExpired("2030-12-31 23:59:59")));
        GlobalUtil.convertExpired("2030-12-31");
    }
}

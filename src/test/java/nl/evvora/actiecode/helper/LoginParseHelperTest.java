/*
 * Feeds the login parser replies with empty profile fields, an empty settings array and no
 * favourite shops. Before that, a push setting and a favourite shop are stored, and the test
 * checks that each is cleared. The loop runs the same checks with a birthday of '0000-00-00' and
 * with null.
 */
package nl.evvora.actiecode.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nl.evvora.actiecode.AppTestCase;
import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.bo.ShopDetailsBO;
import nl.evvora.actiecode.sql.SQLDataManager;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The login reply's empty forms (the full one is stored in LoginActivityTest): no birthday, no
 * city, settings as [] and no favourites.
 */
public class LoginParseHelperTest extends AppTestCase {

    /**
     * Reads each key from the preferences, giving "?" when it is absent, with '|' after each
     * value. The settings tests use it to check what was stored.
     */
    public static String stored(String... keys) {
        StringBuilder values = new StringBuilder();
        for (String key : keys) {
            values.append(ContextHolder.getInstance().getStringPrefferenceProperty(key, "?")).append('|');
        }
        return values.toString();
    }

    @Test
    public void emptyFormsOfBirthdaySettingsAndFavouritesClearThem() throws Exception {
        ContextHolder.getInstance().setStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "1");
        SQLDataManager.getInstance().addToFavorites(new ShopDetailsBO(new JSONObject("{'id':'4','title':'Kaas','coupons':[]}")));
        assertTrue(ContextHolder.getInstance().isFavorite("4"));

        for (String birthday : new String[] {"'0000-00-00'", "null"}) {
            LoginParseHelper.parceLoginResponse(new JSONObject("{'hash':{'hash':'h1','expires':'2030-12-31 23:59:59'},"
                    + "'profile':{'firstname':'','email':'','city':null,'birthday':" + birthday + "},"
                    + "'favorite_shops':[],'settings':[]}"), null);

            // After each reply, city and birthday are empty and both push settings are "0".
            // PWD_KEY is still unset, and the reply carries no password.
            assertEquals("||0|0|?|", stored("CITY_KEY", "BIRTHDAY_KEY", "PUSH_NEW_FAVORITE_SHOPS_KEY",
                    "PUSH_NEW_WIN_SHOPS_KEY", "PWD_KEY"));
            assertTrue(SQLDataManager.getInstance().getFavorites().isEmpty());
            assertFalse(ContextHolder.getInstance().isFavorite("4"));
        }
    }
}

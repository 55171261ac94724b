/*
 * Copies a parsed login response into ContextHolder: the session hash and its expiry, profile
 * fields as string preferences, the favorite shop list, the two push flags, and optionally the
 * password. Every key is read with getJSONObject, getJSONArray or getString, which throw
 * JSONException when a key is missing. A partial response therefore stops midway, and the fields
 * stored before that point stay stored.
 */
package nl.evvora.actiecode.helper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParseHelper {
    public static void parceLoginResponse(JSONObject response, String pwd) throws JSONException, ParseException{
        ContextHolder contextHolder = ContextHolder.getInstance();
        JSONObject jsonObj;

        // PARSE HASH
        jsonObj = response.getJSONObject("hash");
        contextHolder.setHash(jsonObj.getString("hash"));
        // GlobalUtil.convertExpired may throw ParseException, which happens after the hash has
        // already been saved.
        contextHolder.setExpired(GlobalUtil.convertExpired(jsonObj.getString("expires")));

        // PARSE PROFILE
        jsonObj = response.getJSONObject("profile");
        contextHolder.setStringPrefferenceProperty("FIRSTNAME_KEY", jsonObj.getString("firstname"));
        contextHolder.setStringPrefferenceProperty("EMAIL_KEY", jsonObj.getString("email"));
        // A JSON null read with getString comes back as the text "null", so it is stored as an
        // empty string instead.
        contextHolder.setStringPrefferenceProperty("CITY_KEY",
            (jsonObj.getString("city").equals("null") ? "" : jsonObj.getString("city"))
        );
        // Both a null birthday and the placeholder date 0000-00-00 end up stored as an empty
        // string.
        contextHolder.setStringPrefferenceProperty("BIRTHDAY_KEY",
            (jsonObj.getString("birthday").equals("null") || jsonObj.getString("birthday").equals("0000-00-00") ? "" : jsonObj.getString("birthday"))
        ); //format YYYY-MM-DD

        // PARSE FAVORITS
        JSONArray jsonArray = response.getJSONArray("favorite_shops");
        // A non-empty array replaces the favorites with the shop strings in array order. An empty
        // array calls removeFromFavorites with null and then reloads ContextHolder's favorites.
        // Both branches stamp the favorites key with setLastUpdated.
        if (jsonArray != null && jsonArray.length() > 0) {
            contextHolder.setLastUpdated("FAVORITE_SHOPS_KEY");
            int count = jsonArray.length();
            List<String> favoritesTemp = new ArrayList<>();
            for (int i = 0 ; i < count ; i++) {
                favoritesTemp.add(jsonArray.getString(i));
            }
            ContextHolder.getInstance().setFavorites(favoritesTemp);
        }else{
            SQLDataManager.getInstance().removeFromFavorites(null);
            contextHolder.refreshFavorites();
            contextHolder.setLastUpdated("FAVORITE_SHOPS_KEY");
        }

        // PARSE SETTINGS
        if(response.get("settings") instanceof JSONArray){
            //settings sent as [] means no push settings: disable both pushes
            contextHolder.setStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY", "0");
            contextHolder.setStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY", "0");
        }else{
            // When settings is an object, each push flag is stored as the text of its value. A
            // numeric 1, for example, becomes "1".
            jsonObj = response.getJSONObject("settings");
            contextHolder.setStringPrefferenceProperty("PUSH_NEW_FAVORITE_SHOPS_KEY",
                jsonObj.getString("PushMessageNewFavoriteShopAction"));
            contextHolder.setStringPrefferenceProperty("PUSH_NEW_WIN_SHOPS_KEY",
                jsonObj.getString("PushMessageNewWinTypeAction"));
        }

        // A null password leaves any previously stored password untouched.
        if (pwd!=null) {
            contextHolder.setStringPrefferenceProperty("PWD_KEY", pwd);
        }

    }
}

package nl.evvora.actiecode;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.CouponDetailsBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopDetailsBO;
import nl.evvora.actiecode.sql.SQLDataManager;
import nl.evvora.actiecode.util.GlobalUtil;

/**
 * Process-wide holder of the application context, the session state of the running app and the
 * properties kept in the preferences. MainApplication gives it the context before any screen is
 * built.
 */
public class ContextHolder {

    public static final String PACKAGE_NAME = "nl.evvora.actiecode";

    private static final String PREFERENCES_NAME = "actiecode";

    private static ContextHolder instance;

    private Context context;
    private WeakReference<Activity> currentActivity;
    private CategoryBO activeCategory;
    private List<String> favorites;
    private boolean loginSuccessMessageShown = true;
    private boolean refreshAfterLoginNeed;
    private boolean showMydetails;
    private CouponDetailsBO openedCoupon;
    private View listHeader;

    private ContextHolder() {
    }

    public static synchronized ContextHolder getInstance() {
        if (instance == null) {
            instance = new ContextHolder();
        }
        return instance;
    }

    /**
     * Starts a new session on the given application context.
     */
    public static synchronized void init(Context context) {
        instance = new ContextHolder();
        instance.context = context;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so the default is returned again.
     */
    public void setStringPrefferenceProperty(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public String getStringPrefferenceProperty(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void setBooleanPrefferenceProperty(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanPrefferenceProperty(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    /**
     * Made once and kept, so the device is known under the same id on every start.
     */
    public String getDeviceID() {
        String deviceId = getStringPrefferenceProperty("DEVICE_ID_KEY", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            setStringPrefferenceProperty("DEVICE_ID_KEY", deviceId);
        }
        return deviceId;
    }

    public void setRealUsedID(String deviceId) {
        setStringPrefferenceProperty("REAL_USED_ID_KEY", deviceId);
    }

    /**
     * Never null: "" while the device has no token.
     */
    public String getHash() {
        return getStringPrefferenceProperty("HASH_KEY", "");
    }

    public void setHash(String hash) {
        setStringPrefferenceProperty("HASH_KEY", hash);
    }

    public void setExpired(Date expired) {
        setStringPrefferenceProperty("EXPIRED_KEY", GlobalUtil.getFullFormatedDate(expired));
    }

    public boolean isFirstRegistered() {
        return getBooleanPrefferenceProperty("FIRST_REGISTERED_KEY", false);
    }

    public void setFirstRegistered() {
        setBooleanPrefferenceProperty("FIRST_REGISTERED_KEY", true);
    }

    public boolean isFullRegistration() {
        return getBooleanPrefferenceProperty("FULL_REGISTRATION_KEY", false);
    }

    public void setFullRegistration() {
        setBooleanPrefferenceProperty("FULL_REGISTRATION_KEY", true);
    }

    /**
     * Stamps the cached data of the key as loaded now.
     */
    public void setLastUpdated(String key) {
        setStringPrefferenceProperty(key, GlobalUtil.getFullFormatedDate(new Date()));
    }

    public void setLastUpdated(String keyFormat, String id) {
        setLastUpdated(String.format(keyFormat, id));
    }

    /**
     * Without a category the key takes "0", the id SQLDataManager stores such coupons under.
     */
    public void setLastUpdated(String keyFormat, CategoryBO category) {
        setLastUpdated(keyFormat, category != null ? category.getId() : "0");
    }

    /**
     * Null when the key was never stamped, so the data must come from the network; otherwise the
     * time of the stamp as text for the lists' "last updated" line.
     */
    public String getLastUpdated(String key) {
        String stamp = getStringPrefferenceProperty(key, null);
        return stamp != null ? GlobalUtil.getLastUpdateFormattedDate(stamp) : null;
    }

    public String getLastUpdated(String keyFormat, String id) {
        return getLastUpdated(String.format(keyFormat, id));
    }

    public String getLastUpdated(String keyFormat, CategoryBO category) {
        return getLastUpdated(keyFormat, category != null ? category.getId() : "0");
    }

    /**
     * Null means all categories.
     */
    public CategoryBO getActiveCategory() {
        return activeCategory;
    }

    public void setActiveCategory(CategoryBO activeCategory) {
        this.activeCategory = activeCategory;
    }

    /**
     * Until the ids are set or refreshed, they are read from the stored favourites.
     */
    public synchronized boolean isFavorite(String shopId) {
        if (favorites == null) {
            refreshFavorites();
        }
        return favorites.contains(shopId);
    }

    public synchronized List<String> getFavorites() {
        if (favorites == null) {
            refreshFavorites();
        }
        return new ArrayList<String>(favorites);
    }

    public synchronized void setFavorites(List<String> shopIds) {
        favorites = new ArrayList<String>(shopIds);
    }

    /**
     * Rebuilds the ids from the FAVORITES table, which stays the truth.
     */
    public synchronized void refreshFavorites() {
        List<String> ids = new ArrayList<String>();
        for (IBOObject shop : SQLDataManager.getInstance().getFavorites()) {
            ids.add(((ShopDetailsBO) shop).getId());
        }
        favorites = ids;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public boolean isLoginSuccessMessageShown() {
        return loginSuccessMessageShown;
    }

    public void setLoginSuccessMessageShown(boolean loginSuccessMessageShown) {
        this.loginSuccessMessageShown = loginSuccessMessageShown;
    }

    public boolean isRefreshAfterLoginNeed() {
        return refreshAfterLoginNeed;
    }

    public void setRefreshAfterLoginNeed(boolean refreshAfterLoginNeed) {
        this.refreshAfterLoginNeed = refreshAfterLoginNeed;
    }

    public boolean isShowMydetails() {
        return showMydetails;
    }

    public void setShowMydetails(boolean showMydetails) {
        this.showMydetails = showMydetails;
    }

    public CouponDetailsBO getOpenedCoupon() {
        return openedCoupon;
    }

    public void setOpenedCoupon(CouponDetailsBO openedCoupon) {
        this.openedCoupon = openedCoupon;
    }

    public View getListHeader() {
        return listHeader;
    }

    public void setListHeader(View listHeader) {
        this.listHeader = listHeader;
    }
}

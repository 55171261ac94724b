package nl.evvora.actiecode.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import nl.evvora.actiecode.ContextHolder;
import nl.evvora.actiecode.bo.CategoryBO;
import nl.evvora.actiecode.bo.CityBO;
import nl.evvora.actiecode.bo.CityCouponBO;
import nl.evvora.actiecode.bo.CouponBO;
import nl.evvora.actiecode.bo.CouponDetailsBO;
import nl.evvora.actiecode.bo.IBOObject;
import nl.evvora.actiecode.bo.ShopBO;
import nl.evvora.actiecode.bo.ShopCouponBO;
import nl.evvora.actiecode.bo.ShopDetailsBO;
import nl.evvora.actiecode.bo.SlideBO;
import nl.evvora.actiecode.bo.WinPromotionBO;

/**
 * SQLite db data manager
 */

public class SQLDataManager {

    private static SQLDataManager instance = null;

    /**
     * Because this is static, getDatabase() returns null until the first getInstance(), and each
     * new instance replaces the handle.
     */
    private static SQLiteDatabase database;

    private SQLiteOpenHelper sqlHelper;

    private SQLDataManager(){

        sqlHelper = new SQLDataManagerHelper(ContextHolder.getInstance().getContext());
        // On Android, getReadableDatabase normally returns the same writable database as
        // getWritableDatabase. All inserts, updates and deletes in this class go through this
        // handle.
        database = sqlHelper.getReadableDatabase();

    }


    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SQLDataManager getInstance(){
        if(instance == null){
            instance = new SQLDataManager();
        }

        return instance;
    }

    public static SQLiteDatabase getDatabase(){
        return database;
    }

    /**
     * Only drops the reference; the database stays open. Call closeDB() first if it should be
     * closed. The next getInstance() then builds a new helper and handle.
     */
    public static void destroy(){

        instance = null;
    }

    /**
     * load cities list from SQLite
     *
     * @return List of IBOObject(CityBO)
     */
    public List<IBOObject> getCities(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "CITIES", new String[]{"id", "title", "uri", "activeActionCount"}, null, null, null, null, null, null);
        // A null or empty cursor gives an empty list. Otherwise the loop walks exactly getCount()
        // rows, starting from the first.
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                CityBO elem = new CityBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }
        mCursor.close();

        return retValue;
    }

    /**
     * save new CityBO item into database
     *
     * @param bo CityBO instance
     */
    public void saveCityBO(CityBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("activeActionCount", bo.getActiveActionCount());

        // SQLiteDatabase.insert reports a rejected row by returning -1 rather than throwing. This
        // method returns nothing either way.
        database.insert("CITIES", null, values);
    }

    /**
     * remove cities from database
     */
    public void removeCities(){
        // Deletes every row in CITIES.
        database.delete("CITIES", null, null);
    }

    /**
     * load coupon list for category
     *
     * @param category CategoryBO instance - parent category
     * @return List of IBOObject(CouponBO)
     */
    public List<IBOObject> getCoupons(CategoryBO category){

        List<IBOObject> retValue = new ArrayList<IBOObject>();

        // A null category is stored and looked up under "0". saveCouponBO, getCoupons and
        // removeCoupons(CategoryBO) must use the same default, or rows saved without a category
        // cannot be found again.
        String categoryId = "0";

        if(category != null){
            categoryId = category.getId();
        }

        // Ids are compared with LIKE, so ASCII case is ignored and a % or _ inside an id acts as a
        // wildcard. The same holds for every "like ?" clause in this class.
        String where = "category_id like ?";
        String[] whereArgs = new String[]{String.valueOf(categoryId)};

        Cursor mCursor = database.query(false, "COUPONS", new String[]{"category_id", "app_only", "changeDate", "coupon_type", "endDate", "id", "startDate", "title", "uri", "shop_id", "shop_logo", "shop_title", "shop_uri", "use_offline", "use_online", "isFreeDelivered", "isExclusive"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                CouponBO elem = new CouponBO(mCursor);

                retValue.add(elem);

                mCursor.moveToNext();
            }
        }
        mCursor.close();

        return retValue;
    }

    /**
     * save new CouponBO item into database
     *
     * @param bo CouponBO instance
     * @param category CategoryBO instance - parent category
     */
    public void saveCouponBO(CouponBO bo, CategoryBO category){

        String categoryId = "0";

        if(category != null){
            categoryId = category.getId();
        }

        ContentValues values = new ContentValues();

        values.put("category_id", categoryId);
        // Booleans are stored as 1 for true and 0 for false.
        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());

        // Without a shop, the four shop columns are left out, and the inserted row gets their
        // column defaults.
        if(bo.getShop() != null){
            values.put("shop_id", bo.getShop().getId());
            values.put("shop_logo", bo.getShop().getLogo());
            values.put("shop_title", bo.getShop().getTitle());
            values.put("shop_uri", bo.getShop().getUri());
        }

        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        database.insert("COUPONS", null, values);
    }

    /**
     * remove coupons from database
     *
     * @param category CategoryBO instance - parent category
     */
    public void removeCoupons(CategoryBO category){

        String categoryId = "0";

        if(category != null){
            categoryId = category.getId();
        }

        String where = "category_id like ?";
        database.delete("COUPONS", where, new String[]{String.valueOf(categoryId)});
    }

    /**
     * load coupon list for city
     *
     * @param cityId String - parent city id
     * @return List of IBOObject(CityCouponBO)
     */
    public List<IBOObject> getCityCoupons(String cityId){

        List<IBOObject> retValue = new ArrayList<IBOObject>();

        String where = "city_id like ?";
        // String.valueOf on a null id yields the text "null", so a null cityId matches only rows
        // whose city_id is that text, never all rows.
        String[] whereArgs = new String[]{String.valueOf(cityId)};

        Cursor mCursor = database.query(false, "CITY_COUPONS", new String[]{"city_id", "category_id", "app_only", "changeDate", "coupon_type", "endDate", "id", "startDate", "title", "uri", "shop_id", "shop_logo", "shop_title", "shop_uri", "use_offline", "use_online", "isFreeDelivered", "isExclusive"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                CityCouponBO elem = new CityCouponBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }
        mCursor.close();

        return retValue;
    }

    /**
     * save new CityCouponBO item into database or update if already exists
     *
     * @param bo CityCouponBO instance
     */
    public void saveOrUpdateCityCouponBO(CityCouponBO bo){
        // The pair (id, city_id) decides between update and insert. The check and the write are
        // separate statements.
        if(isCityCouponDetailsExists(bo.getId(), bo.getCityId())){
            updateCityCouponBO(bo);
        }
        else{
            saveCityCouponBO(bo);
        }
    }

    /**
     * check if coupon exists in table for selected city
     *
     * @param couponId String coupon id
     * @param cityId String city id
     * @return boolean 'true' if exists or 'false' if not
     */
    public boolean isCityCouponDetailsExists(String couponId, String cityId){
        boolean retValue = false;

        String where = "id like ? AND city_id like ?";
        String[] whereArgs = new String[]{String.valueOf(couponId), String.valueOf(cityId)};

        Cursor mCursor = database.query(false, "CITY_COUPONS", new String[]{"id"}, where, whereArgs, null, null, null, null);
        // True when at least one row matches, including several rows matched by the LIKE pattern.
        if(mCursor != null && mCursor.getCount() > 0){
            retValue = true;
        }
        mCursor.close();

        return retValue;
    }

    /**
     * update CityCouponBO instance into database
     *
     * @param bo CityCouponBO instance
     */
    public void updateCityCouponBO(CityCouponBO bo){
        ContentValues values = new ContentValues();

        values.put("city_id", bo.getCityId());
        values.put("category_id", bo.getCategoryId());
        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());

        // Columns left out of an update keep their stored values. A coupon saved with a shop and
        // later updated without one still has the old shop columns.
        if(bo.getShop() != null){
            values.put("shop_id", bo.getShop().getId());
            values.put("shop_logo", bo.getShop().getLogo());
            values.put("shop_title", bo.getShop().getTitle());
            values.put("shop_uri", bo.getShop().getUri());
        }

        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        String where = "id like ? AND city_id like ?";
        // The row is selected by both id and city_id, so the same coupon can be stored once for
        // each city.
        database.update("CITY_COUPONS", values, where, new String[]{String.valueOf(bo.getId()), String.valueOf(bo.getCityId())});
    }

    /**
     * save new CityCouponBO item into database
     *
     * @param bo CityCouponBO instance
     */
    public void saveCityCouponBO(CityCouponBO bo){
        ContentValues values = new ContentValues();

        values.put("city_id", bo.getCityId());
        values.put("category_id", bo.getCategoryId());
        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());

        if(bo.getShop() != null){
            values.put("shop_id", bo.getShop().getId());
            values.put("shop_logo", bo.getShop().getLogo());
            values.put("shop_title", bo.getShop().getTitle());
            values.put("shop_uri", bo.getShop().getUri());
        }

        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        database.insert("CITY_COUPONS", null, values);
    }

    /**
     * remove city coupons from database
     *
     * @param cityId String city id
     */
    public void removeCityCoupons(String cityId){
        String where = "city_id like ?";
        database.delete("CITY_COUPONS", where, new String[]{String.valueOf(cityId)});
    }

    /**
     * load categories list from SQLite
     *
     * @return List of IBOObject(CategoryBO)
     */
    public List<IBOObject> getCategories(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "CATEGORIES", new String[]{"id", "title", "uri"}, null, null, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                CategoryBO elem = new CategoryBO(mCursor);

                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * save new CategoryBO item into database
     *
     * @param bo CategoryBO instance
     */
    public void saveCategoryBO(CategoryBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());

        database.insert("CATEGORIES", null, values);
    }

    /**
     * remove categories from database
     */
    public void removeCategories(){
        database.delete("CATEGORIES", null, null);
    }

    /**
     * load slides list from SQLite
     *
     * @return List of IBOObject(SlideBO)
     */
    public List<IBOObject> getSlides(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "SLIDES", new String[]{"link_target", "link_type", "visual"}, null, null, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                SlideBO elem = new SlideBO(mCursor);
                // Track ids come from the row position: "slide0", "slide1", and so on. The query
                // has no ORDER BY, so they follow the order SQLite returns.
                elem.setTrackId("slide" + i);

                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * load shops list from SQLite
     *
     * @return List of IBOObject(ShopBO)
     */
    public List<IBOObject> getShops(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        // Shops are sorted by title; getTopShops uses the same order.
        Cursor mCursor = database.query(false, "SHOPS", new String[]{"id", "title", "uri", "logo", "activeActionCount"}, null, null, null, null, "title", null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                ShopBO elem = new ShopBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * get shop details with its coupons
     *
     * @param shopId String - parent shop id
     * @return ShopDetailsBO instance or null
     */
    public ShopDetailsBO getShopDetails(String shopId){
        ShopDetailsBO retValue = null;

        String where = "id like ?";
        String[] whereArgs = new String[]{String.valueOf(shopId)};

        Cursor mCursor = database.query(false, "SHOPS", new String[]{"id", "title", "uri", "logo", "activeActionCount"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            // If the LIKE pattern matches several shops, only the first row is used.
            retValue = new ShopDetailsBO(mCursor);

            List<IBOObject> coupons = getShopCoupons(shopId);
            // Coupons are set only when at least one exists. With none, the ShopDetailsBO keeps
            // whatever its cursor constructor gave it.
            if(coupons != null && coupons.size() > 0){
                retValue.setCoupons(coupons);
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * check if shop exists in table
     *
     * @param shopId String shop id
     * @return boolean 'true' if exists or 'false' if not
     */
    public boolean isShopDetailsExists(String shopId){

        boolean retValue = false;

        String where = "id like ?";
        String[] whereArgs = new String[]{String.valueOf(shopId)};

        Cursor mCursor = database.query(false, "SHOPS", new String[]{"id"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            retValue = true;
        }
        mCursor.close();

        return retValue;
    }

    /**
     * save new ShopBO item into database
     *
     * @param bo ShopBO instance
     */
    public void saveShopBO(ShopBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("logo", bo.getLogo());
        values.put("activeActionCount", bo.getActiveActionCount());

        database.insert("SHOPS", null, values);
    }

    /**
     * save new ShopDetailsBO item into database
     *
     * @param bo ShopDetailsBO instance
     */
    public void saveShopDetailsBO(ShopDetailsBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("logo", bo.getLogo());

        int couponsSize = 0;

        // The shop's old SHOP_COUPONS rows are deleted before the new list is written, so saving
        // the same shop twice replaces its coupons instead of doubling them. This call resolves to
        // removeCoupons(String), which works on SHOP_COUPONS, not on the category-based COUPONS
        // table.
        removeCoupons(bo.getId());

        if(bo.getCoupons() != null){
            couponsSize = bo.getCoupons().size();

            for(int index = 0; index < couponsSize; index++) {
                // Every element of the coupon list must be a ShopCouponBO. Any other IBOObject
                // makes this cast throw after the earlier coupons in the list have already been
                // inserted.
                ShopCouponBO coupon = (ShopCouponBO) bo.getCoupons().get(index);

                saveShopCouponBO(coupon);
            }
        }

        // activeActionCount is the number of coupons just written, not a value carried by bo.
        // Three coupons give 3; a null coupon list gives 0.
        values.put("activeActionCount", couponsSize);

        database.insert("SHOPS", null, values);
    }

    /**
     * update ShopDetailsBO instance if it already exists in table
     *
     * @param bo ShopDetailsBO instance
     */
    public void editShopDetailsBO(ShopDetailsBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("logo", bo.getLogo());

        int couponsSize = 0;

        // Same replace-then-count order as saveShopDetailsBO, so SHOP_COUPONS and
        // activeActionCount agree after an update.
        removeCoupons(bo.getId());

        if(bo.getCoupons() != null){
            couponsSize = bo.getCoupons().size();

            for(int index = 0; index < couponsSize; index++) {
                ShopCouponBO coupon = (ShopCouponBO) bo.getCoupons().get(index);

                saveShopCouponBO(coupon);
            }
        }

        values.put("activeActionCount", couponsSize);

        String where = "id like ?";
        // Changes no row if the id is not already in SHOPS. The coupons above are rewritten either
        // way.
        database.update("SHOPS", values, where, new String[]{String.valueOf(bo.getId())});
    }

    /**
     * save new ShopDetailsBO item into database or update if already exists
     *
     * @param bo ShopDetailsBO instance
     */
    public void saveOrUpdateShop(ShopDetailsBO bo){
        // editShopDetailsBO only updates an existing row, and saveShopDetailsBO always inserts, so
        // the existence check picks which of the two is used.
        if(isShopDetailsExists(bo.getId())){
            editShopDetailsBO(bo);
        }
        else{
            saveShopDetailsBO(bo);
        }
    }

    /**
     * remove shops from database
     */
    public void removeShops(){
        database.delete("SHOPS", null, null);
    }

    /**
     * load top shops list from SQLite
     *
     * @return List of IBOObject(ShopBO)
     */
    public List<IBOObject> getTopShops(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "TOP_SHOPS", new String[]{"id", "title", "uri", "logo", "activeActionCount"}, null, null, null, null, "title", null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                ShopBO elem = new ShopBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * save new ShopBO item into top shops database
     *
     * @param bo ShopBO instance
     */
    public void saveTopShopBO(ShopBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("logo", bo.getLogo());
        values.put("activeActionCount", bo.getActiveActionCount());

        database.insert("TOP_SHOPS", null, values);
    }

    /**
     * remove top shops from database
     */
    public void removeTopShops(){
        database.delete("TOP_SHOPS", null, null);
    }

    /**
     * save new SlideBO item into database
     *
     * @param bo SlideBO instance
     */
    public void saveSlideBO(SlideBO bo){
        ContentValues values = new ContentValues();

        values.put("link_target", bo.getLinkTarget());
        values.put("link_type", bo.getLinkType());
        values.put("visual", bo.getVisual());

        database.insert("SLIDES", null, values);
    }

    /**
     * remove slides from database
     */
    public void removeSlides(){
        database.delete("SLIDES", null, null);
    }

    /**
     * save new ShopDetailsBO item into database and add into user favorites
     *
     * @param bo ShopDetailsBO instance
     */
    public void addToFavorites(ShopDetailsBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("logo", bo.getLogo());

        // As in saveShopDetailsBO, the shop's stored coupons are replaced, not added to. SHOPS is
        // not written.
        if(bo.getCoupons() != null && bo.getCoupons().size() > 0){
            removeCoupons(bo.getId());

            for(IBOObject coupon : bo.getCoupons()){
                ShopCouponBO shopCouponBO = (ShopCouponBO)coupon;
                saveShopCouponBO(shopCouponBO);
            }
        }

        // Adding the same shop again replaces its row instead of listing it twice.
        database.delete("FAVORITES", "id = ?", new String[]{String.valueOf(bo.getId())});
        database.insert("FAVORITES", null, values);
    }

    /**
     * remove shop from database and user favorites
     *
     * @param shopId String shop id
     */
    public void removeFromFavorites(String shopId){
        // This also deletes the shop's SHOP_COUPONS rows, unless the shop is in SHOPS, whose
        // getShopDetails reads those same rows.
        removeShopWithCoupons(shopId);
    }

    /**
     * get user favorites shops list
     *
     * @return List of IBOObject(ShopDetailsBO)
     */
    public List<IBOObject> getFavorites(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "FAVORITES", new String[]{"id", "title", "uri", "logo"}, null, null, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                ShopDetailsBO shop = new ShopDetailsBO(mCursor);

                // Runs one extra query for each favorite shop.
                List<IBOObject> coupons = getShopCoupons(shop.getId());

                if(coupons != null && coupons.size() > 0){
                    shop.setCoupons(coupons);
                }

                retValue.add(shop);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * get list of coupons for selected shop
     *
     * @param shopId String shop id
     * @return List od IBOObject(ShopCouponBO)
     */
    public List<IBOObject> getShopCoupons(String shopId){

        List<IBOObject> retValue = new ArrayList<IBOObject>();

        String where = null;
        String[] whereArgs = null;

        // A null shopId drops the filter, so every row in SHOP_COUPONS is returned.
        if(shopId != null){
            where = "shop_id like ?";
            whereArgs = new String[]{shopId};
        }

        Cursor mCursor = database.query(false, "SHOP_COUPONS", new String[]{"app_only", "changeDate", "coupon_type", "endDate", "id", "startDate", "title", "uri", "shop_id", "use_offline", "use_online", "isFreeDelivered", "isExclusive"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                ShopCouponBO elem = new ShopCouponBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * save ShopCouponBO item into database
     *
     * @param bo ShopCouponBO instance
     */
    public void saveShopCouponBO(ShopCouponBO bo){

        ContentValues values = new ContentValues();

        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("shop_id", bo.getShopId());
        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        database.insert("SHOP_COUPONS", null, values);
    }

    /**
     * remove shop from favorites and its coupons from database
     *
     * @param shopId String shop id
     */
    public void removeShopWithCoupons(String shopId){

        String where = null;
        // Coupons of a shop whose details are stored in SHOPS stay: they are its details too.
        String whereCoupons = "shop_id NOT IN (SELECT id FROM SHOPS)";
        String[] whereArgs = null;

        // A null shopId empties FAVORITES completely, and SHOP_COUPONS but for the shops in SHOPS.
        if(shopId != null){
            where = "id like ?";
            whereCoupons += " AND shop_id like ?";
            whereArgs = new String[]{shopId};
        }

        database.delete("FAVORITES", where, whereArgs);
        database.delete("SHOP_COUPONS", whereCoupons, whereArgs);
    }

    /**
     * remove coupons for selected shop from database
     *
     * @param shopId String shop id
     */
    public void removeCoupons(String shopId){
        String whereCoupons = null;
        String[] whereArgs = null;

        // A null shopId deletes every row in SHOP_COUPONS.
        if(shopId != null){
            whereCoupons = "shop_id like ?";
            whereArgs = new String[]{shopId};
        }

        database.delete("SHOP_COUPONS", whereCoupons, whereArgs);
    }

    /**
     * check if coupon exists in table
     *
     * @param couponId String coupon id
     * @return boolean 'true' if exists or 'false' if not
     */
    public boolean isCouponDetailsExists(String couponId){
        boolean retValue = false;

        String where = "id like ?";
        String[] whereArgs = new String[]{String.valueOf(couponId)};

        Cursor mCursor = database.query(false, "COUPON_DETAILS", new String[]{"id"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            retValue = true;
        }
        mCursor.close();

        return retValue;
    }

    /**
     * save coupon details into database
     *
     * @param bo CouponDetailsBO instance
     */
    public void saveCouponDetailsBO(CouponDetailsBO bo){
        ContentValues values = new ContentValues();

        // Coupon details are always stored under category "0", whatever category the coupon came
        // from.
        values.put("category_id", "0");
        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("description", bo.getDescription());
        values.put("referer_url", bo.getRefererUrl());
        values.put("voucher", bo.getVoucher());
        values.put("online_code", bo.getOnLineCode());

        if(bo.getShop() != null){
            values.put("shop_id", bo.getShop().getId());
            values.put("shop_logo", bo.getShop().getLogo());
            values.put("shop_title", bo.getShop().getTitle());
            values.put("shop_uri", bo.getShop().getUri());
        }

        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        database.insert("COUPON_DETAILS", null, values);
    }

    /**
     * update coupon details if it already exists in table
     *
     * @param bo CouponDetailsBO instance
     */
    public void editCouponDetailsBO(CouponDetailsBO bo){

        ContentValues values = new ContentValues();

        values.put("category_id", "0");
        values.put("app_only", bo.isAppOnly() ? 1 : 0);
        values.put("changeDate", bo.getChangeDate());
        values.put("coupon_type", bo.getCouponType());
        values.put("endDate", bo.getEndDate());
        values.put("id", bo.getId());
        values.put("startDate", bo.getStartDate());
        values.put("title", bo.getTitle());
        values.put("uri", bo.getUri());
        values.put("description", bo.getDescription());
        values.put("referer_url", bo.getRefererUrl());
        values.put("voucher", bo.getVoucher());
        values.put("online_code", bo.getOnLineCode());

        if(bo.getShop() != null){
            values.put("shop_id", bo.getShop().getId());
            values.put("shop_logo", bo.getShop().getLogo());
            values.put("shop_title", bo.getShop().getTitle());
            values.put("shop_uri", bo.getShop().getUri());
        }

        values.put("use_offline", bo.isUseOffline() ? 1 : 0);
        values.put("use_online", bo.isUseOnline() ? 1 : 0);
        values.put("isFreeDelivered", bo.isFreeDelivered() ? 1 : 0);
        values.put("isExclusive", bo.isExclusive() ? 1 : 0);

        String where = "id like ?";
        database.update("COUPON_DETAILS", values, where, new String[]{String.valueOf(bo.getId())});
    }

    /**
     * save new CouponDetailsBO item into database or update if already exists
     *
     * @param bo CouponDetailsBO instance
     */
    public void saveOrUpdateCoupon(CouponDetailsBO bo){
        // editCouponDetailsBO changes no row when the id is absent, so the existence check decides
        // whether an insert is needed.
        if(isCouponDetailsExists(bo.getId())){
            editCouponDetailsBO(bo);
        }
        else{
            saveCouponDetailsBO(bo);
        }
    }

    /**
     * load coupon details from database
     *
     * @param couponId String coupon id
     * @return CouponDetailsBO instance or null
     */
    public CouponDetailsBO getCouponDetails(String couponId){
        CouponDetailsBO retValue = null;

        String where = "id like ?";
        String[] whereArgs = new String[]{String.valueOf(couponId)};

        Cursor mCursor = database.query(false, "COUPON_DETAILS", new String[]{"category_id", "app_only", "changeDate", "coupon_type", "endDate", "id", "startDate", "title", "uri", "shop_id", "shop_logo", "shop_title", "shop_uri", "use_offline", "use_online", "isFreeDelivered", "isExclusive", "description", "referer_url", "voucher", "online_code"}, where, whereArgs, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            retValue = new CouponDetailsBO(mCursor);
        }
        mCursor.close();

        return retValue;
    }

    /**
     * load win promotions list from database
     *
     * @return List of IBOObject(WinPromotionBO)
     */
    public List<IBOObject> getWins(){
        List<IBOObject> retValue = new ArrayList<IBOObject>();

        Cursor mCursor = database.query(false, "WIN", new String[]{"id", "end_date", "start_date", "visual", "winner_date"}, null, null, null, null, null, null);
        if(mCursor != null && mCursor.getCount() > 0){
            mCursor.moveToFirst();

            for(int i = 0; i < mCursor.getCount(); i++){
                WinPromotionBO elem = new WinPromotionBO(mCursor);
                retValue.add(elem);

                mCursor.moveToNext();
            }
        }

        mCursor.close();

        return retValue;
    }

    /**
     * save WinPromotionBO item into database
     *
     * @param bo WinPromotionBO instance
     */
    public void saveWinPromotionBO(WinPromotionBO bo){
        ContentValues values = new ContentValues();

        values.put("id", bo.getId());
        values.put("end_date", bo.getEndDate());
        values.put("start_date", bo.getStartDate());
        values.put("visual", bo.getVisual());
        values.put("winner_date", bo.getWinDate());

        // Nothing is deleted first, so an id saved twice is inserted twice unless the table
        // rejects it.
        database.insert("WIN", null, values);
    }

    /**
     * remove all win promotions from database
     */
    public void removeWinPromotions(){
        database.delete("WIN", null, null);
    }

    /**
     * close database(if opened)
     */
    public void closeDB(){
        // After this, instance still holds the closed handle. getInstance() keeps returning that
        // instance until destroy() is called.
        if(database != null){
            database.close();
        }
    }
}

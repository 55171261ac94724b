/*
 * Opens the app's SQLite data database and, on first use, creates its tables for cities, several
 * coupon views, categories, slides, shops, top shops, favorites and win entries. Each table is
 * defined by a CREATE TABLE IF NOT EXISTS string built from the shared table names. onCreate runs
 * them all in one pass. No table declares a key, so whether rows are unique depends on how callers
 * write them.
 */
package nl.evvora.actiecode.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLDataManagerHelper extends SQLiteOpenHelper implements IDataSQLHelper{
	
	/**
	 * The leading slash is needed because the constructor appends this to the files directory
	 * path, giving for example <files dir>/at_db.db; the short form is the bare file name.
	 */
	public static final String DATA_BASE_NAME = "/at_db.db";
	public static final String DATA_BASE_SHORT_NAME = "at_db.db";
	
	/**
	 * SQLite gives a column declared STRING numeric affinity, so a value that reads as a number,
	 * such as the text '42', is stored as the integer 42 and comes back as such.
	 */
	private static final String CREATE_TABLE_CITY = "CREATE TABLE IF NOT EXISTS " + TABLE_CITIES + " ("
								+ "id" + " STRING" + ","
								+ "title" + " STRING" + ","
								+ "uri" + " STRING" + ","
								+ "activeActionCount" + " STRING" +")";
			
	/**
	 * The flags such as app_only and use_online are integers that default to 0, and category_id
	 * defaults to the text '0' when an insert leaves it out.
	 */
	private static final String CREATE_TABLE_COUPONS = "CREATE TABLE IF NOT EXISTS " + TABLE_COUPONS + " ("
			+ "category_id" + " STRING DEFAULT '0'" + ","
			+ "app_only" + " INTEGER DEFAULT 0" + ","
			+ "changeDate" + " STRING" + ","
			+ "coupon_type" + " STRING" + ","
			+ "endDate" + " STRING" + ","
			+ "id" + " STRING" + ","
			+ "startDate" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "shop_id" + " STRING" + ","
			+ "shop_logo" + " STRING" + ","
			+ "shop_title" + " STRING" + ","
			+ "shop_uri" + " STRING" + ","
			+ "use_offline" + " INTEGER DEFAULT 0" + ","
			+ "use_online" + " INTEGER DEFAULT 0" + ","
			+ "isFreeDelivered" + " INTEGER DEFAULT 0" + ","
			+ "isExclusive" + " INTEGER DEFAULT 0" +")";
	
/**
 * Same columns as COUPONS with a leading city_id that also defaults to '0', so coupons can be
 * stored per city.
 */
private static final String CREATE_TABLE_CITY_COUPONS = "CREATE TABLE IF NOT EXISTS " + TABLE_CITY_COUPONS + " ("
			+ "city_id"  + " STRING DEFAULT '0'" + ","
			+ "category_id"  + " STRING DEFAULT '0'" + ","
			+ "app_only" + " INTEGER DEFAULT 0" + ","
			+ "changeDate" + " STRING" + ","
			+ "coupon_type" + " STRING" + ","
			+ "endDate" + " STRING" + ","
			+ "id" + " STRING" + ","
			+ "startDate" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "shop_id" + " STRING" + ","
			+ "shop_logo" + " STRING" + ","
			+ "shop_title" + " STRING" + ","
			+ "shop_uri" + " STRING" + ","
			+ "use_offline" + " INTEGER DEFAULT 0" + ","
			+ "use_online" + " INTEGER DEFAULT 0" + ","
			+ "isFreeDelivered" + " INTEGER DEFAULT 0" + ","
			+ "isExclusive" + " INTEGER DEFAULT 0" +")";

/**
 * Adds online_code, description, voucher and referer_url to the COUPONS column set.
 */
private static final String CREATE_TABLE_COUPON_DETAILS = "CREATE TABLE IF NOT EXISTS " + TABLE_COUPON_DETAILS + " ("
		+ "category_id" + " STRING DEFAULT '0'" + ","
		+ "app_only" + " INTEGER DEFAULT 0" + ","
		+ "changeDate" + " STRING" + ","
		+ "coupon_type" + " STRING" + ","
		+ "endDate" + " STRING" + ","
		+ "online_code" + " STRING" + ","
		+ "id" + " STRING" + ","
		+ "startDate" + " STRING" + ","
		+ "title" + " STRING" + ","
		+ "uri" + " STRING" + ","
		+ "description" + " STRING" + ","
		+ "voucher" + " STRING" + ","
		+ "referer_url" + " STRING" + ","
		+ "shop_id" + " STRING" + ","
		+ "shop_logo" + " STRING" + ","
		+ "shop_title" + " STRING" + ","
		+ "shop_uri" + " STRING" + ","
		+ "use_offline" + " INTEGER DEFAULT 0" + ","
		+ "use_online" + " INTEGER DEFAULT 0" + ","
		+ "isFreeDelivered" + " INTEGER DEFAULT 0" + ","
		+ "isExclusive" + " INTEGER DEFAULT 0" +")";
		
	private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORIES + " ("
			+ "id" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" +")";
	
	private static final String CREATE_TABLE_SLIDES = "CREATE TABLE IF NOT EXISTS " + TABLE_SLIDES + " ("
			+ "visual" + " STRING" + ","
			+ "link_type" + " STRING" + ","
			+ "link_target" + " STRING" +")";
	
	private static final String CREATE_TABLE_SHOPS = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOPS + " ("
			+ "id" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "logo" + " STRING" + ","
			+ "activeActionCount" + " STRING" + ")";
	
	/**
	 * Same columns as SHOPS, kept in a separate table.
	 */
	private static final String CREATE_TABLE_TOP_SHOPS = "CREATE TABLE IF NOT EXISTS " + TABLE_TOP_SHOPS + " ("
			+ "id" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "logo" + " STRING" + ","
			+ "activeActionCount" + " STRING" +")";
	
	private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITES + " ("
			+ "id" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "logo" + " STRING" +")";
	
	/**
	 * Narrower than COUPONS: it has no category_id, and of the shop fields it keeps only shop_id.
	 */
	private static final String CREATE_TABLE_SHOP_COUPONS = "CREATE TABLE IF NOT EXISTS " + TABLE_SHOP_COUPONS + " ("
			+ "app_only" + " INTEGER DEFAULT 0" + ","
			+ "changeDate" + " STRING" + ","
			+ "coupon_type" + " STRING" + ","
			+ "endDate" + " STRING" + ","
			+ "id" + " STRING" + ","
			+ "startDate" + " STRING" + ","
			+ "title" + " STRING" + ","
			+ "uri" + " STRING" + ","
			+ "shop_id" + " STRING" + ","
			+ "use_offline" + " INTEGER DEFAULT 0" + ","
			+ "use_online" + " INTEGER DEFAULT 0" + ","
			+ "isFreeDelivered" + " INTEGER DEFAULT 0" + ","
			+ "isExclusive" + " INTEGER DEFAULT 0" +")";
	
	private static final String CREATE_TABLE_WIN = "CREATE TABLE IF NOT EXISTS " + TABLE_WIN + " ("
			+ "id" + " STRING" + ","
			+ "start_date" + " STRING" + ","
			+ "end_date" + " STRING" + ","
			+ "visual" + " STRING" + ","
			+ "winner_date" + " STRING" +")";
	
	public SQLDataManagerHelper(Context context){
		// The name passed is an absolute path under the app's files directory, so the database
		// file lives there rather than in the default databases directory.
		super(context, context.getFilesDir().getPath() + DATA_BASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_CITY);
		database.execSQL(CREATE_TABLE_COUPONS);
		database.execSQL(CREATE_TABLE_CATEGORIES);
		database.execSQL(CREATE_TABLE_SLIDES);
		database.execSQL(CREATE_TABLE_SHOPS);
		database.execSQL(CREATE_TABLE_TOP_SHOPS);
		database.execSQL(CREATE_TABLE_FAVORITES);
		database.execSQL(CREATE_TABLE_SHOP_COUPONS);
		database.execSQL(CREATE_TABLE_CITY_COUPONS);
		database.execSQL(CREATE_TABLE_COUPON_DETAILS);
		database.execSQL(CREATE_TABLE_WIN);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}

}

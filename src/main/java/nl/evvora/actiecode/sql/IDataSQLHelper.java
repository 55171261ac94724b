/*
 * Names the schema version and the eleven table names that the data database helper creates;
 * SQLiteOpenHelper compares the version with the one stored in the file to choose between onCreate
 * and onUpgrade.
 */
package nl.evvora.actiecode.sql;

public interface IDataSQLHelper {
	public static final int DATABASE_VERSION = 2;
	
	public static final String TABLE_CITIES = "CITIES";
	public static final String TABLE_COUPONS = "COUPONS";
	public static final String TABLE_CATEGORIES = "CATEGORIES";
	public static final String TABLE_SLIDES = "SLIDES";
	public static final String TABLE_SHOPS = "SHOPS";
	public static final String TABLE_TOP_SHOPS = "TOP_SHOPS";
	public static final String TABLE_FAVORITES = "FAVORITES";
	public static final String TABLE_SHOP_COUPONS = "SHOP_COUPONS";
	public static final String TABLE_CITY_COUPONS = "CITY_COUPONS";
	public static final String TABLE_COUPON_DETAILS = "COUPON_DETAILS";
	public static final String TABLE_WIN = "WIN";
	
}

/*
 * Collects string keys that the business objects share: cache key names, JSON field names read
 * from responses, and column names read back from Android Cursor rows. The same constant is used
 * on both paths, so CityBO, CouponBO, SlideBO and WinPromotionBO expect a database column with
 * exactly the JSON field name, and renaming a value changes parsing and cursor reading together.
 * Several constants in different groups share a value, such as "result", "id", "title", "uri" and
 * "visual", so they are interchangeable at runtime.
 */
package nl.evvora.actiecode.bo;

public class BOConstants {
	//=====================Cache keys======================
	public static final String KEY_CITY 					= "KEY_CITY";
	public static final String KEY_SHOPS 					= "KEY_SHOPS";
	/**
	 * KEY_SHOP_DETAILS and KEY_COUPONS carry a %s placeholder, so there is one key per argument;
	 * formatted with String.format and "42", KEY_COUPONS becomes "KEY_COUPONS_42".
	 */
	public static final String KEY_SHOP_DETAILS 			= "KEY_SHOP_DETAILS_%s";
	public static final String KEY_COUPONS 					= "KEY_COUPONS_%s";
	public static final String KEY_FAVORITES 				= "KEY_FAVORITES";
	public static final String KEY_VISUALS 					= "KEY_VISUALS";
	//=====================Common des===========================
	
	public static final String COMMON_BENCHMARK 			= "benchmark";
	public static final String COMMON_BENCHMARK_START 		= "start";
	public static final String COMMON_BENCHMARK_END 		= "end";
	
	
	//=========================CITY DES==========================
	
	public static final String CITY_RESULT		 			= "result";
	/**
	 * CityBO uses these four names both as JSON keys and as cursor column names, so a city table
	 * needs columns id, title, uri and activeActionCount.
	 */
	public static final String CITY_ID 						= "id";
	public static final String CITY_TITLE 					= "title";
	public static final String CITY_URI 					= "uri";
	public static final String CITY_ACTIVEACTIONCOUNT 		= "activeActionCount";
		
	//========================CATEGORY DES========================
	public static final String CATEGORY_RESULT		 			= "result";
	public static final String CATEGORY_ID 						= "id";
	public static final String CATEGORY_TITLE 					= "title";
	public static final String CATEGORY_URI 					= "uri";
	
	//=====================SHOP DES==============================
	public static final String SHOPS_RESULT		 			= "result";
	/**
	 * ShopBO reads SHOP_ACTIVEACTIONCOUNT from both JSON and cursor; SHOP is the key of the nested
	 * object that CouponBO turns into its CouponShopBO.
	 */
	public static final String SHOP_ID 						= "id";
	public static final String SHOP_TITLE 					= "title";
	public static final String SHOP_URI 					= "uri";
	public static final String SHOP_LOGO 					= "logo";
	public static final String SHOP_ACTIVEACTIONCOUNT 		= "activeActionCount";
	public static final String SHOP 						= "shop";
	
	public static final String FAVORITE_SHOPS				= "favorite_shops";
	//====================COUPON DES=============================
	public static final String COUPONS			 			= "coupons";
	public static final String COUPONS_RESULT		 		= "result";
	/**
	 * COUPON_ID through COUPON_APP_ONLY serve both CouponBO and ShopCouponBO; the four flag keys
	 * are read as JSON booleans but as integer columns, where only the value 1 means true.
	 */
	public static final String COUPON_ID 					= "id";
	public static final String COUPON_CATEGORY_ID 			= "category_id";
	public static final String COUPON_TITLE 			 	= "title";
	public static final String COUPON_STARTDATE 	 		= "startDate";
	public static final String COUPON_ENDDATE 				= "endDate";
	public static final String COUPON_CHANGEDATE 			= "changeDate";
	public static final String COUPON_URI 					= "uri";
	public static final String COUPON_ISEXCLUSIVE 			= "isExclusive";
	public static final String COUPON_ISFREEDELIVERED 		= "isFreeDelivered";
	public static final String COUPON_COUPON_TYPE 			= "coupon_type";
	public static final String COUPON_USE_ONLINE 			= "use_online";
	public static final String COUPON_USE_OFFLINE 			= "use_offline";
	public static final String COUPON_APP_ONLY 				= "app_only";
	/**
	 * These four fields are read only by CouponDetailsBO, on top of the CouponBO fields.
	 */
	public static final String COUPON_DESCRIPTION 			= "description";
	public static final String COUPON_VOUCHER 				= "voucher";
	public static final String COUPON_REFERER_URL 			= "referer_url";
	public static final String COUPON_ONLINE_CODE 			= "online_code";
	/**
	 * Like the cache keys above, these two hold a %s placeholder; formatting CITY_COUPONS with "7"
	 * gives "CITY_COUPONS_7".
	 */
	public static final String COUPON_DETAILS 				= "COUPON_DETAILS_%s";
	public static final String CITY_COUPONS 				= "CITY_COUPONS_%s";
	//====================SLIED DES=============================
	public static final String SLIDES			 			= "slides";
	public static final String SLIDE_VISUAL 				= "visual";
	public static final String SLIDE_LINK_TYPE 				= "link_type";
	public static final String SLIDE_LINK_TARGET 			= "link_target";
	//===================WIN PROMOTION==========================
	public static final String WIN_VISUAL		 			= "visual";
	public static final String WIN_ID	 					= "id";
	/**
	 * Win-promotion dates use snake_case names (start_date, winner_date, end_date), unlike the
	 * camelCase coupon date keys above.
	 */
	public static final String WIN_STARTDATE	 			= "start_date";
	public static final String WIN_WINDATE	 				= "winner_date";
	public static final String WIN_ENDDATE		 			= "end_date";
	//======================DB fields============================
	public static final String PRIMARY_ID_FIELD 			= "pr_id";
	public static final String IMAGE_URL_FIELD			 	= "image_url";
	public static final String IMAGE_DATA_FIELD			 	= "image_data";
	//db DES
	public static final String DB_SHOP_TITLE				= "shop_title";
	public static final String DB_SHOP_LOGO					= "shop_logo";
	public static final String DB_SHOP_URI					= "shop_uri";
	/**
	 * DB_CITY_ID and DB_SHOP_ID are extra columns that CityCouponBO and ShopCouponBO read to tie a
	 * stored coupon row to its city or shop.
	 */
	public static final String DB_CITY_ID					= "city_id";
	public static final String DB_SHOP_ID					= "shop_id";
	
}

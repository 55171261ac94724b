/*
 * Creates and opens the image cache database, images.db in the app's files directory, which holds
 * one table of URLs and image bytes.
 */
package nl.evvora.actiecode.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLImageManagerHelper extends SQLiteOpenHelper implements ISQLHelper{
	
	public static final String DATA_BASE_NAME = "/images.db";
	public static final String DATA_BASE_SHORT_NAME = "images.db";
	
	/**
	 * pr_id is an autoincrementing key, so image_url is not declared unique; lookups filter on
	 * image_url.
	 */
	private static final String CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS " + TABLE_IMAGES + " ("
			+ "pr_id" + " INTEGER PRIMARY KEY AUTOINCREMENT" +","
			+ "image_url" + " STRING" + ","
			+ "image_data" + " BLOB" + ")";
	
	public SQLImageManagerHelper(Context context){
		super(context, context.getFilesDir().getPath() + DATA_BASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_IMAGES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		
	}

}

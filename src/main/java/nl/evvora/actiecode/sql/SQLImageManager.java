/*
 * Lazily builds one shared handle to the image cache database and stores image bytes keyed by URL.
 * getDatabase returns null until getInstance has run, because the constructor opens the writable
 * database into a static field. saveImage checks for a row with the URL and either updates it or
 * inserts one, so rows stay one per URL while writes go through it. getImage reads the bytes back
 * and decodes them to a Bitmap.
 */
package nl.evvora.actiecode.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import nl.evvora.actiecode.ContextHolder;

public class SQLImageManager {
	
	private static SQLImageManager instance;
	private SQLiteOpenHelper sqlHelper;
	private static SQLiteDatabase database;
	
	private SQLImageManager(){
		sqlHelper = new SQLImageManagerHelper(ContextHolder.getInstance().getContext());
		database = sqlHelper.getWritableDatabase();
	}
	
	public static SQLImageManager getInstance(){
		if(instance == null){
			instance = new SQLImageManager();
		}
		return instance;
	}
	
	public static SQLiteDatabase getDatabase(){
		return database;
	}
	
	
	
	public boolean checkImageExists(String imageUrl){
		
		boolean retValue = false;
		
		Cursor cursor = database.query("IMAGES", new String[]{"pr_id"}, "image_url" + " = ?", new String[]{String.valueOf(imageUrl)}, null, null, null);
		if(cursor!=null && cursor.getCount()>0)
		retValue=true;
		
		cursor.close();
		
		return retValue;
		
	}
	
	public void removeCachedImage(String imageUrl){
		
		String where = "image_url" + " = ?";
		database.delete("IMAGES",where,new String[] {String.valueOf(imageUrl)});
		
	}
	
	/**
	 * Returns null when no row matches, when the stored blob is null, or when BitmapFactory cannot
	 * decode the bytes; if several rows match, only the first is read.
	 */
	public Bitmap getImage(String imageUrl){
		String[] projection = {"image_data"};
		String where = "image_url" +" = ?";
		String[] selectionArgs = new String[] {imageUrl};
		
		Bitmap bitmap = null;
		
		Cursor cursor = database.query("IMAGES", projection, where, selectionArgs, null, null, null);
		
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			
			byte[] byteArray = cursor.getBlob(cursor.getColumnIndex("image_data"));
		
			if(byteArray!=null){
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			}
		}
		cursor.close();
		return bitmap;
	}
	
	public void saveImage(String imageUrl,byte[] image){
		
		if(checkImageExists(imageUrl)){
			ContentValues cv = new ContentValues();
			cv.put("image_data", image);
			
			database.update("IMAGES", cv, "image_url" + " = ?", new String[] {String.valueOf(imageUrl)});
		}
		else{
			ContentValues cv = new ContentValues();
			cv.put("image_url", imageUrl);
			cv.put("image_data", image);
			database.insert("IMAGES", null, cv);
		}
		
	}
	
	/**
	 * Clears only the instance; the static database stays open until closeDB, and the next
	 * getInstance opens a fresh helper and replaces it.
	 */
	public static void destroy(){
		instance = null;
	}
	
	public void closeDB(){
		if(database!=null){
			database.close();
		}
	}
}

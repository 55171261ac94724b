/*
 * Schema version and table name for the image cache database.
 */
package nl.evvora.actiecode.sql;

public interface ISQLHelper {
	public static final int DATABASE_VERSION = 2;
	
	public static final String TABLE_IMAGES = "IMAGES";
	
}

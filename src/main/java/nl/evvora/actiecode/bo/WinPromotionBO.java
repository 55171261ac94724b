/*
 * Holds one win promotion: an id, a visual and three dates, all kept as strings. Both constructors
 * read the same five names from BOConstants, the JSON one from object keys and the cursor one from
 * columns of the current row.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

public class WinPromotionBO implements IBOObject {
	private String visual;
	private String id;
	private String startDate;
	private String endDate;
	/**
	 * Filled from the winner_date key or column.
	 */
	private String winDate;
	
	/**
	 * Each key missing from the JSON leaves its field at the null default passed to GlobalUtil; no
	 * date is parsed or checked, so start, win and end dates are stored in whatever format the
	 * input holds.
	 */
	public WinPromotionBO(JSONObject jsonObj) {
				
		setId(GlobalUtil.getStringFromJson(jsonObj, BOConstants.WIN_ID, null));
		setStartDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.WIN_STARTDATE, null));
		setEndDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.WIN_ENDDATE, null));
		setWinDate(GlobalUtil.getStringFromJson(jsonObj, BOConstants.WIN_WINDATE, null));
		setVisual(GlobalUtil.getStringFromJson(jsonObj, BOConstants.WIN_VISUAL, null));
	}
	
	/**
	 * The cursor must be on a row with id, start_date, end_date, winner_date and visual columns;
	 * getColumnIndexOrThrow throws IllegalArgumentException for any that is missing.
	 */
	public WinPromotionBO(Cursor cursor) {
		
		setId(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.WIN_ID)));
		setStartDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.WIN_STARTDATE)));
		setEndDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.WIN_ENDDATE)));
		setWinDate(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.WIN_WINDATE)));
		setVisual(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.WIN_VISUAL)));

	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getWinDate() {
		return winDate;
	}

	public void setWinDate(String winDate) {
		this.winDate = winDate;
	}

}

/*
 * Holds one slide with its visual, link type and link target, read either from a JSON object or
 * from the current cursor row under the same three names.
 */
package nl.evvora.actiecode.bo;

import android.database.Cursor;

import nl.evvora.actiecode.util.GlobalUtil;

import org.json.JSONObject;

public class SlideBO implements IBOObject {
	/**
	 * Neither constructor sets trackId; it remains null until setTrackId is called.
	 */
	private String trackId;
	private String visual;
	private String linkType;
	private String linkTarget;
	
	/**
	 * A key missing from the object leaves its field at the null default passed to GlobalUtil.
	 */
	public SlideBO(JSONObject jsonObj) {
		setVisual(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SLIDE_VISUAL, null));
		setLinkType(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SLIDE_LINK_TYPE, null));
		setLinkTarget(GlobalUtil.getStringFromJson(jsonObj, BOConstants.SLIDE_LINK_TARGET, null));
	}
	
	/**
	 * The row must have visual, link_type and link_target columns, or getColumnIndexOrThrow throws
	 * IllegalArgumentException.
	 */
	public SlideBO(Cursor cursor) {
		
		setVisual(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SLIDE_VISUAL)));
		setLinkType(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SLIDE_LINK_TYPE)));
		setLinkTarget(cursor.getString(cursor
				.getColumnIndexOrThrow(BOConstants.SLIDE_LINK_TARGET)));

	}

	public String getVisual() {
		return visual;
	}

	public void setVisual(String visual) {
		this.visual = visual;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public void setLinkTarget(String linkTarget) {
		this.linkTarget = linkTarget;
	}

	public String getTrackId() {
		return trackId;
	}

	public void setTrackId(String trackId) {
		this.trackId = trackId;
	}

}

/*
 * Holds the parameters of a check-in request on a RequestBase subclass: user and POI ids, place
 * name, title, content, note, a type code, a photo URL and a city. Every field except title has
 * both a setter and a getter; title has only a getter, so it is set only through direct field
 * access within the package.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class CheckinRequest extends RequestBase {	
	long userId;
	String placeName;
	long poiId;
	String title;
	String content; 
	String note;
	/**
	 * type starts at 2 rather than the int default of 0, so a request that never calls setType
	 * still carries 2.
	 */
	int type = 2;
	String photoUrl;
	String city; 

	protected CheckinRequest() {
		super();
	}

	private void setType(int type) {
		this.type = type;
	}

	private void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	private void setContent(String content) {
		this.content = content;
	}

	private void setUserId(long userId) {
		this.userId = userId;
	}
	
	private void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	private void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	private void setCity(String city) {
		this.city = city;
	}

	private void setNote(String note) {
		this.note = note;
	}

	private String getTitle() {
		return title;
	}

	private String getContent() {
		return content;
	}

	private long getPoiId() {
		return poiId;
	}

	private long getUserId() {
		return userId;
	}

	private String getPlaceName() {
		return placeName;
	}

	private int getType() {
		return type;
	}

	private String getPhotoUrl() {
		return photoUrl;
	}

	private String getCity() {
		return city;
	}

	private String getNote() {
		return note;
	}

	
}

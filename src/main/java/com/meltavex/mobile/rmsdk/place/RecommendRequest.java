/*
 * Holds the parameters of a recommendation request on a RequestBase subclass: type, user id,
 * keyword, POI id, city name, last time, address, photo URL, tag and an extra string. Each of the
 * ten fields has both a setter and a getter. None is given a starting value, so unset numbers are
 * 0 and unset strings are null.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class RecommendRequest extends RequestBase {	
	int type;
	long userId;
	String keyword;
	long poiId;
	String cityName;
	long lastTime;
	String address; 
	String photoUrl;
	String tag; 
	/**
	 * extra is a free-form string with no format checked in this class; getExtra returns whatever
	 * setExtra last stored.
	 */
	String extra;

	protected RecommendRequest() {
		super();
	}

	private void setType(int type) {
		this.type = type;
	}

	private void setUserId(long userId) {
		this.userId = userId;
	}

	private void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	private void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	private void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	private void setAddress(String address) {
		this.address = address;
	}

	private void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	private void setTag(String tag) {
		this.tag = tag;
	}

	private void setExtra(String extra) {
		this.extra = extra;
	}

	private String getKeyword() {
		return keyword;
	}

	private long getUserId() {
		return userId;
	}

	private String getCityName() {
		return cityName;
	}

	private long getPoiId() {
		return poiId;
	}

	private long getLastTime() {
		return lastTime;
	}

	private String getAddress() {
		return address;
	}

	private int getType() {
		return type;
	}

	private String getPhotoUrl() {
		return photoUrl;
	}

	private String getTag() {
		return tag;
	}

	private String getExtra() {
		return extra;
	}


}

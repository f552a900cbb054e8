/*
 * Collects filters for a nearby feed query on a RequestBase subclass: source, POI id, last time,
 * city, place name, radius and distance, plus page, page size and sort type. Every instance field
 * has a matching setter and getter. page starts at 1, pageSize at 10 and sortType at 1, and the
 * rest start at 0 or null.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetNearByFeedsRequest extends RequestBase {
	/**
	 * Private static constant holding the method name place.getNearByFeeds; it is shared by every
	 * instance and never reassigned.
	 */
	private static final String methodName = "place.getNearByFeeds";
	int source;
	long poiId;
	long lastTime;
	String city;
	int page = 1;
	int pageSize = 10;
	String placeName;
	int sortType = 1;
	/**
	 * radius is an int while distance is a long, so the two limits have different ranges and
	 * separate setters.
	 */
	int radius;
	long distance;
	
	
	protected GetNearByFeedsRequest() {
		super();
	}
	private void setSource(int source) {
		this.source = source;
	}
	private void setPoiId(long poiId) {
		this.poiId = poiId;
	}
	private void setCity(String city) {
		this.city = city;
	}
	private void setPage(int page) {
		this.page = page;
	}
	private void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	private void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	private void setDistance(long distance) {
		this.distance = distance;
	}
	private void setSortType(int sortType) {
		this.sortType = sortType;
	}
	private void setRadius(int radius) {
		this.radius = radius;
	}
	private long getPoiId() {
		return poiId;
	}
	private long getLastTime() {
		return lastTime;
	}
	private String getCity() {
		return city;
	}
	private int getSource() {
		return source;
	}
	private String getPlaceName() {
		return placeName;
	}
	private int getPage() {
		return page;
	}
	private int getPageSize() {
		return pageSize;
	}
	private int getSortType() {
		return sortType;
	}
	private long getDistance() {
		return distance;
	}
	private int getRadius() {
		return radius;
	}

}

/*
 * Holds a latitude and longitude plus paging, sort type, user id, keyword, last id and timestamp
 * for a nearby recommended POI query on a RequestBase subclass. The coordinates are private ints
 * set only through the constructor. page, pageSize and sortType have setters, while userId,
 * keyword, lastId and timestamp have only getters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetNearbyRecommendPoiListRequest extends RequestBase{
	private int longitude;
	private int latitude;
	int page = 1;
	int pageSize =10;

	int sortType = -1;
	long userId;
	String keyword;
	long lastId;
	long timestamp;
	
	/**
	 * Latitude comes first and longitude second, the reverse of the field order above, so swapped
	 * arguments land in the wrong fields without any error. The body then resets page, pageSize
	 * and sortType to their initializer values of 1, 10 and -1.
	 */
	protected GetNearbyRecommendPoiListRequest(int latitude,int longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		page = 1;
		pageSize = 10;
		sortType = -1;
	}
	
	/**
	 * 设置当前页码值
	 * 
	 * @param page
	 *            页码值
	 */
	private void setPage(int page) {
		this.page = page;
	}

	/**
	 * @param pageSize
	 *            页容量
	 */
	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 获得当前页码值
	 * 
	 * @return
	 */
	private int getPage() {
		return page;
	}

	private void setSortType(int sortType) {
		this.sortType = sortType;
	}

	/**
	 * 获得页容量
	 * 
	 * @return
	 */
	private int getPageSize() {
		return pageSize;
	}

	/**
	 * 获得排序方式
	 * 
	 * @return
	 */
	private int getSortType() {
		return sortType;
	}
	
	private int getLatitude() {
		return latitude;
	}

	private int getLongitude() {
		return longitude;
	}

	private long getUserId() {
		return userId;
	}

	private long getLastId() {
		return lastId;
	}

	private String getKeyword() {
		return keyword;
	}

	private long getTimestamp() {
		return timestamp;
	}


}

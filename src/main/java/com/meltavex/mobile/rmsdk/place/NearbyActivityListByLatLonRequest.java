/*
 * Holds a latitude and longitude, city, last id, radius, keyword, paging, status and filter for a
 * nearby activity query on a RequestBase subclass. The coordinates, city and last id are
 * package-private with getters only, so code in the same package assigns them directly. The other
 * six fields are private and change through public final setters, which subclasses cannot
 * override.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class NearbyActivityListByLatLonRequest extends RequestBase {
	long latitude;
	
	long longitude;
	
	String city;
	
	long lastId;
	
	private int radius;
	
	private String keyword;
	
	/**
	 * Unless a setter changes them, page is 1, pageSize 20, status 1 and filter 0, while radius
	 * starts at 0 and keyword at null.
	 */
	private int page = 1;
	
	private int pageSize = 20;
	
	private int status = 1;
	
	private int filter = 0;


	protected NearbyActivityListByLatLonRequest() {
		super();
	}

	/**
	 * 设置当前页码值
	 * 
	 * @param page
	 *            页码值
	 */
	public final void setPage(int page) {
		this.page = page;
	}

	/**
	 * 设置搜索关键字
	 * 
	 * @param keyword
	 */
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * @param pageSize
	 *            页容量
	 */
	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * 设置状态
	 * 
	 * @param status
	 */
	public final void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 查询半径
	 * 
	 * @param radius
	 */
	public final void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * 设置过滤条件
	 * @param filter
	 */
	public final void setFilter(int filter) {
		this.filter = filter;
	}

	private long getLatitude() {
		return latitude;
	}

	private long getLongitude() {
		return longitude;
	}

	private String getCity() {
		return city;
	}

	private long getLastId() {
		return lastId;
	}
	

	private int getPage() {
		return page;
	}

	private int getPageSize() {
		return pageSize;
	}

	private int getStatus() {
		return status;
	}

	private int getRadius() {
		return radius;
	}

	private int getFilter() {
		return filter;
	}

	private String getKeyword() {
		return keyword;
	}

}

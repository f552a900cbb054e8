/*
 * Holds a type, scope, user id, keyword, timestamp, last POI id, city and paging for a POI list on
 * a RequestBase subclass. type and scope are private and set only by the constructor. city, page
 * and pageSize change through public final setters, while userId, keyword, timestamp and lastPoiId
 * have getters only and are assigned by direct field access within the package.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class PoiListRequest extends RequestBase{
	
	private int type;
	
	
	long userId;
	
	String keyword;
	
	long timestamp;
	
	long lastPoiId;
	
	private int scope;
	
	private String city;
	
	private int page;
	
	private int pageSize;
	
	
	/**
	 * There is no explicit super() call, but Java inserts one, so the RequestBase no-argument
	 * constructor runs before type, scope and the paging defaults of page 1 and size 10 are set.
	 */
	protected PoiListRequest(int type, int scope) {
		this.type = type;
		this.scope = scope;
		this.page = 1;
		this.pageSize = 10;
	}
	
	
	private int getType() {
		return type;
	}


	private int getScope() {
		return scope;
	}


	private long getUserId() {
		return userId;
	}


	private long getTimestamp() {
		return timestamp;
	}


	private String getKeyword() {
		return keyword;
	}


	private long getLastPoiId() {
		return lastPoiId;
	}
	
	private String getCity() {
		return city;
	}

	/**
	 * 获得页码
	 * @return
	 */
	private int getPage() {
		return page;
	}

	/**
	 * 获得页面大小
	 * @return
	 */
	private int getPageSize() {
		return pageSize;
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
	 * 设置城市名称
	 * @param city
	 */
	public final void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * @param pageSize
	 *            页容量
	 */
	public final void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}

/*
 * Holds an event id and paging for a POI list on a RequestBase subclass. The event id is private
 * and assigned only in the constructor, so it stays fixed for the life of the object.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class PoiListByEventIdRequest extends RequestBase {
	
	private long eventId;
	
	int page;
	
	int pageSize;
	
	/**
	 * Package-private, so only code in this package can build one. The implicit super() still runs
	 * first, and then page 1 and size 10 are set.
	 */
	PoiListByEventIdRequest(long eventId) {
		this.eventId = eventId;
		this.page = 1;
		this.pageSize = 10;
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
	 * 获取活动id
	 * @return
	 */
	private long getEventId() {
		return eventId;
	}

	/**
	 * 获取页码
	 * @return
	 */
	private int getPage() {
		return page;
	}

	/**
	 * 获取页容量
	 * @return
	 */
	private int getPageSize() {
		return pageSize;
	}
}

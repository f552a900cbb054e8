/*
 * Holds a page, page size, pid string, feed type and cursor for a feed listing on a RequestBase
 * subclass.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetFeedListByPidRequest extends RequestBase {
	int page;
	int pageSize;
	String pid;
	int feedType = 3; //默认为3
	String cursor = null;
	/**
	 * Field initializers run before this body, so feedType is 3 from both places. page and
	 * pageSize become 1 and 10, and cursor stays null because no setter writes it.
	 */
	public GetFeedListByPidRequest() {
		super();
		page = 1;
		pageSize = 10;
		feedType = 3;
	}
	private void setPage(int page) {
		this.page = page;
	}
	private void setPid(String pid) {
		this.pid = pid;
	}
	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	private String getCursor() {
		return cursor;
	}
	private void setFeedType(int feedType) {
		this.feedType = feedType;
	}
	private int getPage() {
		return page;
	}
	private int getPageSize() {
		return pageSize;
	}
	private int getFeedType() {
		return feedType;
	}
	private String getPid() {
		return pid;
	}

}

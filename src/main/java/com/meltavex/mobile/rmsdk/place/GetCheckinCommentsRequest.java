/*
 * Holds paging, filter, sort order and scope settings for fetching a check-in's comments on a
 * RequestBase subclass. page and pageSize default to 1 and 10, and the other fields start at 0.
 * type and checkinId have getters but no setters, so only direct field access can change them.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetCheckinCommentsRequest extends RequestBase {	
	int type;
	int page = 1;
	int pageSize = 10;
	int filter;
	int sortOrder;
	long checkinId;
	int scope;

	protected GetCheckinCommentsRequest() {
		super();
	}

	private void setPage(int page) {
		this.page = page;
	}

	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private long getCheckinId() {
		return checkinId;
	}

	private void setFilter(int filter) {
		this.filter = filter;
	}

	private int getType() {
		return type;
	}

	private void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	private int getPage() {
		return page;
	}

	private void setScope(int scope) {
		this.scope = scope;
	}

	private int getPageSize() {
		return pageSize;
	}


	private int getFilter() {
		return filter;
	}


	private int getSortOrder() {
		return sortOrder;
	}


	private int getScope() {
		return scope;
	}



}

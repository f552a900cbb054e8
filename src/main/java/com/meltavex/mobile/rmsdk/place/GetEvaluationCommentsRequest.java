/*
 * Holds paging, filter, sort order and scope for listing an evaluation's comments on a RequestBase
 * subclass. A new instance starts at page 1 with 10 items and filter 0. type and evaluationId have
 * getters only, so they stay 0 unless their package-private fields are assigned directly.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetEvaluationCommentsRequest extends RequestBase {	
	int type;
	long evaluationId;
	int page = 1; 
	int pageSize = 10;
	int filter = 0;	
	int sortOrder;
	int scope;

	protected GetEvaluationCommentsRequest() {
		super();
	}

	private void setPage(int page) {
		this.page = page;
	}

	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void setFilter(int filter) {
		this.filter = filter;
	}


	private void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	private void setScope(int scope) {
		this.scope = scope;
	}

	private int getType() {
		return type;
	}


	private long getEvaluationId() {
		return evaluationId;
	}

	private int getPage() {
		return page;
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

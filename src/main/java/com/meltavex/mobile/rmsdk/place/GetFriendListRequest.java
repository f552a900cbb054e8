/*
 * Holds search text, keyword, paging, sort key, gender and relation filters plus a user id for a
 * friend list on a RequestBase subclass. The constructor sets page 1 with 10 per page. type and
 * searchText have getters but no setters, so they stay 0 and null unless their fields are assigned
 * directly.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetFriendListRequest extends RequestBase {
	int type;
	String searchText;
	String keyword;
	long userId;
	int page;
	int pageSize;
	String sortBy;
	int gender;
	int relation;
	/**
	 * minId and maxId both start at 255000000 and have only getters, so the two bounds are equal
	 * unless the package-private fields are changed directly.
	 */
	long minId = 255000000;
	long maxId = 255000000;

	protected GetFriendListRequest() {
		super();
		page = 1;
		pageSize = 10;
	}
	private void setPage(int page) {
		this.page = page;
	}
	private void setUserId(long userId) {
		this.userId = userId;
	}
	private void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	private void setSortBy(String sortBy) {
		this.sortBy = sortBy;
	}
	
	private long getMaxId() {
		return maxId;
	}
	private void setGender(int gender) {
		this.gender = gender;
	}
	private long getMinId() {
		return minId;
	}
	private void setRelation(int relation) {
		this.relation = relation;
	}
	private int getType() {
		return type;
	}
	
	private String getSearchText() {
		return searchText;
	}
	private long getUserId() {
		return userId;
	}
	private int getPage() {
		return page;
	}
	private int getPageSize() {
		return pageSize;
	}
	private String getKeyword() {
		return keyword;
	}
	private String getSortBy() {
		return sortBy;
	}
	private int getGender() {
		return gender;
	}
	private int getRelation() {
		return relation;
	}
}

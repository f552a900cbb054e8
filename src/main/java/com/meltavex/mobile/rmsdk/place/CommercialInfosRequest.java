/*
 * Describes a paged lookup by category on a RequestBase subclass, with an optional city name,
 * keyword and mode. The category comes through the constructor, while paging and mode fall back to
 * the field defaults until a setter replaces them.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class CommercialInfosRequest extends RequestBase {	
	String cityName;
	private int categoryId;
	/**
	 * mode defaults to 4, and the next fields give page 1 of 20 items; these hold whenever no
	 * setter overrides them.
	 */
	int mode = 4;
	String keyword;
	int page = 1;
	int pageSize = 20;
	
	/**
	 * categoryId is private and assigned here, so every instance is built with a category.
	 */
	protected CommercialInfosRequest(int categoryId) {
		super();
		this.categoryId = categoryId;
	}

	private void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	private void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	private void setPage(int page) {
		this.page = page;
	}

	private void setCityName(String cityName) {
		this.cityName = cityName;
	}

	private void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	private void setMode(int mode) {
		this.mode = mode;
	}


	private int getCategoryId() {
		return categoryId;
	}

	private String getKeyword() {
		return keyword;
	}

	private int getPage() {
		return page;
	}

	private int getPageSize() {
		return pageSize;
	}

	private String getCityName() {
		return cityName;
	}

	private int getMode() {
		return mode;
	}



}

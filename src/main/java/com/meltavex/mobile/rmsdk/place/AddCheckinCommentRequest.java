/*
 * Carries a comment type, page, check-in id and content on a RequestBase subclass; nothing here
 * assigns them, so they start at 0 and null and change only through direct field access within the
 * package.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class AddCheckinCommentRequest extends RequestBase {
	int commentType;
	int page; 
	long checkinId;
	String content ;
	
	protected AddCheckinCommentRequest() {
		super();
	}
	
	private int getCommentType() {
		return commentType;
	}

	private int getPage() {
		return page;
	}

	private long getCheckinId() {
		return checkinId;
	}

	private String getContent() {
		return content;
	}



}

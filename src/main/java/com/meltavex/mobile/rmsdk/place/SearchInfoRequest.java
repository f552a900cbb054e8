/*
 * Carries one int type code on a RequestBase subclass; it starts at 0 and is written and read
 * through a setter and a getter.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class SearchInfoRequest extends RequestBase {	
	int type;
	
	protected SearchInfoRequest() {
		super();
	}

	private void setType(int type) {
		this.type = type;
	}

	private int getType() {
		return type;
	}





}

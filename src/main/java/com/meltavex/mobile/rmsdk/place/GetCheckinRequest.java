/*
 * Wraps a single check-in id on a RequestBase subclass; the constructor requires the id, and a
 * setter can replace it later.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetCheckinRequest extends RequestBase {
	long checkinId;
	
	protected GetCheckinRequest(long checkinId) {
		super();
		this.checkinId = checkinId;
	}

	private void setCheckinId(long checkinId) {
		this.checkinId = checkinId;
	}

	private long getCheckinId() {
		return checkinId;
	}

}

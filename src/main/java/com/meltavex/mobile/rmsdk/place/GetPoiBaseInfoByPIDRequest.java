/*
 * Carries a pid string, a detail level and a source code on a RequestBase subclass; only
 * detailLevel has a setter, and all three have getters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetPoiBaseInfoByPIDRequest extends RequestBase {
	String pid;
	int detailLevel;
	int  source;
	
	protected GetPoiBaseInfoByPIDRequest() {
		super();
	}

	private void setDetailLevel(int detailLevel) {
		this.detailLevel = detailLevel;
	}

	private int getDetailLevel() {
		return detailLevel;
	}

	private String getPid() {
		return pid;
	}

	private int getSource() {
		return source;
	}


}

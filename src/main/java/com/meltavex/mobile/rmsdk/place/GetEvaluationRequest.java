/*
 * Carries a type code and an evaluation id on a RequestBase subclass; both start at 0 and have
 * only getters.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 获取某个点评 
 *
 */
public class GetEvaluationRequest extends RequestBase {	
	int type;
	long evaluationId;

	protected GetEvaluationRequest() {
		super();
	}


	private int getType() {
		return type;
	}


	private long getEvaluationId() {
		return evaluationId;
	}


	
}

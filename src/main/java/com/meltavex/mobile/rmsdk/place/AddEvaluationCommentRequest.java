/*
 * Carries an evaluation id, page, score, content and type on a RequestBase subclass; only score
 * and type have setters, so the id, page and content change only through direct access to their
 * package-private fields.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class AddEvaluationCommentRequest extends RequestBase {
	long evaluationId;
	int page;
	int score; 
	String content ;
	int type ;

	protected AddEvaluationCommentRequest(){
		super();
	}
	
	private void setScore(int score) {
		this.score = score;
	}

	private void setType(int type) {
		this.type = type;
	}

	private int getPage() {
		return page;
	}

	private long getEvaluationId() {
		return evaluationId;
	}

	private String getContent() {
		return content;
	}

	private int getScore() {
		return score;
	}

	private int getType() {
		return type;
	}



}

/*
 * Gathers the fields of an evaluation request on a RequestBase subclass: user and POI ids, place
 * name, phone, address, rating, comment, title, image URL and an evaluation id. Setters exist only
 * for rating, POI id, comment and user id, and getters cover a different subset. phone, address
 * and imageUrl have neither, so only direct field access within the package can set or read them.
 */
package com.meltavex.mobile.rmsdk.place;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class AddEvaluationRequest extends RequestBase {	
	long userId;
	long poiId;
	String placeName;
	String phone;
	String address;    
	int rating;
	String comment; 
	String title; 
	String imageUrl;
	long evaluationId;

	protected AddEvaluationRequest() {
		super();
	}

	private void setRating(int rating) {
		this.rating = rating;
	}

	private void setPoiId(long poiId) {
		this.poiId = poiId;
	}

	private void setComment(String comment) {
		this.comment = comment;
	}

	private void setUserId(long userId) {
		this.userId = userId;
	}
	
	private String getPlaceName() {
		return placeName;
	}

	private long getEvaluationId() {
		return evaluationId;
	}

	private String getTitle() {
		return title;
	}


	private long getPoiId() {
		return poiId;
	}


	private long getUserId() {
		return userId;
	}


	private String getComment() {
		return comment;
	}


	private int getRating() {
		return rating;
	}


}

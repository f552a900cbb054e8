/*
 * Holds a client-count request's client type, request time and sequence number as package-visible
 * fields.
 */
package com.meltavex.mobile.rmsdk.news;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetClientCountRequest extends RequestBase {

	protected GetClientCountRequest() {

	}

	/* package */long clientTypeId;

	/* package */long requestTime;

	/* package */long sequenceNumber;

}

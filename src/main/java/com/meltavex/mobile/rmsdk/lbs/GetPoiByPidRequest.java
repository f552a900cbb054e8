/*
 * Request entity carrying only a POI id, created inside this package.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * @see PoiByPidBuilder
 */
public class GetPoiByPidRequest extends RequestBase {

    GetPoiByPidRequest() {
    }

    String pid;
}

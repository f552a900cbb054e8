/*
 * Request entity for a near-POI search around a POI id. Unlike the lat/lon request, searchRangeKm
 * defaults to 0, so the builder's setter supplies the radius.
 */
package com.meltavex.mobile.rmsdk.lbsprivate;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetNearPoisByPidRequest extends RequestBase {

    GetNearPoisByPidRequest() {
    }

    String pid;
    String keyword;
    int searchRangeKm;
    int width = 300;
    int height = 300;
    int level = 5;
    int pageLimit = 10;
    int pageNo = 1;
}

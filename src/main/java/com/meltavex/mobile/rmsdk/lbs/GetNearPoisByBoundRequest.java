/*
 * Request entity for a POI search inside a latitude/longitude box. Width and height default to
 * 300, level to 5, page to 1 and page size to ten. The four bounds start at zero.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * @see BoundPoisBuilder
 */
public class GetNearPoisByBoundRequest extends RequestBase {

    GetNearPoisByBoundRequest() {
    }

    String keyword;
    int width = 300;
    int height = 300;
    int level = 5;
    int pageNo = 1;
    int pageLimit = 10;
    long minLatitude;
    long minLongitude;
    long maxLatitude;
    long maxLongitude;
}

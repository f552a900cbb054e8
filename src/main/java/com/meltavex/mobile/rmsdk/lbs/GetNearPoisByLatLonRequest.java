/*
 * Request entity for a POI search around a point. The radius defaults to 1 km, paging to page 1 of
 * ten, width and height to 300, and level to 5.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetNearPoisByLatLonRequest extends RequestBase {

    GetNearPoisByLatLonRequest() {
    }

    String keyword;
    long latitude;
    long longitude;
    int searchRangeKm = 1;
    int pageNo = 1;
    int pageLimit = 10;
    int width = 300;
    int height = 300;
    int level = 5;
}

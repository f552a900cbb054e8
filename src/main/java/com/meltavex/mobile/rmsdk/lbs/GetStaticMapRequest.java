/*
 * Request entity for a static map. The label starts empty, the keyword null, zoom 0, and both
 * coordinates zero until a caller fills them.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GetStaticMapRequest extends RequestBase {

    GetStaticMapRequest() {
    }

    int width = 300;
    int height = 300;
    int level = 5;
    String label = "";
    String keyword;
    int zoom;
    long longitude = 0L;
    long latitude = 0L;
}

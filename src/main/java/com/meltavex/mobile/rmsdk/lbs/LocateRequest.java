/*
 * Request entity for locating the device. Longitude and latitude default to 255000000 rather than
 * zero, and the private mode and timeout fields start at -1.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class LocateRequest extends RequestBase {

    private static final String METHOD_NAME = "lbs.locate";

    LocateRequest() {
    }

    int outputType;
    int coordinateType;
    long longitude = 255000000L;
    long latitude = 255000000L;
    String clientKey;
    private int locateMode = -1;
    private int locateTimeout = -1;
}

/*
 * Request entity holding a longitude and a latitude for reverse geocoding, created inside this
 * package.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class ReverseGeocodeRequest extends RequestBase {

    ReverseGeocodeRequest() {
    }

    long longitude;
    long latitude;
}

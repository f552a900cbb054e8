/*
 * Request entity holding an address and a city, created only inside this package.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class GeocodeRequest extends RequestBase {

    GeocodeRequest() {
    }

    String address;
    String city;
}

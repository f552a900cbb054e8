/*
 * Checks the JSON text PlaceData.getPlaceData builds from a place id, name, location, coordinates
 * and three flags. source_type is 5 in every result shown, and a missing name is refused.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceDataTest {

    @Test
    public void buildsPlaceJsonAndRefusesMissingName() {
        // With every argument set, all keys appear in a fixed order, and the coordinates are
        // repeated as gps_longitude and gps_latitude.
        assertEquals("{\"place_id\":\"p1\",\"place_name\":\"Cafe\",\"place_location\":\"Main St\","
                + "\"place_longitude\":120,\"place_latitude\":30,\"gps_longitude\":120,\"gps_latitude\":30,"
                + "\"locate_type\":1,\"d\":0,\"privacy\":1,\"source_type\":5}",
                PlaceData.getPlaceData("p1", "Cafe", "Main St", 120, 30, 1, 0, 1));
        // A null id, an empty location and zero coordinates drop those keys, while locate_type, d
        // and privacy stay even when privacy is 0.
        assertEquals("{\"place_name\":\"A\",\"locate_type\":5,\"d\":2,\"privacy\":0,\"source_type\":5}",
                PlaceData.getPlaceData(null, "A", "", 0, 0, 5, 2, 0));
        // Quotes and newlines inside the strings must come out escaped as \" and \n in the JSON
        // text.
        assertEquals("{\"place_name\":\"Cafe \\\"Luna\\\"\",\"place_location\":\"Main St\\n2\",\"locate_type\":5,"
                + "\"d\":2,\"privacy\":0,\"source_type\":5}",
                PlaceData.getPlaceData(null, "Cafe \"Luna\"", "Main St\n2", 0, 0, 5, 2, 0));
        // An empty name must throw IllegalArgumentException; if the call returns instead, the
        // AssertionError on the next line fails the test.
        try {
            PlaceData.getPlaceData("p1", "", "Main St", 120, 30, 1, 0, 1);
            throw new AssertionError("missing name accepted");
        } catch (IllegalArgumentException expected) {
        }
    }
}

/*
 * Builds a JSON object string for a place by hand. Each optional field is appended with a trailing
 * comma, and the string ends with source_type, which has no comma, so no comma dangles before the
 * closing brace. String values are escaped and quoted by JSONObject.quote, while numbers are
 * appended raw. For example, name "A" with zero coordinates, locateType 1, d 0 and privacy 2 gives
 * {"place_name":"A","locate_type":1,"d":0,"privacy":2,"source_type":5}.
 */
package com.meltavex.mobile.rmsdk.lbstools;

import android.text.TextUtils;

import org.json.JSONObject;

public class PlaceData {
    private static int GPS_TYPE = 1;
    private static int NETWORK_TYPE = 2;
    private static int CELL_TYPE = 3;
    private static int WIFI_TYPE = 4;
    private static int MANUAL_TYPE = 5;
    private static int UNKNOWN_TYPE = 0;
    private static int PRIVACY_PUBLIC = 1;
    private static int PRIVACY_FRIENDS = 2;
    private static int DEFAULT_PRIVACY = 0;
    private static final String OPEN_BRACE = "{";
    private static final String CLOSE_BRACE = "}";

    /**
     * 获得位置信息
     *
     * @param placeId    位置ID string,可选
     * @param placeName  位置名称 string，必选
     * @param address    位置描述 string,可选
     * @param placeLong  展示LBS信息位置的经度 long，可选
     * @param placeLat   展示LBS信息位置的纬度 long，可选
     * @param locateType 定位类型
     * @return JSON格式的位置数据
     */
    public static String getPlaceData(String placeId, String placeName,
                                      String address, long placeLong, long placeLat, int locateType, int d, int privacy) {

        StringBuilder data = new StringBuilder(OPEN_BRACE);

        // An empty placeId is omitted rather than written as an empty string.
        if (!TextUtils.isEmpty(placeId)) {
            data.append("\"place_id\":").append(JSONObject.quote(placeId))
                    .append(",");
        }

        // The name is checked only after the placeId has been appended; the exception discards the
        // partial builder.
        if (TextUtils.isEmpty(placeName)) {
            throw new IllegalArgumentException("参数name不能为空.");
        }
        data.append("\"place_name\":").append(JSONObject.quote(placeName))
                .append(",");

        if (!TextUtils.isEmpty(address)) {
            data.append("\"place_location\":").append(JSONObject.quote(address))
                    .append(",");
        }

        // A coordinate of exactly 0 is treated as absent and omitted.
        if (placeLong != 0l) {
            data.append("\"place_longitude\":").append(placeLong)
                    .append(",");
        }

        if (placeLat != 0l) {
            data.append("\"place_latitude\":").append(placeLat)
                    .append(",");
        }

        // The same longitude and latitude are written a second time under gps_ keys. Longitude 116
        // with latitude 0 yields place_longitude and gps_longitude but no latitude keys.
        if (placeLong != 0l) {
            data.append("\"gps_longitude\":").append(placeLong)
                    .append(",");
        }

        if (placeLat != 0l) {
            data.append("\"gps_latitude\":").append(placeLat)
                    .append(",");
        }

        // locate_type, d and privacy are always written, even when zero.
        data.append("\"locate_type\":").append(locateType).append(",");
        data.append("\"d\":").append(d).append(",");
        data.append("\"privacy\":").append(privacy).append(",");
        // The source type is always 5 and is the last field, so it carries no trailing comma.
        data.append("\"source_type\":").append(5);

        data.append(CLOSE_BRACE);
        return data.toString();
    }
}

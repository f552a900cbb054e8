/*
 * Turns search arguments into request entities and hands each one to the shared RMConnectCenter,
 * paired with a listener built from this manager. init must run first, because it stores the
 * context and callback and fetches connectCenter, which every search dereferences when it sends.
 * Every paged search requires a positive pageNo and pageLimit, and the radius searches also
 * require a positive searchRangeKm. For the bound, lat/lon and keyword searches the builder
 * already exists when the paging checks throw, while searchNearPoisByPid validates everything
 * before building. reverseGeocode is the one path with no checks.
 */
package com.meltavex.mobile.rmsdk.lbs;

import android.content.Context;
import android.text.TextUtils;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.exception.RMConnectException;
import com.meltavex.mobile.rmsdk.lbsprivate.GetNearPoisByPidRequest;
import com.meltavex.mobile.rmsdk.lbsprivate.NearPidPoisBuilder;

/**
 * Each search validates its arguments, fills a request through a builder and sends it through
 * connectCenter with a listener that holds this manager. Invalid input throws RMConnectException
 * before anything is sent.
 */
public class RenRenSearchManager {

    private static final String TAG = "RenRenSearchManager";
    private static final int DEFAULT_PAGE_LIMIT = 10;
    private static final int DEFAULT_RANGE_KM = 1;
    private static final int MIN_PAGE_NO = 1;
    private static final String EMPTY_RESULT_MSG = "返回数据为空";
    private static final String REQUIRED_PARAM_MSG = "必选参数不能为空";
    private static final String INVALID_PARAM_MSG = "参数无效";
    /**
     * Set by init; unlike the other fields it is visible to the package.
     */
    SearchCallback callback;
    /**
     * Null until init runs, so calling a search before init fails with a NullPointerException at
     * send.
     */
    private RMConnectCenter connectCenter;
    private Context context;

    /**
     * 根据地理坐标系统的经纬度范围搜索POI。
     *
     * @param minLatitude  区域左下方的纬度。
     * @param minLongitude 区域左下方的经度。
     * @param maxLatitude  区域右上方的纬度。
     * @param maxLongitude 区域右上方的经度。
     * @param page         页码，从1开始
     * @param pageLimit    页面大小
     */
    private void searchBound(long minLatitude, long minLongitude, long maxLatitude, long maxLongitude, int page, int pageLimit) throws RMConnectException {
        // The builder takes the four bounds in the same order as this method. Its request fields
        // are then overwritten directly.
        BoundPoisBuilder builder = new BoundPoisBuilder(minLatitude, minLongitude, maxLatitude, maxLongitude);
        // A non-positive page or page limit throws without sending. Both checks run after
        // the builder is created.
        if (page <= 0) {
            throw new RMConnectException("非法的参数pageNo值:" + page);
        }
        page = page > 0 ? page : MIN_PAGE_NO;
        builder.request.pageNo = page;

        // For example, a pageLimit of -5 throws with a message ending in -5, and nothing is sent.
        if (pageLimit <= 0) {
            throw new RMConnectException("非法的参数pageLimit值:" + pageLimit);
        }
        builder.request.pageLimit = pageLimit;

        GetNearPoisByBoundRequest request = builder.request;
        // The response goes to a BoundPoisListener that holds this manager.
        connectCenter.send(request, new BoundPoisListener(this));
    }

    /**
     * 根据经纬度搜索POI。
     *
     * @param longtitude    地理坐标系统的经度。
     * @param latitude      地理坐标系统的纬度。
     * @param keyword       需要搜索的关键字
     * @param searchRangeKm 搜索半径
     * @param page          页码，从1开始
     * @param pageLimit     页面大小
     */
    private void searchLatLon(long longtitude, long latitude, String keyword, int searchRangeKm, int page, int pageLimit) throws RMConnectException {
        // Longitude comes first here and in the builder, the reverse of the bound search's
        // latitude-first order.
        LatLonPoisBuilder builder = new LatLonPoisBuilder(longtitude, latitude);
        // A null or empty keyword leaves the request's keyword at its null default.
        if (!TextUtils.isEmpty(keyword)) {
            builder.request.keyword = keyword;
        }
        // The radius is checked before the page, so a range of 0 with a page of 0 reports the
        // range message.
        if (searchRangeKm <= 0) {
            throw new RMConnectException("非法的参数searchRangeKM值:" + searchRangeKm);
        }
        builder.request.searchRangeKm = searchRangeKm;

        // As in searchBound, a non-positive page throws after the builder and keyword are already
        // set.
        if (page <= 0) {
            throw new RMConnectException("非法的参数pageNo值:" + page);
        }
        page = page > 0 ? page : MIN_PAGE_NO;
        builder.request.pageNo = page;

        if (pageLimit <= 0) {
            throw new RMConnectException("非法的参数pageLimit值:" + pageLimit);
        }
        builder.request.pageLimit = pageLimit;

        GetNearPoisByLatLonRequest request = builder.request;
        // Results are routed to a LatLonPoisListener wrapping this manager.
        connectCenter.send(request, new LatLonPoisListener(this));
    }


    /**
     * Must precede any search. It stores the caller's context and callback, and every listener
     * later built from this manager is created after it.
     */
    private void init(Context context, SearchCallback callback) {
        this.context = context;
        this.callback = callback;
        connectCenter = RMConnectCenter.getInstance(context);
    }

    /**
     * 根据POID获得POI的详细信息。
     *
     * @param pid POI对象id
     */
    private void searchPoiByPid(String pid) throws RMConnectException {
        // The pid is checked before any builder is created, so an empty id builds nothing.
        if (TextUtils.isEmpty(pid)) {
            throw new RMConnectException("pid必选参数不能为空");
        }

        PoiByPidBuilder builder = new PoiByPidBuilder(pid);
        GetPoiByPidRequest request = builder.request;
        connectCenter.send(request, new PoiByPidListener(this));
    }


    /**
     * 获取静态地图。
     *
     * @param label     指定的静态地图上的标签名称
     * @param longitude 地理坐标系统的经度。
     * @param latitude  地理坐标系统的纬度。
     * @param keyWord   需要搜索的关键字
     * @param zoom      指定静态地图缩放级别，为0时不设置
     */
    private void getStaticMap(String label, long longitude, long latitude, String keyWord, int zoom) throws RMConnectException {
        // The builder is created before validation, but nothing is sent if validation fails.
        StaticMapBuilder builder = new StaticMapBuilder();
        // Rejects only when there is no keyword and both coordinates are exactly zero. Longitude 0
        // with latitude 5 passes.
        if (TextUtils.isEmpty(keyWord) && longitude == 0L && latitude == 0L) {
            throw new RMConnectException(INVALID_PARAM_MSG);
        }

        // A keyword wins. When one is given, the coordinates are ignored and stay at their zero
        // defaults; otherwise both coordinates are copied.
        if (TextUtils.isEmpty(keyWord)) {
            builder.request.latitude = latitude;
            builder.request.longitude = longitude;
        } else {
            builder.request.keyword = keyWord;
        }

        // An empty label keeps the request's default empty string.
        if (!TextUtils.isEmpty(label)) {
            builder.request.label = label;
        }
        // A zoom of 0 means unset, which leaves the request's zoom at its default of 0.
        if(zoom!=0){
            builder.request.zoom = zoom;
        }
        GetStaticMapRequest request = builder.request;
        connectCenter.send(request, new StaticMapListener(this));
    }

    /**
     * 根据地址进行地理编码。
     *
     * @param city    城市
     * @param address location中的地址描述
     */
    private void geocode(String city,String address) throws RMConnectException {
        // Both values are required. An empty value for either throws the shared required-parameter
        // message.
        if (TextUtils.isEmpty(address)||TextUtils.isEmpty(city)) {
            throw new RMConnectException(REQUIRED_PARAM_MSG);
        }

        // The builder takes the address first and the city second, the reverse of this method's
        // parameter order.
        GeocodeRequest request = new GeocodeBuilder(address,city).request;
        connectCenter.send(request, new GeocodeListener(this));
    }

    /**
     * 根据关键字搜索POI。
     *
     * @param page      页码，从1开始
     * @param pageLimit 页面大小
     * @param keyWord   需要搜索的关键字
     * @param cityCode  POI所在城市的编码（必选参数）
     */

    private void searchKeyword(String cityCode, String keyWord, int page, int pageLimit) throws RMConnectException {
        // The city is checked before the keyword, so when both are empty the city message is
        // thrown.
        if (TextUtils.isEmpty(cityCode)) {
            throw new RMConnectException("city必选参数不能为空");
        }
        if (TextUtils.isEmpty(keyWord)) {
            throw new RMConnectException("keyWord必选参数不能为空");
        }

        KeywordPoisBuilder builder = new KeywordPoisBuilder(cityCode, keyWord);

        // The page is validated only after the builder is created with the city and keyword.
        if (page <= 0) {
            throw new RMConnectException("非法的参数pageNo值:" + page);
        }
        page = page > 0 ? page : MIN_PAGE_NO;
        builder.request.pageNo = page;

        if (pageLimit <= 0) {
            throw new RMConnectException("非法的参数pageLimit值:" + pageLimit);
        }
        builder.request.pageLimit = pageLimit;

        GetPoisByKeywordRequest request = builder.request;
        // Results are routed to a KeywordPoisListener wrapping this manager.
        connectCenter.send(request, new KeywordPoisListener(this));
    }

    /**
     * 根据POI id在一定范围内搜索附近的POI。
     *
     * @param pid           POI对象id
     * @param keyword       需要搜索的关键字
     * @param searchRangeKm 搜索半径
     * @param pageNo        页码，从1开始
     * @param pageLimit     页面大小
     */
    private void searchNearPoisByPid(String pid, String keyword, int searchRangeKm, int pageNo, int pageLimit) throws RMConnectException {
        // The checks run in the order pid, range, page, limit, and the first failure decides the
        // message.
        if (TextUtils.isEmpty(pid)) {
            throw new RMConnectException("pid必选参数不能为空");
        }
        if (searchRangeKm <= 0) {
            throw new RMConnectException("searchRangeKM参数无效");
        }
        if (pageNo <= 0) {
            throw new RMConnectException("pageNo参数无效");
        }
        if (pageLimit <= 0) {
            throw new RMConnectException("pageLimit参数无效");
        }

        // Uses the setter-style builder from lbsprivate and build(), rather than writing request
        // fields directly.
        NearPidPoisBuilder builder = new NearPidPoisBuilder(pid);
        // An empty keyword is skipped, leaving the request's keyword at its null default.
        if (!TextUtils.isEmpty(keyword)) {
            builder.setKeyword(keyword);
        }
        builder.setSearchRangeKm(searchRangeKm);
        builder.setPageNo(pageNo);
        builder.setPageLimit(pageLimit);

        GetNearPoisByPidRequest request = builder.build();
        connectCenter.send(request, new NearPidPoisListener(this));
    }

    /**
     * 根据地理坐标系统的经纬度进行反向地理编码。
     *
     * @param longtitude 地理坐标系统的经度。
     * @param latitude   地理坐标系统的纬度。
     */
    private void reverseGeocode(long longtitude, long latitude) {
        // No validation and no checked exception, so any coordinates, including zero, are sent.
        // Longitude comes first.
        ReverseGeocodeRequest request = new ReverseGeocodeBuilder(longtitude, latitude).request;
        connectCenter.send(request, new ReverseGeocodeListener(this));
    }

}

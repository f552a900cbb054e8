/*
 * Request entity for a keyword POI search. City and keyword start as empty strings rather than
 * null. Paging defaults to page 1 of ten, width and height to 300, and level to 5.
 */
package com.meltavex.mobile.rmsdk.lbs;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

/**
 * 该实体控制关键字查询POI。
 *
 * @see KeywordPoisBuilder
 */
public class GetPoisByKeywordRequest extends RequestBase {

    private static final String METHOD_NAME = "lbs.getPoisByKeyword";

    GetPoisByKeywordRequest() {
    }

    String city = "";
    String keyword = "";
    int pageNo = 1;
    int pageLimit = 10;
    int width = 300;
    int height = 300;
    int level = 5;
}

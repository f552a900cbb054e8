/*
 * Turns JSON text into objects through one shared JsonMapper that is created on first use. parse
 * maps text to any given class. It returns null for empty text, a null class or any mapping
 * exception. parseError maps text to ErrorResponse and also returns null when the result carries
 * no error.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.beanrequest;

import android.text.TextUtils;

import com.meltavex.mobile.rmsdk.core.json.JsonMapper;

public class JsonUtils {
    private static JsonMapper mapper;

    public static Object parse(String src, Class clazz) {
        Object obj = null;
        if (!TextUtils.isEmpty(src) && clazz != null) {
            if (mapper == null) {
                mapper = new JsonMapper();
            }
            try {
                obj = mapper.fromJson(src, clazz);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    public static ErrorResponse parseError(String result) {
        ErrorResponse error;
        if (TextUtils.isEmpty(result)) {
            error = null;
        } else {
            if (mapper == null) {
                mapper = new JsonMapper();
            }
            try {
                error = (ErrorResponse) mapper.fromJson(result, ErrorResponse.class);
                // A parsed error with code 0 and a null message is treated as no error. A success
                // body therefore yields null, while code 0 with a message, or any nonzero code, is
                // returned.
                if (error != null && error.getErrorCode() == 0 && error.getErrorMsg() == null) {
                    error = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                error = null;
            }
        }
        return error;
    }
}

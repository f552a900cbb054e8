/*
 * Request entity carrying a score and a remark, creatable only from its package or a subclass.
 */
package com.meltavex.mobile.rmsdk.game;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class ScoreUploadRequest extends RequestBase {
    protected ScoreUploadRequest() {
    }

    int score;
    String remark;
}

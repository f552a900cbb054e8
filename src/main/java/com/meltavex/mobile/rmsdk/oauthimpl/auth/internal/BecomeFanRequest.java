/*
 * Carries a numeric user id for a become-fan call and names BecomeFanResponse as the type its
 * reply is decoded into.
 */
package com.meltavex.mobile.rmsdk.oauthimpl.auth.internal;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class BecomeFanRequest extends RequestBase {
    long userId;

    BecomeFanRequest() {
        this((byte) 0);
    }

    private BecomeFanRequest(byte b) {
    }

    private void setUserId(long userId) {
        this.userId = userId;
    }

    private long getUserId() {
        return this.userId;
    }

    /**
     * LoginLogic.becomeFan casts each reply to this class, so the two must stay in step.
     */
    @Override
    public final Class getResponseClass() {
        return BecomeFanResponse.class;
    }
}

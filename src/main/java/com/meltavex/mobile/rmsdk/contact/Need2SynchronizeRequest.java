/*
 * Request extending RequestBase that holds one long sync time, with private accessors.
 */
package com.meltavex.mobile.rmsdk.contact;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class Need2SynchronizeRequest extends RequestBase {
    long syncTime;
    
    private void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }
    
    private long getSyncTime() {
        return syncTime;
    }
}

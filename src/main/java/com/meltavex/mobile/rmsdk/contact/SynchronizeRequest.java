/*
 * Request extending RequestBase that holds one sync token string, read and written by private
 * accessors.
 */
package com.meltavex.mobile.rmsdk.contact;

import com.meltavex.mobile.rmsdk.core.base.RequestBase;

public class SynchronizeRequest extends RequestBase {
    String syncToken;
    
    private void setSyncToken(String syncToken) {
        this.syncToken = syncToken;
    }
    
    private String getSyncToken() {
        return syncToken;
    }
}

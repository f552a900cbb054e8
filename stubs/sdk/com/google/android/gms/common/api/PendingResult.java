// Stand-in for Google Play services (not here): the result of a call, handed to its callback on
// the main thread. a() is setResultCallback.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) { this.result = result; }

    public void a(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() { callback.onResult(result); }
        });
    }
}

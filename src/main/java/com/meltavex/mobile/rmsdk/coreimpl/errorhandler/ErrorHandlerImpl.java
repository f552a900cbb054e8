/*
 * Implements ErrorHandler on top of the ServerErrorUtils singleton. fetchErrorInfo sends an
 * error-info request through RMConnectCenter and passes the returned entries to ServerErrorUtils,
 * which replaces and persists its code-to-message table. getErrorMessage then reads codes from
 * that stored table.
 */
package com.meltavex.mobile.rmsdk.coreimpl.errorhandler;

import android.content.Context;
import android.util.Log;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;
import com.meltavex.mobile.rmsdk.core.errorhandler.ErrorHandler;
import com.meltavex.mobile.rmsdk.core.exception.RMConnectException;

import java.util.Arrays;

public class ErrorHandlerImpl implements ErrorHandler {

	private static final String TAG = "ErrorHandlerImpl";
	private static final boolean DEBUG = true;
	
	private Context context;
	
	private static void LOGD(String msg) {
		if (DEBUG) {
			Log.d(TAG, msg);
		}
	}

	private ErrorHandlerImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public final String getErrorMessage(long key) {
		return ServerErrorUtils.getInstance(context).getErrorMessage(key);
	}

	@Override
	public final void fetchErrorInfo() {
		RMRequest request = new ErrorRequestBuilder().build();
		try {
			// The reply is cast to ErrorResponse. A null reply or a null entry array leaves the
			// stored table as it was.
			ErrorResponse errorResp = (ErrorResponse)RMConnectCenter.getInstance(context).sendRequest(request);
			if (errorResp != null) {
				LOGD("[[getErrorMessage]]" + errorResp.toString());
				ErrorEntry[] entries = errorResp.getEntries();
				if (entries != null) {
					ServerErrorUtils.getInstance(context).updateErrorInfo(Arrays.asList(entries));
				}
			}
		} catch (RMConnectException e) {
			// A connect failure is only printed, so the caller gets no signal, and the previously
			// stored messages stay in use.
			e.printStackTrace();
		}
	}

}

/*
 * Asks the system for one runtime permission, named by the permissionType extra, and finishes with
 * result 1 when it is granted or 2 otherwise. A missing extras bundle, the back key, or a second
 * resume that arrives without a permission result all finish with 2. The state field moves from 1
 * to 2 on the first resume and to 3 once a result arrives, and at 3 the resume check no longer
 * finishes the activity.
 */
package com.solsatra.android.ANMP.GloftHOHM.PackageUtils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class PermissionActivity extends Activity
{
	private final int resultGranted = 1;
	private final int resultDenied = 2;

	private final int stateResult = 3;
	private int state = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle params = getIntent().getExtras();

		if (params != null)
		{
			String permissionType = params.getString("permissionType");

			// 701 is the request code matched in onRequestPermissionsResult; a result for any
			// other code leaves the activity open.
			requestPermissions(new String[] {permissionType}, 701);

			state = 1;

		}
		else
		{
			setResult(resultDenied);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(resultDenied);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		state = stateResult;

		if(requestCode == 701)
		{
			// An interrupted request delivers empty results, which counts as a denial
			setResult((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? resultGranted : resultDenied));
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// First resume follows the request; a second one without a result means the user left the dialog
		if (state == 1)
		{
			state = 2;
		}
		else if (state == 2)
		{
			setResult(resultDenied);
			finish();
		}
	}
}

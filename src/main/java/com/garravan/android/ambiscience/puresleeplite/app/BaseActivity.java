/*
 * Base activity that sets Const.CONTEXT and the storage mode from the "MODE" preference. It stops
 * the app's service on pause unless the pause follows a Back press. mIsPredictedTransition is
 * reset on create and resume, set on the first Back key-down, and read in onPause.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;

public class BaseActivity extends Activity {
	protected boolean mIsPredictedTransition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsPredictedTransition = false;
		Const.CONTEXT = this;
		System.out.println("[ CALLED STORAGE PATH  STRAT ]");
		// A MODE value other than "SdCard" or "PrivateData" leaves the mode unchanged.
		if (Pref.getValue("MODE", "").equals("SdCard")) {
			Const.setMode(0);
		}
		if (Pref.getValue("MODE", "").equals("PrivateData")) {
			Const.setMode(1);
		}
		System.out.println("[ CALLED STORAGE PATH  END ]");

	}

	@Override
	public void onResume() {
		super.onResume();
		mIsPredictedTransition = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!mIsPredictedTransition) {
			AmbiSciApp.getApp(this).stopService(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key repeats are ignored, so only the first Back press marks the pause as expected.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			mIsPredictedTransition = true;
		}
		return super.onKeyDown(keyCode, event);

	}
}

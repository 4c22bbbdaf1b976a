/*
 * Shows the info screen, whose button opens the web link in whatever app handles it, and closes
 * the screen when the app's shutdown notice arrives.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.R;

/**
 * Info screen that opens the web link. It closes itself when the app shuts down.
 */
public class InfoView extends BaseActivity {

	private AmbiSciApp mAmbiSciApp;
	private IShutdownListener mShutdownListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.infoview);

		mAmbiSciApp = AmbiSciApp.getApp(this);
		initialize();

		// The listener exists only after initialize runs, so registering must come after it;
		// onDestroy unregisters this same object.
		mAmbiSciApp.registerListener(mShutdownListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmbiSciApp.unRegisterListener(mShutdownListener);
	}

	private void initialize() {
		Button linkButton = (Button) findViewById(R.id.ambisci_weblink_button);
		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, AmbiSciConstants.TELSASOFT_WEB_LINK);
				startActivity(i);
			}
		});

		mShutdownListener = new IShutdownListener.Stub() {
			@Override
			public void shutdown() throws RemoteException {
				// The flag is set before finish, so it is already true when the screen's closing
				// callbacks run.
				mIsPredictedTransition = true;
				finish();
			}
		};
	}
}

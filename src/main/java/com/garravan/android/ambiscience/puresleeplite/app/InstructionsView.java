/*
 * Shows a static instructions screen with two buttons. One reopens the effects screen and closes
 * this one, and the other hands a constant web link to the system with ACTION_VIEW. The shutdown
 * listener is created in initialize, registered in onCreate after that, and unregistered in
 * onDestroy.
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

public class InstructionsView extends BaseActivity {

	private AmbiSciApp mAmbiSciApp;
	private IShutdownListener mShutdownListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instructions_view);

		mAmbiSciApp = AmbiSciApp.getApp(this);
		initialize();

		mAmbiSciApp.registerListener(mShutdownListener);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmbiSciApp.unRegisterListener(mShutdownListener);
	}

	private void initialize() {
		Button backToEffectsButton = (Button) findViewById(R.id.back_to_effects_button);
		backToEffectsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flags the move as an expected in-app transition before starting the effects
				// screen.
				mIsPredictedTransition = true;
				startActivity(new Intent(InstructionsView.this, EffectView.class));
				// Finishing here keeps this screen from staying on the back stack behind the
				// effects screen.
				finish();
			}
		});

		Button linkButton = (Button) findViewById(R.id.ambisci_weblink_button);
		linkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW lets whichever installed app handles the link's URI open it.
				Intent i = new Intent(Intent.ACTION_VIEW, AmbiSciConstants.TELSASOFT_WEB_LINK);
				startActivity(i);
			}
		});

		mShutdownListener = new IShutdownListener.Stub() {
			@Override
			public void shutdown() throws RemoteException {
				// Unlike the in-app navigation above, shutdown clears the flag before closing the
				// screen.
				mIsPredictedTransition = false;
				finish();
			}
		};
	}
}

/*
 * Screen for picking, playing and stopping a sound effect through the bound service. A spinner of
 * display names sets the selected index, and Play looks up that index's resource name. Play only
 * sends the name to the service when Storage.verifyFile accepts it; otherwise it shows a dialog
 * naming the file to download. A seek bar sends the effect volume to the service as it moves, and
 * the stored volume preference is read on resume and written on pause and destroy. On creation,
 * the spinner is set to the effect the service reports as playing.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.Storage;

public class EffectView extends BaseActivity
{

	/**
	 * Passed to MyAdapter as the top/bottom and left/right padding of each drop-down row.
	 */
	private static final int SPINNER_ITEM_TOP_BOTTOM_PADDING = 20;
	private static final int SPINNER_ITEM_SIDE_PADDING = 5;

	private AmbiSciApp mAmbiSciApp;
	private IAmbiSciService mService;
	/**
	 * Keeps the effect volume preference between visits to this screen.
	 */
	private AmbiSciStorage mAmbiSciStorage;
	private Spinner mAudioListView;
	private int mSelectedEffect;
	private IShutdownListener mShutdownListener;
	private int mEffectVolume;
	private SeekBar mSeekBar;

	private OnClickListener mButtonClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{

			case R.id.home_button:
				mIsPredictedTransition = true;
				startActivity(new Intent(EffectView.this, HomeView.class));
				finish();
				break;

			case R.id.stop_button:
				if (mService != null)
				{
					try
					{
						mService.stopEffect();
					} catch (RemoteException e)
					{
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				break;

			case R.id.play_button:
				// INVALID_POSITION means no effect is selected, so Play does nothing.
				if (mService != null && mSelectedEffect != AmbiSciApp.INVALID_POSITION)
				{
					try
					{
						// first check to see if we have the file
						String resourceName = mAmbiSciApp.getEffectResourceName(mSelectedEffect);
						// If the file is missing, the dialog is shown and no play request is made.
						if (Storage.verifyFile(resourceName))
						{
							// then play it
							resourceName = mAmbiSciApp.getEffectResourceName(mSelectedEffect);
							// An empty name sends nothing to the service, even after the file
							// check passes.
							if (!TextUtils.isEmpty(resourceName))
								mService.playEffect(resourceName, mEffectVolume);
						} else
						{
							String msg = "To play \""
									+ mAmbiSciApp.getEffectDisplayName(mSelectedEffect)
									+ "\",You need to download \""
									+ mAmbiSciApp.getEffectResourceName(mSelectedEffect) + "\"";
							showErrorDialog("Missing Information", msg).show();
						}

					} catch (RemoteException e)
					{
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				break;

			case R.id.effects_infobutton:
				mIsPredictedTransition = true;
				// Unlike Home, this does not call finish, so going back from InstructionsView
				// returns here.
				startActivity(new Intent(EffectView.this, InstructionsView.class));
				break;

			default:
				break;

			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.effect_view);

		mAmbiSciApp = AmbiSciApp.getApp(this);
		mService = mAmbiSciApp.getService();
		mAmbiSciStorage = mAmbiSciApp.getStorage();

		initialize();

		mAmbiSciApp.registerListener(mShutdownListener);

	}

	@Override
	public void onPause()
	{
		// Saves the slider position so onResume can restore it after the screen returns.
		mAmbiSciStorage.setEffectVolumePreference(mSeekBar.getProgress());
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mEffectVolume = mAmbiSciStorage.getEffectVolumePreference();
		// Changing progress fires onProgressChanged, which also sends the restored volume to the
		// service.
		mSeekBar.setProgress(mEffectVolume);
	}

	@Override
	public void onDestroy()
	{

		super.onDestroy();

		mAmbiSciStorage.setEffectVolumePreference(mSeekBar.getProgress());

		mAmbiSciApp.unRegisterListener(mShutdownListener);

	}

	private void initialize()
	{

		// Stays INVALID_POSITION until the spinner reports a row or updateList finds the playing
		// effect.
		mSelectedEffect = AmbiSciApp.INVALID_POSITION;

		Button homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(mButtonClickListener);

		Button infoButton = (Button) findViewById(R.id.effects_infobutton);
		infoButton.setOnClickListener(mButtonClickListener);

		Button button = (Button) findViewById(R.id.play_button);
		button.setOnClickListener(mButtonClickListener);

		button = (Button) findViewById(R.id.stop_button);
		button.setOnClickListener(mButtonClickListener);

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		ImageView volumeImage = (ImageView) findViewById(R.id.scaleimage);
		// Run before the first setProgress.
		mAmbiSciApp.fixSeekBarView(mSeekBar, volumeImage);
		mSeekBar.setProgress(mAmbiSciStorage.getEffectVolumePreference());

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar v, int progress, boolean fromUser)
			{
				if (mService != null)
				{
					try
					{
						// mEffectVolume is updated only after the service call succeeds, so Play
						// uses the last volume the service accepted.
						mService.setEffectVolume(progress);
						mEffectVolume = progress;
					} catch (RemoteException e)
					{
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		mAudioListView = (Spinner) findViewById(R.id.pickerlistView);

		String[] audioResources = getResources().getStringArray(R.array.effects_display_names);
		MyAdapter adapter = new MyAdapter(this, android.R.layout.simple_spinner_item, audioResources);
		adapter.setDropDownPadding(SPINNER_ITEM_SIDE_PADDING, SPINNER_ITEM_TOP_BOTTOM_PADDING,
				SPINNER_ITEM_SIDE_PADDING, SPINNER_ITEM_TOP_BOTTOM_PADDING);
		mAudioListView.setAdapter(adapter);

		mAudioListView
				.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
				{

					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position,
							long id)
					{
						// The spinner row index is used directly as the effect index for the name
						// lookups.
						mSelectedEffect = position;

						// first check to see if we have the file
						String resourceName = mAmbiSciApp.getEffectResourceName(mSelectedEffect);
						// Spinner also reports its first row when laid out, so a missing file for
						// that row can show the dialog as soon as the screen opens.
						if (!Storage.verifyFile(resourceName))
						{
							String msg = "To play \""
									+ mAmbiSciApp.getEffectDisplayName(mSelectedEffect)
									+ "\",You need to download \""
									+ mAmbiSciApp.getEffectResourceName(mSelectedEffect) + "\"";
							showErrorDialog("Missing Information", msg).show();
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView)
					{

					}

				});

		// Runs after the selection listener is attached, so setSelection there goes through the
		// same missing-file check.
		updateList();

		// Created last in initialize; onCreate registers it right after initialize returns.
		mShutdownListener = new IShutdownListener.Stub()
		{

			@Override
			public void shutdown() throws RemoteException
			{
				mIsPredictedTransition = true;
				finish();
			}
		};

	}

	private void updateList()
	{

		// Stays null if there is no service or the call fails, which leaves the selection
		// unchanged.
		String playingEffect = null;

		if (mService != null)
		{
			try
			{
				playingEffect = mService.getPlayingEffect();
			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}

		if (!TextUtils.isEmpty(playingEffect))
		{
			// If the playing name is not found, mSelectedEffect becomes INVALID_POSITION and Play does
			// nothing until a row is picked.
			mSelectedEffect = mAmbiSciApp.getEffectResourcePosition(playingEffect);
			if (mSelectedEffect != AmbiSciApp.INVALID_POSITION)
			{
				// Only a found position is applied to the spinner.
				mAudioListView.setSelection(mSelectedEffect);
			}
		}

	}

	/**
	 * Builds the dialog but does not show it; callers call show(). The OK button has no listener,
	 * so it only closes the dialog.
	 */
	private Dialog showErrorDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, null);
		AlertDialog alert = builder.create();
		return alert;
	}

}

/*
 * Runs the main player screen, which wires its buttons, a volume seek bar and a track list to the
 * service fetched from the app object, and forwards play, pause, stop and volume changes to it as
 * remote calls that are logged if they fail. onCreate fetches the service and storage before
 * initialize, because initialize reads both, and it registers the shutdown and alarm listeners
 * only after initialize has created them. mSelectedTrack is shared by list taps, updateList and
 * the play button. The volume is written to storage on pause and destroy, and read back on resume.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.garravan.android.ambiscience.puresleeplite.IAlarmListener;
import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;
import com.garravan.android.ambiscience.puresleeplite.utils.Storage;

public class HomeView extends BaseActivity {

	private ToggleButton mAlarmButton;
	private ListView mAudioListView;
	private SeekBar mSeekBar;

	private AmbiSciApp mAmbiSciApp;
	private AmbiSciStorage mAmbiSciStorage;
	private IAmbiSciService mService;
	private IShutdownListener mShutdownListener;
	private IAlarmListener mAlarmListener;

	private String[] strExisted = null;
	/**
	 * Row index in the track list of the track Play will start. INVALID_POSITION means nothing is
	 * selected.
	 */
	private int mSelectedTrack;

	/**
	 * Volume passed to playTrack. It is reloaded from storage on resume and updated by the seek
	 * bar only when the service call succeeds.
	 */
	private int mTrackVolume;
	protected boolean mActive = true;

	/**
	 * One listener is shared by every button on the screen and dispatches on the view id.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.stop_button:
				if (mService != null) {
					try {
						mService.stopTrack();
					} catch (RemoteException e) {
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				break;
			case R.id.play_button:
				// INVALID_POSITION means no track is selected. Play does nothing until updateList or a
				// list tap sets a position.
				if (mService != null && mSelectedTrack != AmbiSciApp.INVALID_POSITION) {
					try {
						// The track file must exist on storage before it is handed to the service.
						// Otherwise a dialog names the file the user has to download.
						if (Storage.verifyFile(mAmbiSciApp.getTrackResourceName(mSelectedTrack))) {
							String resource = mAmbiSciApp.getTrackResourceName(mSelectedTrack);
							if (!TextUtils.isEmpty(resource))
								mService.playTrack(resource, mTrackVolume);
						} else {
							// The track file has not been downloaded yet
							System.out.println("[ FILE NOT FOUND ] "+ mAmbiSciApp.getTrackDisplayName(mSelectedTrack) );
							String strBody = "To play \"" + mAmbiSciApp.getTrackDisplayName(mSelectedTrack) + "\",";
							strBody = strBody + "You need to download \"" + mAmbiSciApp.getTrackResourceName(mSelectedTrack) + "\"";
							showErrorDialog("Missing Information",strBody).show();
						}
					} catch (RemoteException e) {
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				break;
			case R.id.effect_button:
				// Each jump to another in-app screen first sets this inherited flag.
				mIsPredictedTransition = true;
				startActivity(new Intent(HomeView.this, EffectView.class));
				break;
			case R.id.alarm_button:
				// A ToggleButton flips itself before onClick runs, so this undoes that flip. The
				// real alarm state is set again from storage in onResume and by the alarm
				// listener.
				mAlarmButton.setChecked(!mAlarmButton.isChecked());
				mIsPredictedTransition = true;
				startActivity(new Intent(HomeView.this, AlarmPage.class));
				break;
			case R.id.presets_button:
				mIsPredictedTransition = true;
				startActivity(new Intent(HomeView.this, PresetsView.class));
				break;
			case R.id.pause_button:
				if (mService != null) {
					try {
						mService.pauseTrack();
					} catch (RemoteException e) {
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				break;
			case R.id.timer_button:				
				mIsPredictedTransition = true;
				startActivity(new Intent(HomeView.this, CountdownTimerPage.class));
				break;
			case R.id.quitbutton:
				// Quitting goes through a confirmation dialog rather than exiting at once.
				processAppExit();
				break;
			case R.id.infobutton:				
				mIsPredictedTransition = true;
				startActivity(new Intent(HomeView.this, InfoView.class));
				break;
			case R.id.home_btnDownWav:
				mAlarmButton.setChecked(!mAlarmButton.isChecked());
				mIsPredictedTransition = true;
				if (mService != null) {
					try {
						// Playback is stopped before the download screen opens.
						mService.stopTrack();
					} catch (RemoteException e) {
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
				startActivity(new Intent(HomeView.this, AmbiSciSound.class));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_view);

		strExisted = Storage.verifyMusicAvailable(Const.DATA_MUSIC);
		// Stays INVALID_POSITION until updateList picks a row during initialize.
		mSelectedTrack = AmbiSciApp.INVALID_POSITION;

		// The app, service and storage must be fetched before initialize, which reads storage for
		// the seek bar and queries the service in updateList.
		mAmbiSciApp = AmbiSciApp.getApp(this);
		mService = mAmbiSciApp.getService();
		mAmbiSciStorage = mAmbiSciApp.getStorage();
		initialize();

		// The listeners are created inside initialize, so registering them any earlier would pass
		// null.
		mAmbiSciApp.registerListener(mShutdownListener);
		mAmbiSciApp.registerListener(mAlarmListener);
	}

	@Override
	public void onPause() {
		// The seek bar position is saved as the volume preference so that onResume can restore it.
		mAmbiSciStorage.setTrackVolumePreference(mSeekBar.getProgress());
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mTrackVolume = mAmbiSciStorage.getTrackVolumePreference();
		// If the stored value differs from the current progress, setProgress fires
		// onProgressChanged, which pushes the volume to the service.
		mSeekBar.setProgress(mTrackVolume);
		mAlarmButton.setChecked(mAmbiSciStorage.isAlarmSet());

		// Syncs the selection with whatever the service is playing, for example after returning
		// from another screen.
		updateList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mAmbiSciStorage.setTrackVolumePreference(mSeekBar.getProgress());
		mAmbiSciApp.unRegisterListener(mShutdownListener);
		mAmbiSciApp.unRegisterListener(mAlarmListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back is handled, and auto-repeats are ignored. Because the
		// method returns false without calling super, the event is never reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			processAppExit();
		}
		return false;
	}

	public void initialize() {		
		// The welcome alert appears while the preference equals "True" exactly. Choosing No stores
		// "false", which fails the comparison, so the alert stays hidden after that.
		if(Pref.getValue("TAP_SHOW","True").equals("True"))
		{
			AlertDialog alertDialog = new AlertDialog.Builder(Const.CONTEXT).create();
			alertDialog.setMessage("Welcome to AmbiScience.\n" +
					"To get started, tap on \n" +
					"the 'download' button below\n" +
					"to get the necessary files.\n\n" +
					"This free version has several\n" +
					"tracks from our paid versions,\n" +
					"including:Pure Sleep(PS), 40+\n" +
					"Binaurals(40), BrainPower(BP)\n" +					
					"and others.\n\n" +
					"Apps require 2.2 or 4.1+\n" +
					"to run properly.\n\n" +
					"Show this alert again?"
			);
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface d, int i){
						Pref.setValue("TAP_SHOW","True");
					}
			});
			alertDialog.setButton2("No",  new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface d, int i){
					Pref.setValue("TAP_SHOW","false");
				}
			});
			alertDialog.show();
		}

		mAlarmButton = (ToggleButton) findViewById(R.id.alarm_button);
		mAlarmButton.setOnClickListener(mButtonClickListener);
		Button downloadButton = (Button) findViewById(R.id.home_btnDownWav);
		downloadButton.setOnClickListener(mButtonClickListener);
		findViewById(R.id.infobutton).setOnClickListener(mButtonClickListener);
		Button effectButton = (Button) findViewById(R.id.effect_button);
		effectButton.setOnClickListener(mButtonClickListener);
		Button presetsButton = (Button) findViewById(R.id.presets_button);
		presetsButton.setOnClickListener(mButtonClickListener);
		Button playButton = (Button) findViewById(R.id.play_button);
		playButton.setOnClickListener(mButtonClickListener);
		Button stopButton = (Button) findViewById(R.id.stop_button);
		stopButton.setOnClickListener(mButtonClickListener);
		Button pauseButton = (Button) findViewById(R.id.pause_button);
		pauseButton.setOnClickListener(mButtonClickListener);
		Button timerButton = (Button) findViewById(R.id.timer_button);
		timerButton.setOnClickListener(mButtonClickListener);
		Button quitButton = (Button) findViewById(R.id.quitbutton);
		quitButton.setOnClickListener(mButtonClickListener);

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		ImageView imageView = (ImageView) findViewById(R.id.scaleimage);
		mAmbiSciApp.fixSeekBarView(mSeekBar, imageView);
		// The initial position comes from the stored volume preference.
		mSeekBar.setProgress(mAmbiSciStorage.getTrackVolumePreference());
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// With no service, or when the call fails, mTrackVolume keeps its old value. For
				// example, dragging to 40 without a service leaves mTrackVolume unchanged, yet
				// onPause still stores 40.
				if (mService != null) {
					try {
						mService.setTrackVolume(progress);
						mTrackVolume = progress;
					} catch (RemoteException e) {
						Log.e("AmbiSci", Log.getStackTraceString(e));
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});

		mAudioListView = (ListView) findViewById(R.id.pickerlistView);

		String[] audioResourceNames = getResources().getStringArray(R.array.track_display_names);
		// The list only gets an adapter when the first display name is non-empty.
		if(!audioResourceNames[0].equals(""))
			mAudioListView.setAdapter(new MyAdapter(this, android.R.layout.simple_list_item_single_choice, audioResourceNames));
		mAudioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only records the row. Play reads it later.
				mSelectedTrack = position;
			}
		});
		// Runs before the listeners below are assigned, so it depends only on the service and the
		// list view.
		updateList();

		mShutdownListener = new IShutdownListener.Stub() {
			@Override
			public void shutdown() throws RemoteException {
				// The flag is set before finishing when the app signals shutdown.
				mIsPredictedTransition = true;
				finish();
			}
		};

		mAlarmListener = new IAlarmListener.Stub() {
			@Override
			public void quitApplicationEventProcessed() throws RemoteException {}

			@Override
			public void alarmEventProcessed() throws RemoteException {
				// After an alarm event, the toggle is refreshed from stored alarm state.
				mAlarmButton.setChecked(mAmbiSciStorage.isAlarmSet());
			}
		};
	}

	private void processAppExit() {
		new AlertDialog.Builder(HomeView.this).setMessage(getString(R.string.quit_confirm_message)).setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes stops the service with true as its argument. No closes the dialog and
					// does nothing else.
					mAmbiSciApp.stopService(true);
				}
			}).setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			}).show();
	}

	/**
	 * Matches the list's checkmark and mSelectedTrack to the track the service reports as playing.
	 * If the service is absent, the call fails, or nothing is playing, row 0 is chosen. An unknown
	 * resource leaves the checkmarks alone and sets INVALID_POSITION.
	 */
	private void updateList() {
		String resource = null;
		if (mService != null) {
			try {
				resource = mService.getPlayingTrack();
			} catch (RemoteException e) {
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}
		if (!TextUtils.isEmpty(resource)) {
			// Maps the playing resource name back to its list row. An unknown name leaves
			// INVALID_POSITION, and Play then does nothing.
			mSelectedTrack = mAmbiSciApp.getTrackResourcePosition(resource);
			if (mSelectedTrack != AmbiSciApp.INVALID_POSITION) {
				mAudioListView.setItemChecked(mSelectedTrack, true);
			}
		} else {
			// With nothing playing, row 0 becomes the selection, so Play has a target straight
			// away.
			mSelectedTrack = 0;
			mAudioListView.setItemChecked(mSelectedTrack, true);
		}
	}

	/**
	 * Only builds the dialog. The caller must call show() on the result.
	 */
	private Dialog showErrorDialog(String title, String body) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(title);
	    builder.setMessage(body);
	    builder.setPositiveButton(R.string.ok, null);
	    AlertDialog alert = builder.create();
	    return alert;
	}
}

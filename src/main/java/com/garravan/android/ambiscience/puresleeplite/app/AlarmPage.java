/*
 * Screen for arming either a wake-up alarm that plays a stored preset or a timed quit of the app.
 * onResume rebuilds the screen from storage. Toggle buttons and picker dialogs then feed
 * timeChanged and presetSelectionChanged, which fill the two Calendar fields and the time labels.
 * When createEvent is true, those two methods also send the event to the service and save it in
 * storage. Listener stubs clear the matching Calendar when the service reports an event processed.
 * updateView derives all visibility from the two toggle states, so every state change ends by
 * calling it.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.garravan.android.ambiscience.puresleeplite.IAlarmListener;
import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.R;

import java.util.Calendar;

public class AlarmPage extends BaseActivity {

	// Dialog ids for showDialog and onCreateDialog
	private static final int ALARM_TIMEPICKER_DIALOG = 0;
	private static final int PRESET_PICKER_DIALOG = 1;
	private static final int TURN_ON_ALARM_ERROR_DIALOG = 2;
	private static final int QUIT_APP_TIMEPICKER_DIALOG = 3;

	// Event types handled by timeChanged
	private static final int ALARM_EVENT = 0;
	private static final int QUIT_APP_EVENT = 1;
	
	/**
	 * Added to the current time when snooze is pressed, so a press at 7:55 re-arms the alarm for
	 * 8:05.
	 */
	private static final int SNOOZE_TIME_IN_MINUTES = 10;
	
	private AmbiSciApp mAmbiSciApp;
	private AmbiSciStorage mAmbiSciStorage;
	private IAmbiSciService mService;
	private IShutdownListener mShutdownListener;
	private IAlarmListener mAlarmListener;
	private ToggleButton mAlarmButton;
	private ToggleButton mQuitAppButton;
	private TextView mQuitTimeText;
	private TextView mAlarmTimeText;
	private TextView mPresetText;
	private Button mEditTimeButton;
	private Button mEditPresetButton;
	/**
	 * Set from storage when the alarm is armed or a preset is picked; createPresetAlarm schedules
	 * nothing while it is null or invalid.
	 */
	private MyPreset mAlarmPreset;
	/**
	 * Null means no alarm time is set. The time picker's dismiss listener relies on this to revert
	 * the toggle, and alarmEventProcessed resets it to null.
	 */
	private Calendar mAlarmCalendar;
	/**
	 * Null means no quit time is set; it plays the same role for the quit-app toggle as
	 * mAlarmCalendar does for the alarm.
	 */
	private Calendar mQuitAppCalendar;
	private Button mSnoozeButton;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alarm_page);
		
		mAmbiSciApp = AmbiSciApp.getApp(this);
		mService = mAmbiSciApp.getService(); 
		mAmbiSciStorage = mAmbiSciApp.getStorage();

        // initialize builds the listener stubs, so it must run before the registerListener call
        // below; otherwise a null listener would be registered.
        initialize();

    	// Register for updates on shutdown
    	mAmbiSciApp.registerListener(mShutdownListener);
    }
	
    @Override
    public void onPause() {
    	// The alarm listener is registered only while the page is in the foreground, whereas the
    	// shutdown listener stays registered from onCreate to onDestroy.
    	mAmbiSciApp.unRegisterListener(mAlarmListener);
    	
    	super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();

        // Register for updates on alarm events
        mAmbiSciApp.registerListener(mAlarmListener);

        // Create the view from stored values
        int h = mAmbiSciStorage.getAlarmHour();
        int m = mAmbiSciStorage.getAlarmMinutes();
        String preset = mAmbiSciStorage.getAlarmPresetName();
        // Storage marks unset values with -1 and an empty preset name. A stored alarm takes
        // precedence over a stored quit event. Both are restored with createEvent false, so
        // nothing is re-sent to the service.
        if (!TextUtils.isEmpty(preset) &&
            h != -1 && 
            m != -1) {
        	presetSelectionChanged(preset, false);
			timeChanged(ALARM_EVENT, h, m, false);
        } else {
        	// Check for a stored quit application
            h = mAmbiSciStorage.getQuitAppHour();
            m = mAmbiSciStorage.getQuitAppMinutes();
            if (h != -1 && m != -1) {
            	timeChanged(QUIT_APP_EVENT, h, m, false);
            }
        }
        updateView();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();

    	// Unregister from updates on shutdown
        mAmbiSciApp.unRegisterListener(mShutdownListener);

    	// Unregister for updates if it hasn't been already
        mAmbiSciApp.unRegisterListener(mAlarmListener);
    }
    	
 
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case ALARM_TIMEPICKER_DIALOG:
        	// The 0:00 start time is a placeholder, since onPrepareDialog sets the real time
        	// before every show; false selects the 12-hour picker.
        	dialog = new TimePickerDialog(this, mTimeSetListener, 0, 0, false);
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// onTimeSet runs before the dismiss, so the calendar is null here only if the
					// user cancelled without ever having set a time. In that case the toggle the
					// user just checked is reverted.
					if (mAlarmCalendar == null) {
						mAlarmButton.setChecked(false);
					}
				}        		
        	});
        	break;
        
        case PRESET_PICKER_DIALOG:
        	// Managed dialogs are created once per id and reused, so this list holds the preset
        	// names stored when the picker was first shown.
        	final String[] presetNameArray = mAmbiSciStorage.getStoredPresetNames();
        	AlertDialog.Builder presetPickerBuilder = new AlertDialog.Builder(this);
    		presetPickerBuilder.setTitle(R.string.pick_track);
        	presetPickerBuilder.setItems(presetNameArray, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// createEvent is true, so picking a preset reschedules the alarm at
							// once if a time is already set.
							presetSelectionChanged(presetNameArray[item], true);
						}
				});
    		presetPickerBuilder.setNegativeButton(R.string.cancel, null);
    		dialog = presetPickerBuilder.create();
        	break;

        case QUIT_APP_TIMEPICKER_DIALOG:
        	dialog = new TimePickerDialog(this, mTimeSetListener, 0, 0, false);
        	dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mQuitAppCalendar == null) {
						mQuitAppButton.setChecked(false);
					}
				}        		
        	});
        	break;
        	
        case TURN_ON_ALARM_ERROR_DIALOG:

    		AlertDialog.Builder alarmErrorBuilder = new AlertDialog.Builder(this);
    		alarmErrorBuilder.setTitle(R.string.set_alarm_error_title);
    		alarmErrorBuilder.setMessage(R.string.set_alarm_error_message);
    		alarmErrorBuilder.setPositiveButton(R.string.ok, null);
    		dialog = alarmErrorBuilder.create();
    		break;
       }
       return dialog;
    }
    
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
    	Calendar cal;
        switch(id) {
        case ALARM_TIMEPICKER_DIALOG:
        	cal = mAlarmCalendar;
        	if (cal == null) {
        		cal = Calendar.getInstance();
        	}
        	((TimePickerDialog)dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        	break;
        	
        case QUIT_APP_TIMEPICKER_DIALOG:
        	cal = mQuitAppCalendar;
        	if (cal == null) {
        		cal = Calendar.getInstance();
        	}
        	((TimePickerDialog)dialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        	break;
        }
    }

	private void initialize() {
		// Buttons that take immediate action, independent of the alarm
		Button homeButton = (Button)findViewById(R.id.home_button);
        homeButton.setOnClickListener(mButtonClickListener);
        Button stopButton = (Button)findViewById(R.id.stop_button);
        stopButton.setOnClickListener(mButtonClickListener);
        Button snoozeButton = (Button)findViewById(R.id.snooze_button);
        snoozeButton.setOnClickListener(mButtonClickListener);
        
        // Buttons and views that affect the underlying alarm
        mAlarmButton = (ToggleButton)findViewById(R.id.alarm_on_off_button);
        mAlarmButton.setOnClickListener(mButtonClickListener);
        mQuitAppButton = (ToggleButton)findViewById(R.id.quit_app_on_off_button);
        mQuitAppButton.setOnClickListener(mButtonClickListener);
        mQuitTimeText = (TextView)findViewById(R.id.set_quit_time_text);
        mEditTimeButton = (Button)findViewById(R.id.edit_time_button);
        mEditTimeButton.setOnClickListener(mButtonClickListener);
        mEditPresetButton = (Button)findViewById(R.id.edit_preset_button);
        mEditPresetButton.setOnClickListener(mButtonClickListener);
		
        mAlarmTimeText = (TextView)findViewById(R.id.set_alarm_time_text);
        mPresetText = (TextView)findViewById(R.id.selected_preset_text);
        // Snooze stays disabled until alarmEventProcessed enables it after an alarm fires.
        mSnoozeButton = (Button)findViewById(R.id.snooze_button);
        mSnoozeButton.setOnClickListener(mButtonClickListener);
        mSnoozeButton.setEnabled(false);

        mShutdownListener = new IShutdownListener.Stub() {
			@Override
			public void shutdown() throws RemoteException {
				// Marked as a predicted transition, as the home button does, before the page
				// closes itself.
				mIsPredictedTransition = true;
				finish();
			}        	
        };

        mAlarmListener = new IAlarmListener.Stub() {
			@Override
			public void alarmEventProcessed() throws RemoteException {
				// The fired alarm is cleared from the UI and the calendar reset, so arming again
				// starts from a new Calendar.
				mSnoozeButton.setEnabled(true);
				mAlarmButton.setChecked(false);
				mAlarmCalendar = null;
				updateView();
			}

			@Override
			public void quitApplicationEventProcessed() throws RemoteException {
				mQuitAppButton.setChecked(false);
				mQuitAppCalendar = null;
				updateView();
			}
        };
	}
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            // Any button press disables snooze, so snooze is offered only until the user's next
            // interaction after an alarm.
            mSnoozeButton.setEnabled(false);
            switch (v.getId()) {
            case R.id.home_button:
            	// predicted (at least at the application level) transition away
            	mIsPredictedTransition = true;
            	startActivity(new Intent(AlarmPage.this, HomeView.class));
            	finish();
            	break;
            	
            case R.id.stop_button:
            	stopPreset();
            	break;
            	
            case R.id.snooze_button:
                // Only the hour and minute of now plus ten minutes are passed on. The alarm reuses
                // the preset still held in mAlarmPreset, and createEvent true schedules it at
                // once.
                stopPreset();
               	Calendar now = Calendar.getInstance();
               	now.add(Calendar.MINUTE, SNOOZE_TIME_IN_MINUTES);
               	timeChanged(ALARM_EVENT, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
            	break;
            	
            case R.id.alarm_on_off_button:
            	toggleAlarm();
            	break;
            	
            case R.id.quit_app_on_off_button:
            	toggleQuitApp();
            	break;

            case R.id.edit_time_button:
            	showDialog(ALARM_TIMEPICKER_DIALOG);
            	break;
            	
            case R.id.edit_preset_button:
            	showDialog(PRESET_PICKER_DIALOG);
            	break;
            	
            default:
                break;
            }
        } 
	};

    // Called back when the time in the time picker dialog is set
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	// One listener serves both time pickers. The quit toggle decides which event the
            	// time belongs to: when it is checked, updateView keeps the alarm toggle off.
            	int event = mQuitAppButton.isChecked() ? QUIT_APP_EVENT : ALARM_EVENT; 
                timeChanged(event, hourOfDay, minute, true);
            }
        };
        
	private void toggleAlarm() {

		// The toggle has already flipped when the click arrives, so isChecked is the new state.
		// Arming defaults to the first stored preset and then asks for a time. With no stored
		// presets, an error is shown and the toggle is reverted.
		if (mAlarmButton.isChecked()) {
			String[] presetNameArray = mAmbiSciStorage.getStoredPresetNames();
			if (presetNameArray.length > 0) {
				mAlarmPreset = mAmbiSciStorage.getPreset(presetNameArray[0]);
				mPresetText.setText(presetNameArray[0]);
				showDialog(ALARM_TIMEPICKER_DIALOG);
				
			} else {
				showDialog(TURN_ON_ALARM_ERROR_DIALOG);
				mAlarmButton.setChecked(false);
			}
		} else {
	    	// Turn off alarm events
			mAlarmCalendar = null;
	        // Without a service, only the UI state is cleared; the scheduled alarm and the stored
	        // record are left as they are.
	        if (mService != null) {
	        	try {
	        		mService.stopPresetAlarm();
	        		// Reached only if stopPresetAlarm did not throw, so storage is changed only
	        		// after the service accepted the stop.
	        		mAmbiSciStorage.deletePresetAlarm();
	        	} catch (RemoteException e) {
	        		Log.e("AmbiSci", Log.getStackTraceString(e));
	        	}
	        }
	        updateView();
		}		
	}
	
	private void toggleQuitApp() {
		if (mQuitAppButton.isChecked()) { 
			showDialog(QUIT_APP_TIMEPICKER_DIALOG);
		} else {
	    	// Turn off quit app events
			mQuitAppCalendar = null;
	        if (mService != null) {
	        	try {
	        		mService.stopQuitApplicationAlarm();
	        		mAmbiSciStorage.deleteQuitAppEvent();
	        	} catch (RemoteException e) {
	        		Log.e("AmbiSci", Log.getStackTraceString(e));
	        	}
	        }
	        updateView();
		}
	}
	
	/**
	 * A checked quit toggle forces the alarm toggle off and disabled, which also hides all alarm
	 * settings below.
	 */
	private void updateView() {
		if (mQuitAppButton.isChecked()) {
			mAlarmButton.setChecked(false);
			mAlarmButton.setEnabled( false);
			mQuitTimeText.setVisibility(View.VISIBLE);
		} else {
			mAlarmButton.setEnabled(true);
			mQuitTimeText.setVisibility(View.GONE);
		}
		if (mAlarmButton.isChecked() ) {

			mEditTimeButton.setVisibility(View.VISIBLE);
			mEditPresetButton.setVisibility(View.VISIBLE);
			mAlarmTimeText.setVisibility(View.VISIBLE);
			mPresetText.setVisibility(View.VISIBLE);
		} else {
	    	// Hide the alarm settings
			mEditTimeButton.setVisibility(View.GONE);
			mEditPresetButton.setVisibility(View.GONE);
			mAlarmTimeText.setVisibility(View.GONE);
			mPresetText.setVisibility(View.GONE);
		}
	}

    /**
     * Sets the hour and minute on the existing Calendar, or on today's date if none exists, and
     * zeroes the seconds. It then builds a 12-hour label. For example, hour 13 gives HOUR 1 with
     * PM, while HOUR 0 (midnight or noon) is shown as 12.
     */
    private void timeChanged(int event, int hour, int minute, boolean createEvent) {

    	StringBuilder calText;
    	if (event == ALARM_EVENT) {
	    	if (mAlarmCalendar == null) {
	    		mAlarmCalendar = Calendar.getInstance();
	    	}
	        mAlarmCalendar.set(Calendar.HOUR_OF_DAY, hour);
	        mAlarmCalendar.set(Calendar.MINUTE, minute);
	        mAlarmCalendar.set(Calendar.SECOND, 0);
	        
	        int h = mAlarmCalendar.get(Calendar.HOUR);
	        if (h == 0) {
	        	h = 12;
	        }
	        calText = new StringBuilder().append(AmbiSciApp.pad(h))
	        .append(":")
	        .append(AmbiSciApp.pad(mAlarmCalendar.get(Calendar.MINUTE)))
	        .append(" ")
	        .append((mAlarmCalendar.get(Calendar.AM_PM) == Calendar.AM )? "AM" : "PM"); 
	        
	        // Setting the toggle here also restores its checked state when the time comes from
	        // storage or from snooze rather than from a click.
	        mAlarmButton.setChecked(true);
	        if (createEvent) {
	        	createPresetAlarm();
	        }
    	} else {
	    	if (mQuitAppCalendar == null) {
	    		mQuitAppCalendar = Calendar.getInstance();
	    	}
	        mQuitAppCalendar.set(Calendar.HOUR_OF_DAY, hour);
	        mQuitAppCalendar.set(Calendar.MINUTE, minute);
	        mQuitAppCalendar.set(Calendar.SECOND, 0);
	        
	        int h = mQuitAppCalendar.get(Calendar.HOUR);
	        if (h == 0) {
	        	h = 12;
	        }
	        calText = new StringBuilder().append(AmbiSciApp.pad(h))
	            .append(":")
	            .append(AmbiSciApp.pad(mQuitAppCalendar.get(Calendar.MINUTE)))
	            .append(" ")
	            .append((mQuitAppCalendar.get(Calendar.AM_PM) == Calendar.AM )? "AM" : "PM"); 

	        mQuitAppButton.setChecked(true);
	        if (createEvent) {
		        createQuitAppAlarm();
	        }
    	}
        
        // Both labels get the same text; updateView controls which of them is visible.
        mAlarmTimeText.setText(calText);
        mQuitTimeText.setText(calText);
        updateView();
    }

    /**
     * With createEvent false, as in onResume, only the UI and mAlarmPreset are updated.
     */
    private void presetSelectionChanged(String presetText, boolean createEvent) {
		mAlarmPreset = mAmbiSciStorage.getPreset(presetText);
		mPresetText.setText(presetText);
		if (createEvent) {
			createPresetAlarm();
		}
    }
    
    private void createPresetAlarm() {
    	// All four conditions must hold, or the call does nothing. For example, a preset picked
    	// before any time is set leaves the calendar null, so scheduling waits for the later
    	// timeChanged call.
    	if (mAlarmPreset != null &&
    		mAlarmPreset.isValid() &&
    		mService != null &&
    		mAlarmCalendar != null)	{
    		try {
				// The service receives the calendar's absolute time in milliseconds, taken from
				// its current date as well as the hour and minute.
				mService.setPresetAlarm(mAlarmCalendar.getTimeInMillis(), mAlarmPreset);
				// Only the preset and the hour and minute are stored, which is what onResume reads
				// back.
				mAmbiSciStorage.storeAlarm(mAlarmPreset, mAlarmCalendar.get(Calendar.HOUR_OF_DAY), mAlarmCalendar.get(Calendar.MINUTE));
			} catch (RemoteException e) {
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
    	}
    }
    
    private void createQuitAppAlarm() {
    	if (mQuitAppCalendar != null &&
    		mService != null) {
    		try {
				mService.setQuitApplicationAlarm(mQuitAppCalendar.getTimeInMillis());
				// A quit-app event replaces any preset alarm, in the service and in storage, matching
				// the one-or-the-other rule in onResume.
				mService.stopPresetAlarm();
				mAmbiSciStorage.deletePresetAlarm();
				// Reached only if all the service calls succeeded; a RemoteException skips every
				// storage change.
				mAmbiSciStorage.storeQuitAppEvent(mQuitAppCalendar.get(Calendar.HOUR_OF_DAY), mQuitAppCalendar.get(Calendar.MINUTE));
			} catch (RemoteException e) {
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
    	}
    }
    
    /**
     * Stops the preset that is currently playing, as opposed to stopPresetAlarm, which cancels a
     * scheduled alarm. Used by the stop button and before re-arming for snooze.
     */
    private void stopPreset() {
        if (mService != null) {
        	try {
        		mService.stopPreset();
        	} catch (RemoteException e) {
        		Log.e("AmbiSci", Log.getStackTraceString(e));
        	}
        }
    }
}

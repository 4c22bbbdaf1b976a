/*
 * Screen for setting and running a countdown timer kept by the bound service. The time picker's
 * change listener keeps the chosen hours and minutes in fields, and Start sends them to the
 * service as milliseconds along with the two toggle options. A timer listener shows the remaining
 * time while the screen is in the foreground. A shutdown listener, registered for the activity's
 * whole life, closes the screen when the app shuts down.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.ITimerListener;
import com.garravan.android.ambiscience.puresleeplite.R;

public class CountdownTimerPage extends BaseActivity
{

	/**
	 * Starting picker value of 0 hours and 2 minutes; the change listener copies it into
	 * mTimerHours and mTimerMinutes.
	 */
	private static final int INITIAL_TIMER_HOUR = 0;
	private static final int INITIAL_TIMER_MINUTES = 2;

	private AmbiSciApp mAmbiSciApp;
	private IAmbiSciService mService;
	private TimePicker mTimePicker;
	private ToggleButton mAutoQuitButton;
	private ToggleButton mEndChimeButton;
	private TextView mRemainingTimeText;
	private int mTimerHours;
	private int mTimerMinutes;
	private IShutdownListener mShutdownListener;
	private ITimerListener mTimerListener;
	private String mTimerRemainingString;

	private OnClickListener mButtonClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.home_button:
				// Marks this as an expected screen change before moving to HomeView.
				mIsPredictedTransition = true;
				startActivity(new Intent(CountdownTimerPage.this, HomeView.class));
				finish();
				break;

			case R.id.auto_quit_button:
				toggleAutoQuitButton();
				break;

			case R.id.end_chime_button:
				toggleEndChimeButton();
				break;

			case R.id.timer_start_button:
				startTimer();
				break;

			case R.id.timer_stop_button:
				stopTimer();
				break;

			default:
				break;
			}
		}
	};

	private TimePicker.OnTimeChangedListener mOnTimeChangedListener = new TimePicker.OnTimeChangedListener()
	{
		@Override
		public void onTimeChanged(TimePicker view, int hour, int minute)
		{
			// a zero-length timer is not allowed
			if (hour == 0 && minute == 0)
			{
				// Bumps 0:00 to 0:01 and writes it back to the picker, so Start never sends a 0 ms
				// timer.
				minute++;
				mTimePicker.setCurrentMinute(minute);
			}
			mTimerHours = hour;
			mTimerMinutes = minute;
		}
	};

	@Override
	public void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.countdown_timer_page);

		mAmbiSciApp = AmbiSciApp.getApp(this);
		// May be null; every service call below checks for null first.
		mService = mAmbiSciApp.getService();

		initialize();

		// mShutdownListener is created inside initialize, so it must run before this registration
		// or null would be registered.
		mAmbiSciApp.registerListener(mShutdownListener);
	}

	@Override
	public void onPause()
	{
		// The timer listener is attached only while the screen is resumed, so the text is not
		// updated while the screen is hidden.
		mAmbiSciApp.unRegisterListener(mTimerListener);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		mAmbiSciApp.registerListener(mTimerListener);
		// Refreshes the toggles from the service, which may have changed them while the screen was
		// away.
		updateView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mAmbiSciApp.unRegisterListener(mShutdownListener);
		mAmbiSciApp.unRegisterListener(mTimerListener);
	}

	private void initialize()
	{

		Button homeButton = (Button) findViewById(R.id.home_button);
		homeButton.setOnClickListener(mButtonClickListener);

		Button startButton = (Button) findViewById(R.id.timer_start_button);
		startButton.setOnClickListener(mButtonClickListener);

		Button stopButton = (Button) findViewById(R.id.timer_stop_button);
		stopButton.setOnClickListener(mButtonClickListener);

		mAutoQuitButton = (ToggleButton) findViewById(R.id.auto_quit_button);
		mAutoQuitButton.setOnClickListener(mButtonClickListener);

		mEndChimeButton = (ToggleButton) findViewById(R.id.end_chime_button);
		mEndChimeButton.setOnClickListener(mButtonClickListener);

		mRemainingTimeText = (TextView) findViewById(R.id.time_remaining_text);
		mTimerRemainingString = getResources().getString(R.string.time_remaining_string);
		mRemainingTimeText.setText(mTimerRemainingString);

		mTimePicker = (TimePicker) findViewById(R.id.time_picker);
		// The 24-hour view lets hours run from 0 to 23 without an AM/PM split.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setOnTimeChangedListener(mOnTimeChangedListener);
		mTimePicker.setCurrentHour(INITIAL_TIMER_HOUR);
		mTimePicker.setCurrentMinute(INITIAL_TIMER_MINUTES);

		mShutdownListener = new IShutdownListener.Stub()
		{

			@Override
			public void shutdown() throws RemoteException
			{
				mIsPredictedTransition = true;
				finish();
			}
		};

		mTimerListener = new ITimerListener.Stub()
		{

			@Override
			public void timerUpdated(long msRemaining) throws RemoteException
			{
				// Splits the remaining time into whole hours, minutes and seconds. For example,
				// 3,725,000 ms gives 1 hour, 125,000 ms left over, so 2 minutes, then 5,000 ms, so
				// 5 seconds.
				int hoursLeft = (int) (msRemaining / (1000 * 60 * 60));
				int minutesLeft = (int) ((msRemaining % (1000 * 60 * 60)) / (1000 * 60));
				int secondsLeft = (int) (((msRemaining % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

				// Builds the label text followed by a space and the pad()-ed hours, minutes and
				// seconds joined by colons.
				CountdownTimerPage.this.mRemainingTimeText.setText(new StringBuilder(
						CountdownTimerPage.this.mTimerRemainingString).append(" ")
						.append(AmbiSciApp.pad(hoursLeft)).append(":")
						.append(AmbiSciApp.pad(minutesLeft)).append(":")
						.append(AmbiSciApp.pad(secondsLeft)));

			}
		};

	}

	private void toggleAutoQuitButton()
	{
		if (mService != null)
		{
			try
			{
				// By the time onClick runs, the toggle has already flipped, so isChecked() gives
				// the new setting.
				mService.updateCountdownTimerAutoQuitOption(mAutoQuitButton.isChecked());
			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}
	}

	private void toggleEndChimeButton()
	{
		if (mService != null)
		{
			try
			{
				mService.updateCountdownTimerChimeOption(mEndChimeButton.isChecked());
			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}
	}

	private void startTimer()
	{
		if (mService != null)
		{
			try
			{

				// Passes the current toggle states with the duration, so the timer starts with the
				// options shown on screen.
				mService.startCountdownTimer(getTimeInMs(), mAutoQuitButton.isChecked(),
						mEndChimeButton.isChecked());

			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}

		}
	}

	private long getTimeInMs()
	{
		// The sum is built in int and then widened to long. For 1:30 this is (3600 + 1800) * 1000
		// = 5,400,000 ms. The largest picker value, 23:59, gives 86,340,000 ms, which fits in an
		// int.
		return ((mTimerHours * 60 * 60) + (mTimerMinutes * 60)) * 1000;
	}

	private void stopTimer()
	{
		if (mService != null)
		{
			try
			{
				mService.stopCountdownTimer();
			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}
	}

	private void updateView()
	{
		if (mService != null)
		{
			try
			{
				// Both reads share one try block, so if the first fails the second toggle is left
				// unchanged.
				mAutoQuitButton.setChecked(mService.getAutoQuitState());
				mEndChimeButton.setChecked(mService.getPlayChimeOnFinishState());

			} catch (RemoteException e)
			{
				Log.e("AmbiSci", Log.getStackTraceString(e));
			}
		}
	}

}

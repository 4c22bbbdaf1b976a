/*
 * Runs the app's sounds in a bound and started service, with five MediaPlayer wrappers for the
 * track, the effect, two ambient sounds and the end chime. Screens drive it through the stub in
 * mBinder, while fired alarms come back through onStartCommand to play a stored preset or to quit.
 * A handler posts a tick each second for the countdown, and the countdown's end stops the sounds,
 * may play the chime and may shut down. Shutdown tells the shutdown listeners to close, cancels
 * the ticks, releases every player and stops the service.
 */
package com.garravan.android.ambiscience.puresleeplite.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;
import com.garravan.android.ambiscience.puresleeplite.IAlarmListener;
import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.ITimerListener;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciStorage;
import com.garravan.android.ambiscience.puresleeplite.app.MyPreset;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;

import java.io.File;
import java.io.IOException;

/**
 * Plays the track, the effect and the two ambient sounds, runs the wake-up and quit-app alarms and
 * the countdown timer, and tells the registered screens what happened.
 */
public class AmbiSciService extends Service {
	private static final String LOG_TAG = "AmbiSciService";

	// Request codes that tell the two alarms' pending intents apart
	private static final int PRESET_ALARM_REQUEST = 0;
	private static final int QUIT_APP_ALARM_REQUEST = 1;

	/**
	 * Milliseconds between ticks, and also the amount each tick takes off the time left.
	 */
	private static final long TIMER_UPDATE_INTERVAL = 1000;

	/**
	 * The chime is the only player that does not loop, so its completion listener can fire; the
	 * four looping players never complete.
	 */
	private final Player mTrackPlayer = new Player(true);
	private final Player mEffectPlayer = new Player(true);
	private final Player mSound1Player = new Player(true);
	private final Player mSound2Player = new Player(true);
	private final Player mChimePlayer = new Player(false);

	/**
	 * RemoteCallbackList holds listeners from other processes and drops any whose process dies.
	 */
	private final RemoteCallbackList<IShutdownListener> mShutdownListeners = new RemoteCallbackList<IShutdownListener>();
	private final RemoteCallbackList<IAlarmListener> mAlarmListeners = new RemoteCallbackList<IAlarmListener>();
	private final RemoteCallbackList<ITimerListener> mTimerListeners = new RemoteCallbackList<ITimerListener>();

	private AmbiSciStorage mAmbiSciStorage;
	private Handler mHandler;

	/**
	 * True from startCountdownTimer until the countdown reaches zero or is stopped; stopIfInactive
	 * reads it.
	 */
	private boolean mTimerRunning;
	private long mTimerRemaining;
	// Uptime of the next timer update; each update is a second after the one before.
	private long mTimerNextUpdate;
	/**
	 * Both options are read when the countdown ends, and mAutoQuit is read again when the chime
	 * completes, so updates made in the meantime take effect.
	 */
	private boolean mAutoQuit;
	private boolean mPlayChime;

	/**
	 * Stops the service; CallReceiver calls this when a call comes in while the app is not running.
	 */
	public static void killService(Context context) {
		context.stopService(new Intent().setComponent(AmbiSciConstants.AMBISCI_SERVICE_COMPONENT));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAmbiSciStorage = new AmbiSciStorage(this);
		// Created in onCreate on the main thread, so the ticks run on the main looper.
		mHandler = new Handler();
		// Set before any chime plays, so each new chime MediaPlayer that play creates picks it up.
		mChimePlayer.mOnCompletion = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mChimePlayer.stop();
				if (mAutoQuit) {
					shutdown();
				}
			}
		};
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * AlarmReceiver starts the service with the fired alarm's preset, or with the quit flag.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one with neither extra, does nothing. The preset extra wins when both
		// extras are present; it holds the getStorageString text from setPresetAlarm, which is
		// rebuilt here as a MyPreset.
		if (intent != null) {
			String preset = intent.getStringExtra(AmbiSciConstants.ALARM_PRESET_KEY);
			if (preset != null) {
				playPreset(new MyPreset(preset));
				mAmbiSciStorage.deletePresetAlarm();
				notifyListeners(mAlarmListeners, new Notice<IAlarmListener>() {
					public void send(IAlarmListener listener) throws RemoteException {
						listener.alarmEventProcessed();
					}
				});
			} else if (intent.getBooleanExtra(AmbiSciConstants.ALARM_QUIT_APPLICATION, false)) {
				mAmbiSciStorage.deleteQuitAppEvent();
				notifyListeners(mAlarmListeners, new Notice<IAlarmListener>() {
					public void send(IAlarmListener listener) throws RemoteException {
						listener.quitApplicationEventProcessed();
					}
				});
				shutdown();
			}
		}
		// START_NOT_STICKY means a service killed by the system is not restarted just to receive a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removing the pending tick keeps it from running after the players are released.
		mHandler.removeCallbacks(mTimerTick);
		releasePlayers();
		super.onDestroy();
	}

	/**
	 * Each slot keeps a file already playing, switches to a new file, or stops when its name is
	 * empty. A slot whose file fails to open is left silent.
	 */
	private void playPreset(MyPreset preset) {
		mTrackPlayer.play(preset.getTrackName(), preset.getTrackVolume());
		mEffectPlayer.play(preset.getEffectName(), preset.getEffectVolume());
		mSound1Player.play(preset.getSound1Name(), preset.getSound1Volume());
		mSound2Player.play(preset.getSound2Name(), preset.getSound2Volume());
	}

	private void stopAllPlayers() {
		mTrackPlayer.stop();
		mEffectPlayer.stop();
		mSound1Player.stop();
		mSound2Player.stop();
	}

	/**
	 * Like stopAllPlayers, but it also stops the chime; it is called only from onDestroy and
	 * shutdown.
	 */
	private void releasePlayers() {
		stopAllPlayers();
		mChimePlayer.stop();
	}

	/**
	 * Leaves the chime out, so a finished countdown with only the chime sounding counts as idle.
	 */
	private boolean isPlaying() {
		return mTrackPlayer.isPlaying() || mEffectPlayer.isPlaying() || mSound1Player.isPlaying()
				|| mSound2Player.isPlaying();
	}

	/**
	 * Closes every registered screen, stops the sounds and the timer, and stops the service.
	 */
	private void shutdown() {
		notifyListeners(mShutdownListeners, new Notice<IShutdownListener>() {
			public void send(IShutdownListener listener) throws RemoteException {
				listener.shutdown();
			}
		});
		stopTimer();
		releasePlayers();
		// Ends the started state; the service is destroyed once no client remains bound.
		stopSelf();
	}

	private void stopTimer() {
		mHandler.removeCallbacks(mTimerTick);
		// The time left and the options are kept; only the ticks and the running flag change.
		mTimerRunning = false;
	}

	/**
	 * Tells the timer listeners the time left each second; at zero the sounds stop, the end chime
	 * plays if chosen, and with auto-quit the app quits once the chime is over.
	 */
	private final Runnable mTimerTick = new Runnable() {
		@Override
		public void run() {
			// Example: 2500 ms gives 1500, then 500, then 0 on the third tick, where 2500 minus
			// 3000 is clamped by max. Listeners therefore never see a negative time, and a start
			// of 0 or less ends on the first tick.
			mTimerRemaining = Math.max(0, mTimerRemaining - TIMER_UPDATE_INTERVAL);
			notifyListeners(mTimerListeners, new Notice<ITimerListener>() {
				public void send(ITimerListener listener) throws RemoteException {
					listener.timerUpdated(mTimerRemaining);
				}
			});
			if (mTimerRemaining > 0) {
				// Stepping each target from the last one rather than from now keeps ticks a second
				// apart, however long each tick's work takes.
				mTimerNextUpdate += TIMER_UPDATE_INTERVAL;
				mHandler.postAtTime(this, mTimerNextUpdate);
				return;
			}
			mTimerRunning = false;
			stopAllPlayers();
			// The && skips the chime when it is not chosen. play returns false when the file
			// cannot be opened, and auto-quit then happens at once.
			boolean chimePlays = mPlayChime
					&& mChimePlayer.play(getString(R.string.end_chime_resource_filename), 100);
			// With the chime playing, its completion quits the app.
			if (!chimePlays && mAutoQuit) {
				shutdown();
			}
		}
	};

	/**
	 * Sets a wake-up alarm whose broadcast reaches AlarmReceiver. A time already past is taken as
	 * the next day's, since the caller builds it from today's date.
	 */
	private void setAlarm(int requestCode, Intent intent, long timeMillis) {
		// Example: 06:00 today, when it is now 07:00, becomes 06:00 tomorrow; a time several days
		// past moves on by as many days. A time equal to now also counts as past.
		while (timeMillis <= System.currentTimeMillis()) {
			timeMillis += AlarmManager.INTERVAL_DAY;
		}
		// FLAG_UPDATE_CURRENT puts this intent's extras into any existing pending intent with the
		// same request code, and set with that same pending intent replaces the alarm set before.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
	}

	private void cancelAlarm(int requestCode) {
		// A bare intent for AlarmReceiver still finds the alarm's pending intent, because the
		// match ignores extras. FLAG_NO_CREATE gives null when no pending intent with this code
		// exists, and nothing is done then.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode,
				new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(pendingIntent);
			// Cancelling the pending intent too makes later FLAG_NO_CREATE lookups return null.
			pendingIntent.cancel();
		}
	}

	private interface Notice<T> {
		void send(T listener) throws RemoteException;
	}

	/**
	 * beginBroadcast and finishBroadcast must be paired, hence the finally. A listener whose call
	 * fails is logged, and the rest are still notified.
	 */
	private static <T extends IInterface> void notifyListeners(RemoteCallbackList<T> listeners, Notice<T> notice) {
		int count = listeners.beginBroadcast();
		try {
			for (int i = 0; i < count; i++) {
				try {
					notice.send(listeners.getBroadcastItem(i));
				} catch (RemoteException e) {
					Log.e(LOG_TAG, Log.getStackTraceString(e));
				}
			}
		} finally {
			listeners.finishBroadcast();
		}
	}

	private final IAmbiSciService.Stub mBinder = new IAmbiSciService.Stub() {
		public void playTrack(String name, int volume) {
			mTrackPlayer.play(name, volume);
		}

		public void pauseTrack() {
			mTrackPlayer.pause();
		}

		public void stopTrack() {
			mTrackPlayer.stop();
		}

		public void setTrackVolume(int volume) {
			mTrackPlayer.setVolume(volume);
		}

		public String getPlayingTrack() {
			return mTrackPlayer.getPlaying();
		}

		public void playEffect(String name, int volume) {
			mEffectPlayer.play(name, volume);
		}

		public void stopEffect() {
			mEffectPlayer.stop();
		}

		public void setEffectVolume(int volume) {
			mEffectPlayer.setVolume(volume);
		}

		public String getPlayingEffect() {
			return mEffectPlayer.getPlaying();
		}

		public void setSound1Volume(int volume) {
			mSound1Player.setVolume(volume);
		}

		public void setSound2Volume(int volume) {
			mSound2Player.setVolume(volume);
		}

		public void playPreset(MyPreset preset) {
			AmbiSciService.this.playPreset(preset);
		}

		public void stopPreset() {
			stopAllPlayers();
		}

		public void stopAllPlayers() {
			AmbiSciService.this.stopAllPlayers();
		}

		public void registerShutdownListener(IShutdownListener listener) {
			mShutdownListeners.register(listener);
		}

		public void unRegisterShutdownListener(IShutdownListener listener) {
			mShutdownListeners.unregister(listener);
		}

		public void registerAlarmListener(IAlarmListener listener) {
			mAlarmListeners.register(listener);
		}

		public void unRegisterAlarmListener(IAlarmListener listener) {
			mAlarmListeners.unregister(listener);
		}

		public void registerTimerListener(ITimerListener listener) {
			mTimerListeners.register(listener);
		}

		public void unRegisterTimerListener(ITimerListener listener) {
			mTimerListeners.unregister(listener);
		}

		/**
		 * With override, or when nothing plays and no countdown runs, the app quits; otherwise
		 * nothing changes.
		 */
		public void stopIfInactive(boolean override) {
			if (override || (!isPlaying() && !mTimerRunning)) {
				shutdown();
			}
		}

		public void setPresetAlarm(long timeMillis, MyPreset preset) {
			// The preset travels as its storage string, which onStartCommand turns back into a
			// MyPreset.
			Intent intent = new Intent(AmbiSciService.this, AlarmReceiver.class);
			intent.putExtra(AmbiSciConstants.ALARM_PRESET_KEY, preset.getStorageString());
			setAlarm(PRESET_ALARM_REQUEST, intent, timeMillis);
		}

		public void stopPresetAlarm() {
			cancelAlarm(PRESET_ALARM_REQUEST);
		}

		public void setQuitApplicationAlarm(long timeMillis) {
			Intent intent = new Intent(AmbiSciService.this, AlarmReceiver.class);
			intent.putExtra(AmbiSciConstants.ALARM_QUIT_APPLICATION, true);
			setAlarm(QUIT_APP_ALARM_REQUEST, intent, timeMillis);
		}

		public void stopQuitApplicationAlarm() {
			cancelAlarm(QUIT_APP_ALARM_REQUEST);
		}

		public void startCountdownTimer(long ms, boolean autoQuit, boolean playChime) {
			mAutoQuit = autoQuit;
			mPlayChime = playChime;
			mTimerRemaining = ms;
			// Removing any pending tick first keeps a restart from leaving two tick chains
			// running.
			mHandler.removeCallbacks(mTimerTick);
			mTimerRunning = true;
			// postAtTime counts on the uptime clock, so the target is taken from it; the first
			// tick comes one full second after the start.
			mTimerNextUpdate = SystemClock.uptimeMillis() + TIMER_UPDATE_INTERVAL;
			mHandler.postAtTime(mTimerTick, mTimerNextUpdate);
		}

		public void stopCountdownTimer() {
			stopTimer();
		}

		public void updateCountdownTimerAutoQuitOption(boolean autoQuit) {
			mAutoQuit = autoQuit;
		}

		public void updateCountdownTimerChimeOption(boolean playChime) {
			mPlayChime = playChime;
		}

		public boolean getAutoQuitState() {
			return mAutoQuit;
		}

		public boolean getPlayChimeOnFinishState() {
			return mPlayChime;
		}
	};

	/**
	 * One MediaPlayer that plays a file of the Music folder, at volume progress/100.
	 */
	private static class Player {
		private final boolean mLooping;
		private MediaPlayer.OnCompletionListener mOnCompletion;
		private MediaPlayer mMediaPlayer;
		private String mName;

		Player(boolean looping) {
			mLooping = looping;
		}

		/**
		 * Plays the named file in place of any other; the same file, paused, goes on from where it
		 * was. No name stops the player.
		 *
		 * @return whether the file plays.
		 */
		boolean play(String name, int volume) {
			// mName is set whenever mMediaPlayer is, so it is non-null here. A null name never
			// matches and falls through to stop.
			if (mMediaPlayer != null && mName.equals(name)) {
				setVolume(volume);
				if (!mMediaPlayer.isPlaying()) {
					mMediaPlayer.start();
				}
				return true;
			}
			// The old player is released before the name is checked, so an empty or null name
			// leaves the slot stopped.
			stop();
			if (TextUtils.isEmpty(name)) {
				return false;
			}
			MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(new File(Const.DATA_MUSIC, name).getPath());
				mediaPlayer.setLooping(mLooping);
				mediaPlayer.setOnCompletionListener(mOnCompletion);
				// prepare loads the file on the calling thread before start is reached.
				mediaPlayer.prepare();
			} catch (IOException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
				// On failure the new player is released, and the slot stays empty because the old
				// player was already stopped.
				mediaPlayer.release();
				return false;
			}
			mMediaPlayer = mediaPlayer;
			mName = name;
			setVolume(volume);
			mMediaPlayer.start();
			return true;
		}

		void pause() {
			if (isPlaying()) {
				mMediaPlayer.pause();
			}
		}

		void stop() {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
				mName = null;
			}
		}

		void setVolume(int volume) {
			if (mMediaPlayer != null) {
				// Example: 50 gives 0.5 on both channels, and 100 is full volume.
				mMediaPlayer.setVolume(volume / 100f, volume / 100f);
			}
		}

		boolean isPlaying() {
			return mMediaPlayer != null && mMediaPlayer.isPlaying();
		}

		/**
		 * The name of the file playing, or null.
		 */
		String getPlaying() {
			// A paused player reports null even though its file stays loaded.
			return isPlaying() ? mName : null;
		}
	}
}

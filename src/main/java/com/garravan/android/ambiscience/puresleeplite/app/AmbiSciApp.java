/*
 * Provides a process-wide singleton, obtained through getApp, that starts and binds to the
 * sleep-sound service and loads four pairs of string arrays: resource file names and display names
 * for tracks, effects, sound 1 and sound 2. The constructor copies the application context, starts
 * and binds the service, then reads the arrays. The service proxy stays null until the
 * asynchronous connection callback fires, so each forwarding method checks it and does nothing
 * while unbound. Lookups convert between an array position and a name, and three methods report
 * free storage in bytes.
 */
package com.garravan.android.ambiscience.puresleeplite.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.garravan.android.ambiscience.puresleeplite.AmbiSciConstants;
import com.garravan.android.ambiscience.puresleeplite.IAlarmListener;
import com.garravan.android.ambiscience.puresleeplite.IAmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.IShutdownListener;
import com.garravan.android.ambiscience.puresleeplite.ITimerListener;
import com.garravan.android.ambiscience.puresleeplite.R;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;

public class AmbiSciApp extends Application {
	static final String LOG_TAG = "AmbiSci";

	/**
	 * Position returned when no matching item is found.
	 */
	static final int INVALID_POSITION = -1;

	private String[] mTrackResourceFileNames;
	private String[] mEffectResourceFileNames;
	private String[] mSound1ResourceFileNames;
	private String[] mSound2ResourceFileNames;
	private String[] mTrackDisplayFileNames;
	private String[] mEffectDisplayFileNames;
	private String[] mSound1DisplayFileNames;
	private String[] mSound2DisplayFileNames;

	private AmbiSciStorage mAmbiSciStorage;

	private IAmbiSciService mService;
	private ServiceConnection mServiceConnection;
	private Context mContext;

	/**
	 * Set only by getApp; an instance built through the public no-arg constructor is not stored
	 * here.
	 */
	private static AmbiSciApp sAmbiSciApp;

	/**
	 * True once getApp has created the singleton, regardless of whether the service binding has
	 * completed.
	 */
	public static boolean isAppRunning(){
		return sAmbiSciApp != null;
	}

	/**
	 * Gets the AmbiSciApp instance and creates one if it won't already
	 * exist.
	 * 
	 * @param context
	 * @return the AmbiSciApp instance.
	 */
	public static AmbiSciApp getApp(Context context) {
		// Only the first caller's context is used; later calls ignore their argument and return
		// the same instance.
		if (sAmbiSciApp == null){
			sAmbiSciApp = new AmbiSciApp(context);
		}
		return sAmbiSciApp;
	}

	private AmbiSciApp(Context context) {
		// Must be assigned before initializeAndBindToService, which starts and binds through
		// mContext; storage below receives the caller's context instead.
		mContext = context.getApplicationContext();
		initializeAndBindToService();
		mAmbiSciStorage = new AmbiSciStorage(context);
		mTrackResourceFileNames = context.getResources().getStringArray(
			R.array.track_file_names);
		mEffectResourceFileNames = context.getResources().getStringArray(
							R.array.effects_file_names);
		mSound1ResourceFileNames = context.getResources().getStringArray(
							R.array.sound1_file_names);
		mSound2ResourceFileNames = context.getResources().getStringArray(
							R.array.sound2_file_names);

		mTrackDisplayFileNames = context.getResources().getStringArray(
			R.array.track_display_names);
		mEffectDisplayFileNames = context.getResources().getStringArray(
							R.array.effects_display_names);
		mSound1DisplayFileNames = context.getResources().getStringArray(
							R.array.sound1_display_names);
		mSound2DisplayFileNames = context.getResources().getStringArray(
							R.array.sound2_display_names);

	}

	/**
	 * Returns null before onServiceConnected has run and again after a disconnect, so callers must
	 * check.
	 */
	public IAmbiSciService getService(){
		return mService;
	}
	
	/**
	 * Forwards override to the service's stopIfInactive; while unbound the call is skipped, and a
	 * RemoteException is only logged.
	 */
	public void stopService(boolean override){
		if (mService != null){
			try {
				mService.stopIfInactive(override);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	public AmbiSciStorage getStorage() {
		return mAmbiSciStorage;
	}

	/**
	 * Returns null for any position outside 0 to length-1, so passing INVALID_POSITION (-1) yields
	 * null rather than an exception.
	 */
	public String getTrackDisplayName(int pos) {
		if (mTrackDisplayFileNames != null) {
			System.out.println("[DISPLAY NAME :]" + mTrackDisplayFileNames.length);
		}
		if (mTrackDisplayFileNames != null && pos > -1
			&& pos < mTrackDisplayFileNames.length){
			return mTrackDisplayFileNames[pos];
		}
		return null;
	}

	public String getEffectDisplayName(int pos) {
		if (mEffectDisplayFileNames != null && pos > -1
				&& pos < mEffectDisplayFileNames.length) {
			return mEffectDisplayFileNames[pos];
		}
		return null;
	}

	public String getSound1DisplayName(int pos) {
		if (mSound1DisplayFileNames != null && pos > -1
			&& pos < mSound1DisplayFileNames.length) {
			return mSound1DisplayFileNames[pos];
		}
		return null;
	}

	public String getSound2DisplayName(int pos) {
		if (mSound2DisplayFileNames != null && pos > -1
				&& pos < mSound2DisplayFileNames.length) {
			return mSound2DisplayFileNames[pos];
		}
		return null;
	}

	/**
	 * Same bounds rule as the display getters, with extra console output of the array length and
	 * the chosen name.
	 */
	public String getTrackResourceName(int pos) {
		if (mTrackResourceFileNames != null) {
			System.out.println("[ TRACK RESOURCE NAME ]" + mTrackResourceFileNames.length);
		}
		if (mTrackResourceFileNames != null && pos > -1
			&& pos < mTrackResourceFileNames.length) {
			System.out.println("!!!!!!!!  getTrackResourceName()   " + pos + "  " + mTrackResourceFileNames[pos]);
			return mTrackResourceFileNames[pos];
		}
		return null;
	}

	public String getEffectResourceName(int pos) {
		if (mEffectResourceFileNames != null && pos > -1
			&& pos < mEffectResourceFileNames.length) {
			return mEffectResourceFileNames[pos];
		}
		return null;
	}

	public String getSound1ResourceName(int pos) {
		if (mSound1ResourceFileNames != null && pos > -1
			&& pos < mSound1ResourceFileNames.length) {
			return mSound1ResourceFileNames[pos];
		}
		return null;
	}

	public String getSound2ResourceName(int pos) {
		if (mSound2ResourceFileNames != null && pos > -1
			&& pos < mSound2ResourceFileNames.length) {
			return mSound2ResourceFileNames[pos];
		}
		return null;
	}

	/**
	 * Linear, case-insensitive scan that returns the first matching index; with entries {"a",
	 * "B"}, the name "b" gives 1. A null or empty name, or no match, gives INVALID_POSITION.
	 */
	public int getTrackResourcePosition(String name) {
		if (mTrackResourceFileNames != null && !TextUtils.isEmpty(name)) {
			for (int i = 0; i < mTrackResourceFileNames.length; i++) {
				if (name.equalsIgnoreCase(mTrackResourceFileNames[i]))
					return i;
			}
		}
		return INVALID_POSITION;
	}

	public int getEffectResourcePosition(String name) {
		if (mEffectResourceFileNames != null && !TextUtils.isEmpty(name)) {
			for (int i = 0; i < mEffectResourceFileNames.length; i++) {
				if (name.equalsIgnoreCase(mEffectResourceFileNames[i]))
					return i;
			}
		}
		return INVALID_POSITION;
	}

	public int getSound1ResourcePosition(String name) {
		if (mSound1ResourceFileNames != null && !TextUtils.isEmpty(name)) {
			for (int i = 0; i < mSound1ResourceFileNames.length; i++) {
				if (name.equalsIgnoreCase(mSound1ResourceFileNames[i]))
					return i;
			}
		}
		return INVALID_POSITION;
	}

	public int getSound2ResourcePosition(String name) {
		if (mSound2ResourceFileNames != null && !TextUtils.isEmpty(name)) {
			for (int i = 0; i < mSound2ResourceFileNames.length; i++) {
				if (name.equalsIgnoreCase(mSound2ResourceFileNames[i]))
					return i;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * The service is started before it is bound, so it remains a started service under Android
	 * rules even after this connection unbinds; BIND_AUTO_CREATE creates it if needed.
	 */
	private void initializeAndBindToService() {
		Intent serviceIntent = new Intent();
		serviceIntent.setComponent(AmbiSciConstants.AMBISCI_SERVICE_COMPONENT);
		mContext.startService(serviceIntent);
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName className, IBinder service) {
				// Wraps the binder in the service proxy; from here on, registration and stop calls
				// reach the service.
				mService = IAmbiSciService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName className) {
				// Cleared on disconnect so the forwarding methods become no-ops instead of calling
				// a dead binder.
				mService = null;
			}
		};
		mContext.bindService(serviceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);

	}

	/**
	 * Sizes the SeekBar so its track spans the scale image, with the thumb offset added as padding
	 * on both sides.
	 */
	public void fixSeekBarView(final SeekBar seekBar, final ImageView scaleImage) {
		// Posting defers the work until after layout, when getMeasuredWidth returns the real
		// width; called earlier it could return 0.
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
				int thumbOffset = seekBar.getThumbOffset();
				// Width of the SeekBar is the scale image width plus the
				// thumb offset
				layoutParams.width = scaleImage.getMeasuredWidth() + thumbOffset;
				seekBar.setPadding(thumbOffset, 0, thumbOffset, 0);
			}
		});
	}

	/**
	 * Registers an @see IShutdownListener with the service.
	 */
	public void registerListener(IShutdownListener listener) {
		// While unbound the listener is silently not registered and the caller gets no signal, so
		// registration done before the connection completes is lost.
		if (mService != null) {
			try {
				mService.registerShutdownListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	public void unRegisterListener(IShutdownListener listener) {
		if (mService != null) {
			try {
				mService.unRegisterShutdownListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Registers an @see IAlarmListener with the service.
	 */
	public void registerListener(IAlarmListener listener) {
		if (mService != null) {
			try {
				mService.registerAlarmListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	public void unRegisterListener(IAlarmListener listener) {
		if (mService != null) {
			try {
				mService.unRegisterAlarmListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * Registers an @see ITimerListener with the service.
	 */
	public void registerListener(ITimerListener listener) {
		if (mService != null) {
			try {
				mService.registerTimerListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}

	public void unRegisterListener(ITimerListener listener) {
		if (mService != null) {
			try {
				mService.unRegisterTimerListener(listener);
			} catch (RemoteException e) {
				Log.e(LOG_TAG, Log.getStackTraceString(e));
			}
		}
	}
	/**
	 * Pads the number with a leading 0 when it is below 10.
	 * 
	 * @param c
	 * @return the padded number as a string
	 */
	public static String pad(int c) {
		// Only values of 10 or more skip the prefix: 5 becomes "05", 0 becomes "00", 12 stays
		// "12".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	/**
	 * Leaves every field null, so the name getters return null, position lookups return
	 * INVALID_POSITION and service calls do nothing.
	 */
	public AmbiSciApp() {
		// Nothing to do here
	}


	/**
	 * Replaces only the track resource array; the track display names keep their old order and
	 * length.
	 */
	public void setTrackResourceNames(String[] resourceNames) {
		mTrackResourceFileNames = resourceNames;
	}

	/**
	 * Free bytes on external storage are available blocks times block size; for example, 1000
	 * blocks of 4096 bytes give 4,096,000. Any exception yields 0.
	 */
	public float getExternalStorageSpace() {
		float fltExStorage = 0;
		try {
			StatFs statFs = new StatFs(Environment
					.getExternalStorageDirectory().getPath());

			int SDSpaceAvail = statFs.getAvailableBlocks();
			int SDSpaceSize = statFs.getBlockSize();
			System.out
					.println("[ STATS REPORT OF EXTERNAL STORAGE ENVOIRNMENT ]");

			System.out.println("[statFs\t\t\t\t]=\t" + statFs);
			System.out.println("[SPACE AVAILABEL\t]=\t" + SDSpaceAvail);
			System.out.println("[SIZE OCCUPY\t\t]=\t" + SDSpaceSize);
			// Formatting needs Const.CONTEXT to be set elsewhere; this line only prints and does
			// not affect the return value.
			System.out
					.println("[FREE SPACE\t\t\t]="+ "\t"
									+ Formatter.formatFileSize(
													Const.CONTEXT,
													(statFs.getBlockSize() * statFs
															.getAvailableBlocks())));
			// The cast to float comes before the multiplication, so the product is computed in
			// floating point rather than int arithmetic.
			fltExStorage = (float) SDSpaceAvail * SDSpaceSize;
			System.out.println("FREE SPACE IN BYTES\t]=\t" + fltExStorage);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return fltExStorage;
	}

	
	/**
	 * Same calculation as getExternalStorageSpace, applied to the data directory; any exception
	 * yields 0.
	 */
	public float getInternalStorageSpace() {
		float fltExStorage = 0;
		try {
			StatFs statFs = new StatFs(Environment
					.getDataDirectory().getPath());

			int SDSpaceAvail = statFs.getAvailableBlocks();
			int SDSpaceSize = statFs.getBlockSize();
			System.out
					.println("[ STATS REPORT OF INTERNAL STORAGE ENVOIRNMENT ]");

			System.out.println("[statFs\t\t\t\t]=\t" + statFs);
			System.out.println("[SPACE AVAILABEL\t]=\t" + SDSpaceAvail);
			System.out.println("[SIZE OCCUPY\t\t]=\t" + SDSpaceSize);
			System.out.println("[FREE SPACE\t\t\t]="+ "\t"
									+ Formatter.formatFileSize(
													Const.CONTEXT,
													(statFs.getBlockSize() * statFs.getAvailableBlocks())));
			fltExStorage = (float) SDSpaceAvail * SDSpaceSize;
			System.out.println("FREE SPACE IN BYTES\t]=\t" + fltExStorage);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return fltExStorage;
	}

	/**
	 * Picks the directory from the "MODE" preference: "PrivateData" measures the data directory,
	 * and any other value, including the empty default, measures external storage. The byte count
	 * is returned as a long, or 0 on any exception.
	 */
	public long getSpace() {
		long lngExStorage = 0L;
		try {
			// Pref.getValue is given an empty-string default, so val is expected to be non-null
			// for the equals calls below.
			String val = Pref.getValue("MODE", "");

			// FETCH CARD SIZE FOR SD CARD
			if (val.equals("SdCard")) {
			}

			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());

			// FETCH DEFAULT SIZE OF ENVIORNMENT
			System.out.println("[ STATS REPORT OF EXTERNAL STORAGE ENVOIRNMENT ]");

			// FETCH CARD SIZE FOR PRIVATE DATA
			if (val.equals("PrivateData")) {
				// Replaces the external StatFs built above, so only the data directory is measured
				// in this mode.
				statFs = new StatFs(Environment.getDataDirectory().getPath());
				System.out.println("[ STATS REPORT OF INTERNAL STORAGE ENVOIRNMENT ]");
			}

			// Both factors are widened to double before multiplying, and the product is then
			// truncated to long; 2000 blocks of 4096 bytes give 8,192,000.
			double avail_sd_space = (double) statFs.getAvailableBlocks()
					* (double) statFs.getBlockSize();

			lngExStorage = (long) avail_sd_space;

			System.out.println("[ FREE SPACE IN BYTES\t] " + lngExStorage);
		} catch (Exception ex) {
			ex.printStackTrace();

		}
		return lngExStorage;
	}

}

/*
 * Shared constants for the app: a log tag, the component names of a service and an activity in
 * this package, the preference file name and its keys, a default volume, keys for saved alarm
 * data, the splash delay and a web link.
 */
package com.garravan.android.ambiscience.puresleeplite;

import android.content.ComponentName;
import android.net.Uri;

public class AmbiSciConstants
{
	public static final String LOG_TAG = "AmbiScience";
 
	/**
	 * ComponentName pairs the package name with the full class name, which allows an explicit
	 * Intent that targets exactly this service class.
	 */
	public static final ComponentName AMBISCI_SERVICE_COMPONENT = new ComponentName("com.garravan.android.ambiscience.puresleeplite",
			"com.garravan.android.ambiscience.puresleeplite.service.AmbiSciService");
	
	public static final ComponentName AMBISCI_APP_COMPONENT = new ComponentName("com.garravan.android.ambiscience.puresleeplite",
			"com.garravan.android.ambiscience.puresleeplite.app.HomeView");
	
	/**
	 * The name of the preferences file; the key constants below are only meaningful as keys inside
	 * a store.
	 */
	public static final String PREFERENCE_SETTINGS = "ambi_sci_prefs";
	
	public static final String TRACK_VOLUME_PREFERENCE = "ambi_sci_track_volume_prefs";
	
	public static final String EFFECTS_VOLUME_PREFERENCE = "ambi_sci_effects_volume_prefs";
	
	/**
	 * A prefix rather than a whole key, so any key built from it keeps this exact leading text.
	 */
	public static final String PRESETS_PREFERENCE_KEY_PREFIX = "ambi_sci_presets_prefix_";
	
	public static final String SELECTED_PRESET = "ambi_sci_selected_preset";
	
	/**
	 * An int volume of 50 to use when no stored value is present.
	 */
	public static final int DEFAULT_VOLUME_PREFERENCE = 50;
	
	// Constants for persisting alarm data
	public static final String HOUR_KEY = "ambi_sci_hour_key";
	
	public static final String MINS_KEY = "ambi_sci_mins_key";
	
	public static final String ALARM_QUIT_APPLICATION = "ambi_sci_alarm_quit_app";
	
	public static final String ALARM_PRESET_KEY = "ambi_sci_alarm_preset_key";
	
	// delay for showing the splash screen
	public static final int SPLASH_SCREEN_DELAY = 4 * 1000; // 4 seconds
	
	// Link to the vendor's website
	public static final Uri TELSASOFT_WEB_LINK = Uri.parse("http://www.vendor.example");

}

/*
 * Holds app-wide settings: FTP server details, the preference file name, the HTTP base URL for
 * sound files and the storage paths. DATA_HOME and DATA_MUSIC start empty until setMode sets them.
 * Mode 0 points them at external storage, mode 1 at the app's private data directory, and any
 * other value leaves them unchanged.
 */
package com.garravan.android.ambiscience.puresleeplite.utils;

import android.content.Context;
import android.os.Environment;

public class Const {
	
	 public static final String FTP_URL = "ftp.sleepsounds.example";
	 public static final String FTP_USER = "FTP_USER_PLACEHOLDER";
	 public static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
	 public static final String FTP_WAV_PATH = "/puresleeplite";
	 public static final String PREF_FILE = "AmbiScience_PREF";
	 /**
	  * DownloadFTP appends file names directly to this value, so it must end with a slash.
	  */
	 public static String SOUND_URL = "http://sleepsounds.example/puresleeplite/";
	 public static Context CONTEXT = null;
	 public static boolean FLAG = false;
	 public static String DATA_HOME = "";	 
	 public static String DATA_MUSIC = "";
	 /**
	  * Computed once, when the class is first loaded.
	  */
	 public static String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/AmbiScience/Log";

	
	public static void setMode(int mode){
		if (mode==0){										// external storage
			DATA_HOME = Environment.getExternalStorageDirectory().getPath() + "/AmbiScience";
			DATA_MUSIC = DATA_HOME + "/Music";
			Log.debug("SDCARD ,DATA_HOME ",DATA_MUSIC);
		} else if (mode==1){							// private app data
			DATA_HOME = "/data/data/com.garravan.android.ambiscience.puresleeplite/AmbiScience";
			DATA_MUSIC = DATA_HOME + "/Music";
			Log.debug("PRIVATE DATA ,DATA_HOME ",DATA_MUSIC);
		}
	}
	
	private static final long MEGABYTE = 1024L * 1024L;
	
	
	/**
	 * Integer division truncates: 1,572,864 bytes gives 1, not 1.5. pos is only logged.
	 */
	public static long bytesToMeg(long bytes,int pos) {
	
	System.out.println("[Position :: "+pos+"][Bytes :: "+bytes+"]");
	
	return bytes / MEGABYTE;
	}

}

package com.garravan.android.ambiscience.puresleeplite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;

public class Utils {

	/**
	 * True when Const.CONTEXT's connectivity manager reports a connected network.
	 */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) Const.CONTEXT
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Free bytes on the storage that the saved MODE chose.
	 */
	public static long getSpace() {
		return AmbiSciApp.getApp(Const.CONTEXT).getSpace();
	}
}

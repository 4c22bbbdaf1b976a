package com.garravan.android.ambiscience.puresleeplite.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Music folder (Const.DATA_MUSIC) that holds the downloaded and bundled sound files.
 */
public class Storage {

	private static final String SOUND_FILE_EXTENSION = ".wav";

	public static void verifyMusicPath() {
		File musicDir = new File(Const.DATA_MUSIC);
		if (!musicDir.isDirectory()) {
			musicDir.mkdirs();
		}
	}

	/**
	 * Copies the sound files bundled in the assets (the end chime) into Const.DATA_MUSIC, which
	 * Const.setMode(intMode) has pointed at the chosen storage.
	 *
	 * @return 0 when done, -1 when the assets can't be listed, -2 when a file can't be copied.
	 */
	public static int copyResourceFiles(int intMode) {
		AssetManager assets = Const.CONTEXT.getAssets();
		String[] names;
		try {
			names = assets.list("");
		} catch (IOException e) {
			Log.error("Storage, copyResourceFiles()", e);
			return -1;
		}
		for (String name : names) {
			if (name.endsWith(SOUND_FILE_EXTENSION)) {
				try {
					copy(assets.open(name), new File(Const.DATA_MUSIC, name));
				} catch (IOException e) {
					Log.error("Storage, copyResourceFiles()", e);
					return -2;
				}
			}
		}
		return 0;
	}

	private static void copy(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * The names of the files in strDir; an empty array when there are none.
	 */
	public static String[] verifyMusicAvailable(String strDir) {
		String[] names = new File(strDir).list();
		return names != null ? names : new String[0];
	}

	public static boolean verifyFile(String strFileName) {
		return !TextUtils.isEmpty(strFileName) && new File(Const.DATA_MUSIC, strFileName).isFile();
	}
}

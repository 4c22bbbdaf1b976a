/*
 * Checks the splash launch path. On a first launch with no stored mode, it picks SD card storage,
 * copies the bundled chime asset into the music folder and hands over to the home screen. On a
 * later launch, it keeps the mode saved in Pref and places the music folder to match that mode.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	@Test
	public void firstLaunchChoosesSdCardCopiesTheChimeAndOpensHome() throws Exception {
		AppHost host = new AppHost();
		long started = System.currentTimeMillis();
		Intent next = host.launch();

		// launch must not return its next intent until at least 4000 ms have passed since the
		// call.
		assertTrue(System.currentTimeMillis() - started >= 4000);
		assertEquals(HomeView.class.getName(), next.getComponent().getClassName());
		assertEquals("SdCard", Pref.getValue("MODE", ""));
		File chime = new File(Const.DATA_MUSIC, "endchime.wav");
		// In SdCard mode the music folder lies under external storage.
		assertTrue(chime.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
		try (InputStream asset = host.app.getAssets().open("endchime.wav")) {
			// The copied chime must match the bundled asset byte for byte.
			assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(chime.toPath()));
		}
	}

	@Test
	public void laterLaunchRestoresTheSavedMode() {
		AppHost host = new AppHost();
		// Const.CONTEXT is set by hand so the mode can be written to Pref before any launch has
		// run.
		Const.CONTEXT = host.app;
		Pref.setValue("MODE", "PrivateData");
		host.launch();

		assertEquals("PrivateData", Pref.getValue("MODE", ""));
		// With PrivateData, the music folder sits under the app's data directory instead of
		// external storage.
		assertEquals("/data/data/com.garravan.android.ambiscience.puresleeplite/AmbiScience/Music", Const.DATA_MUSIC);
	}
}

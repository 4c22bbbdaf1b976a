/*
 * Tests downloading sounds from the SoundServer started for each test. start runs the server,
 * registers the chosen free space with ShadowStatFs and brings the app to HomeView. openDownloads
 * then opens AmbiSciSound and waits for its list adapter, which is filled off the main thread. A
 * download button followed by the dialog's positive button runs the download. On success the app
 * starts HomeView again, which waitForHome catches and builds. Downloaded files are compared byte
 * for byte with the files in AppHost.SOUNDS, and served gives the names expected for download.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciSound;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.utils.AmbiFTPClient;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.SoundServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadSoundsTest {

	private AppHost host;

	/** The app at HomeView, with the stand-in server running and this many free 4096-byte blocks. */
	private HomeView start(int freeBlocks) throws Exception {
		SoundServer.start();
		host = new AppHost();
		// Total, free and available blocks for external storage; with 4096-byte blocks, one free
		// block leaves 4096 bytes, too few for the downloads in the space test.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, freeBlocks, freeBlocks);
		return host.start().get();
	}

	private ListView openDownloads(HomeView home) {
		home.findViewById(R.id.home_btnDownWav).performClick();
		AmbiSciSound screen = host.follow(AmbiSciSound.class).get();
		ListView list = screen.findViewById(R.id.dowsound_lstviewSound);
		// waitFor treats false as not ready, so it idles and polls for up to 20 seconds until the
		// adapter is set.
		AppHost.waitFor(() -> list.getAdapter() != null, 20000);
		return list;
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows come from the adapter rather than the screen, so rows not on screen are found
			// too; a name with no row fails the test.
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.ds_listTextFileName)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(ListView list, int button) {
		((View) list.getParent()).findViewById(button).performClick();
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private HomeView waitForHome() {
		// Waits for the next started activity, which must be HomeView, and builds it as Android
		// would.
		Intent next = AppHost.waitFor(() -> shadowOf(host.app).getNextStartedActivity(), 20000);
		assertEquals(HomeView.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(HomeView.class, next).setup().get();
	}

	/**
	 * The server's files sorted by name, except endchime.wav, which the list is not expected to
	 * offer.
	 */
	private static List<String> served() {
		List<String> names = new ArrayList<String>();
		for (String name : new TreeSet<String>(List.of(AppHost.SOUNDS.list()))) {
			if (!name.equals("endchime.wav")) {
				names.add(name);
			}
		}
		return names;
	}

	private static void assertDownloaded(String name, boolean expected) throws Exception {
		File file = new File(Const.DATA_MUSIC, name);
		// The file name is the assertion message, so a failure says which file was wrong.
		assertEquals(name, expected, file.exists());
		if (expected) {
			assertArrayEquals(Files.readAllBytes(new File(AppHost.SOUNDS, name).toPath()), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void listsTheMissingFilesDownloadsTheCheckedOnesAndHomePlaysThem() throws Exception {
		HomeView home = start(100000);
		// rain.wav is already on the device, so the list must offer every served file except it,
		// each with its size formatted as Formatter does.
		AppHost.addSounds("rain.wav");
		ListView list = openDownloads(home);
		List<String> expected = served();
		expected.remove("rain.wav");
		assertEquals(expected.size(), list.getCount());
		for (String name : expected) {
			String size = ((TextView) row(list, name).findViewById(R.id.ds_listTextFileSize)).getText().toString();
			assertEquals(Formatter.formatFileSize(host.app, new File(AppHost.SOUNDS, name).length()), size);
		}
		// The client is expected to be disconnected once the listing is done.
		assertFalse(((AmbiFTPClient) AppHost.getField(list.getContext(), "appFTP")).isConnected());

		((CheckBox) row(list, "ocean_waves.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
		((CheckBox) row(list, "relax.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
		press(list, R.id.ds_btndownSelected);
		HomeView after = waitForHome();
		assertDownloaded("ocean_waves.wav", true);
		assertDownloaded("relax.wav", true);
		// Only the checked files are fetched; an unchecked one stays absent.
		assertDownloaded("forest_night.wav", false);

		((ListView) after.findViewById(R.id.pickerlistView)).performItemClick(null, 1, 1);
		after.findViewById(R.id.play_button).performClick();
		assertTrue(host.player("mTrackPlayer").isPlaying());
	}

	@Test
	public void nothingCheckedAsksForASelectionAfterADownloadAndDownloadAllFetchesTheRest() throws Exception {
		HomeView home = start(100000);
		ListView list = openDownloads(home);
		((CheckBox) row(list, "wind.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
		press(list, R.id.ds_btndownSelected);
		home = waitForHome();

		list = openDownloads(home);
		((View) list.getParent()).findViewById(R.id.ds_btndownSelected).performClick();
		assertEquals("You need to select name for download ", shadowOf(latestDialog()).getMessage().toString());

		press(list, R.id.ds_btndSelectedAll);
		waitForHome();
		for (String name : served()) {
			assertDownloaded(name, true);
		}
	}

	@Test
	public void tooLittleSpaceShowsTheDialogAndFetchesNothing() throws Exception {
		HomeView home = start(1);
		ListView list = openDownloads(home);
		((CheckBox) row(list, "wind.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
		((CheckBox) row(list, "rain.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
		press(list, R.id.ds_btndownSelected);
		// Both download buttons must show the space message when free space is too small.
		assertEquals("You don't have sufficient space. Please check storage capacity.",
				shadowOf(latestDialog()).getMessage().toString());

		press(list, R.id.ds_btndSelectedAll);
		AppHost.waitFor(() -> shadowOf(latestDialog()).getMessage().toString().startsWith("You don't have"), 20000);
		// The pause and idle give background work time to start an activity; none may start, and
		// no file may arrive.
		Thread.sleep(500);
		AppHost.idle();
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
		for (String name : served()) {
			assertDownloaded(name, false);
		}
	}

	@Test
	public void aFileThatDoesNotArriveKeepsTheDownloadScreen() throws Exception {
		HomeView home = start(100000);
		ListView list = openDownloads(home);
		String url = Const.SOUND_URL;
		// Pointing SOUND_URL at a missing folder makes each file request fail. It is restored in
		// finally because Const is static and the next test would inherit it.
		Const.SOUND_URL = url + "missing/";
		try {
			((CheckBox) row(list, "wind.wav").findViewById(R.id.ds_list_ckboxdownload)).setChecked(true);
			press(list, R.id.ds_btndownSelected);
			AppHost.waitFor(() -> !latestDialog().isShowing(), 20000);
		} finally {
			Const.SOUND_URL = url;
		}
		// After the progress dialog closes, the download screen stays and no file is written.
		assertEquals(null, shadowOf(host.app).getNextStartedActivity());
		assertDownloaded("wind.wav", false);
	}

	@Test
	public void offlineAsksToCheckTheConnection() throws Exception {
		HomeView home = start(100000);
		ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is kept so it can be restored later; setting none makes the app see
		// itself as offline.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		home.findViewById(R.id.home_btnDownWav).performClick();
		ListView list = host.follow(AmbiSciSound.class).get().findViewById(R.id.dowsound_lstviewSound);
		assertEquals("Please check internet connection!!!", shadowOf(latestDialog()).getMessage().toString());
		// Offline, the screen shows the connection message and never fills its list.
		assertFalse(list.getAdapter() != null);

		((View) list.getParent()).findViewById(R.id.ds_btndownSelected).performClick();
		assertEquals("You need to select name for download ", shadowOf(latestDialog()).getMessage().toString());
		// With the network back, Download all succeeds and returns to Home.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		press(list, R.id.ds_btndSelectedAll);
		waitForHome();
	}
}

/*
 * Exercises the home screen's track list and transport buttons against the playback service. It
 * covers picking and playing a track, pausing and resuming the same player, and stopping it. It
 * also carries one volume across track changes into storage and reopens home with the playing
 * track checked. Two more cases show the download prompt for a track with no file and the welcome
 * dialog that stops appearing once declined. Rows are picked by position; the prompt text shows
 * that row 0 is Rain.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.SeekBar;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;
import com.garravan.android.ambiscience.puresleeplite.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

	@Test
	public void playsPausesResumesAndStopsThePickedTrack() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		AppHost.addSounds("rain.wav", "ocean_waves.wav");
		ListView list = home.findViewById(R.id.pickerlistView);
		// Four tracks are listed no matter which files exist, and row 0 starts checked.
		assertEquals(4, list.getCount());
		assertEquals(0, list.getCheckedItemPosition());

		home.findViewById(R.id.play_button).performClick();
		// Kept so the test can show that playing a second pick leaves this first player stopped.
		MediaPlayer first = host.player("mTrackPlayer");
		// Row 1 is ocean_waves.wav, as the data source check below confirms.
		list.performItemClick(null, 1, 1);
		home.findViewById(R.id.play_button).performClick();
		MediaPlayer player = host.player("mTrackPlayer");
		assertFalse(first.isPlaying());
		assertEquals(DataSource.toDataSource(new File(Const.DATA_MUSIC, "ocean_waves.wav").getPath()),
				shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Home tracks play looped.
		assertTrue(player.isLooping());

		// Advances the main looper 300 ms so some playback time passes before the pause.
		AppHost.idleFor(java.time.Duration.ofMillis(300));
		home.findViewById(R.id.pause_button).performClick();
		int position = player.getCurrentPosition();
		assertFalse(player.isPlaying());
		home.findViewById(R.id.play_button).performClick();
		// Resume must reuse the paused player, not build a new one, so the position read before
		// Play is kept.
		assertSame(player, host.player("mTrackPlayer"));
		assertTrue(player.isPlaying());
		assertEquals(position, player.getCurrentPosition());

		home.findViewById(R.id.stop_button).performClick();
		assertNull(host.player("mTrackPlayer"));
	}

	@Test
	public void volumeReachesThePlayerIsKeptAndANewHomeMarksThePlayingTrack() {
		AppHost host = new AppHost();
		ActivityController<HomeView> controller = host.start();
		HomeView home = controller.get();
		AppHost.addSounds("forest_night.wav", "rain.wav");
		((ListView) home.findViewById(R.id.pickerlistView)).performItemClick(null, 2, 2);
		home.findViewById(R.id.play_button).performClick();

		((SeekBar) home.findViewById(R.id.seekbar)).setProgress(30);
		// Progress 30 becomes left volume 0.3, and that value must survive a pause and resume as
		// well as a switch to another track.
		assertEquals(0.3f, shadowOf(host.player("mTrackPlayer")).getLeftVolume(), 0.001f);
		home.findViewById(R.id.pause_button).performClick();
		home.findViewById(R.id.play_button).performClick();
		assertEquals(0.3f, shadowOf(host.player("mTrackPlayer")).getLeftVolume(), 0.001f);
		((ListView) home.findViewById(R.id.pickerlistView)).performItemClick(null, 0, 0);
		home.findViewById(R.id.play_button).performClick();
		assertEquals(0.3f, shadowOf(host.player("mTrackPlayer")).getLeftVolume(), 0.001f);
		((ListView) home.findViewById(R.id.pickerlistView)).performItemClick(null, 2, 2);
		home.findViewById(R.id.play_button).performClick();
		// Row 2 is the last track played before home is torn down, and the volume is saved by the
		// time destroy returns.
		controller.pause().stop().destroy();
		assertEquals(30, AmbiSciApp.getApp(home).getStorage().getTrackVolumePreference());

		// A second HomeView built with no intent reads back volume 30 and checks row 2, the track
		// last played.
		HomeView again = Robolectric.buildActivity(HomeView.class).setup().get();
		assertEquals(30, ((SeekBar) again.findViewById(R.id.seekbar)).getProgress());
		assertEquals(2, ((ListView) again.findViewById(R.id.pickerlistView)).getCheckedItemPosition());
	}

	@Test
	public void playingATrackNotDownloadedAsksForTheDownload() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		// No files were added, so Rain at row 0 has nothing to play.
		home.findViewById(R.id.play_button).performClick();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("To play \"Rain\",You need to download \"rain.wav\"", shadowOf(dialog).getMessage().toString());
		// Asking for the download creates no player.
		assertNull(host.player("mTrackPlayer"));
	}

	@Test
	public void welcomeDialogShowsUntilNo() {
		AppHost host = new AppHost();
		host.start();
		AlertDialog welcome = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		assertTrue(shadowOf(welcome).getMessage().toString().startsWith("Welcome to AmbiScience."));

		welcome.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the click before TAP_SHOW is read; the default "True" would show
		// if nothing were stored.
		AppHost.idle();
		assertEquals("false", Pref.getValue("TAP_SHOW", "True"));
		// Clears recorded dialogs, so the null check below sees only what the new HomeView shows.
		ShadowDialog.reset();
		Robolectric.buildActivity(HomeView.class).setup();
		assertNull(ShadowDialog.getLatestDialog());
	}
}

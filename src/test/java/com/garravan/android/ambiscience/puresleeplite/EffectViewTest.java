/*
 * Drives the effect screen under Robolectric. It opens the screen from home and shows a download
 * prompt for an effect whose file is absent. It then plays a file that is present, routes seek bar
 * progress to the player's volume, saves that volume on pause and releases the player on stop.
 * Sounds are added after home starts and before the effect screen opens, so the screen finds
 * relax.wav but not deep_sleep.wav.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;
import com.garravan.android.ambiscience.puresleeplite.app.EffectView;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EffectViewTest {

	@Test
	public void picksPlaysSetsTheVolumeOfAndStopsAnEffect() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		AppHost.addSounds("relax.wav");
		home.findViewById(R.id.effect_button).performClick();
		ActivityController<EffectView> controller = host.follow(EffectView.class);
		EffectView effect = controller.get();
		// The prompt is already showing on opening, before any pick, because the effect shown
		// first is Deep Sleep and only relax.wav was added.
		AlertDialog missing = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("To play \"Deep Sleep\",You need to download \"deep_sleep.wav\"",
				shadowOf(missing).getMessage().toString());

		((Spinner) effect.findViewById(R.id.pickerlistView)).setSelection(1);
		// Runs the spinner's posted selection handling on the main looper, so the new pick is in
		// place before Play is pressed.
		AppHost.idle();
		effect.findViewById(R.id.play_button).performClick();
		// host.player returns the service's player named here, or null when there is none.
		MediaPlayer player = host.player("mEffectPlayer");
		assertEquals(DataSource.toDataSource(new File(Const.DATA_MUSIC, "relax.wav").getPath()),
				shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());

		((SeekBar) effect.findViewById(R.id.seekbar)).setProgress(70);
		// Progress 70 reaches the player as 70 / 100 = 0.7, compared to within 0.001.
		assertEquals(0.7f, shadowOf(player).getLeftVolume(), 0.001f);
		// The stored volume is read only after pause, the point at which this test expects it to
		// be saved.
		controller.pause();
		assertEquals(70, AmbiSciApp.getApp(effect).getStorage().getEffectVolumePreference());

		effect.findViewById(R.id.stop_button).performClick();
		// Stop leaves no player behind, rather than a stopped one.
		assertNull(host.player("mEffectPlayer"));
	}
}

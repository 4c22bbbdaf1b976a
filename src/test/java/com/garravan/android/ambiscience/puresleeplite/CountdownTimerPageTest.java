/*
 * Tests the countdown timer screen with rain.wav playing from Home and a one-minute countdown.
 * Time is stepped with idleFor on the main looper, so the once-a-second text updates without real
 * waiting. Service players are read by reflection, and null means the service holds no MediaPlayer
 * for that player. AppHost gives every sound an hour and endchime.wav one second, so the chime
 * ends one looper second after zero.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.garravan.android.ambiscience.puresleeplite.app.CountdownTimerPage;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerPageTest {

	private AppHost host;
	private HomeView home;
	private ActivityController<CountdownTimerPage> controller;
	private CountdownTimerPage page;

	/** Plays a track on Home, then opens the timer page set to 0:01. */
	private void open() {
		host = new AppHost();
		home = host.start().get();
		AppHost.addSounds("rain.wav");
		home.findViewById(R.id.play_button).performClick();
		home.findViewById(R.id.timer_button).performClick();
		// The timer button must have started CountdownTimerPage, or follow fails.
		controller = host.follow(CountdownTimerPage.class);
		page = controller.get();
		TimePicker picker = page.findViewById(R.id.time_picker);
		// One minute, i.e. a 60-second countdown: 1 + 1 + 58 looper seconds reach zero in the
		// first test.
		picker.setCurrentMinute(1);
	}

	private String remaining() {
		return ((TextView) page.findViewById(R.id.time_remaining_text)).getText().toString();
	}

	@Test
	public void countsDownAndAtZeroStopsTheSoundsPlaysTheChimeAndQuits() {
		open();
		page.findViewById(R.id.auto_quit_button).performClick();
		page.findViewById(R.id.end_chime_button).performClick();
		page.findViewById(R.id.timer_start_button).performClick();

		// Each idled second lowers the text by one second.
		AppHost.idleFor(Duration.ofSeconds(1));
		assertEquals("Time remaining: 00:00:59", remaining());
		AppHost.idleFor(Duration.ofSeconds(1));
		assertEquals("Time remaining: 00:00:58", remaining());
		assertTrue(host.player("mTrackPlayer").isPlaying());

		AppHost.idleFor(Duration.ofSeconds(58));
		assertEquals("Time remaining: 00:00:00", remaining());
		// At zero the track player is gone and the chime plays endchime.wav once. The page is
		// still open because the chime has not yet run its one second.
		assertNull(host.player("mTrackPlayer"));
		assertEquals(DataSource.toDataSource(new File(Const.DATA_MUSIC, "endchime.wav").getPath()),
				shadowOf(host.player("mChimePlayer")).getDataSource());
		assertFalse(host.player("mChimePlayer").isLooping());
		assertFalse(page.isFinishing());

		// One more second ends the chime, and auto quit then finishes both the page and Home.
		AppHost.idleFor(Duration.ofSeconds(1));
		assertNull(host.player("mChimePlayer"));
		assertTrue(page.isFinishing());
		assertTrue(home.isFinishing());
	}

	@Test
	public void withoutTheOptionsZeroOnlyStopsTheSounds() {
		open();
		page.findViewById(R.id.timer_start_button).performClick();
		AppHost.idleFor(Duration.ofSeconds(60));
		assertNull(host.player("mTrackPlayer"));
		assertNull(host.player("mChimePlayer"));
		assertFalse(page.isFinishing());
	}

	@Test
	public void stopCancelsTheTimer() {
		open();
		page.findViewById(R.id.timer_start_button).performClick();
		AppHost.idleFor(Duration.ofSeconds(1));
		page.findViewById(R.id.timer_stop_button).performClick();
		// Ninety more seconds pass the original end, yet the text stays frozen at 59 seconds and
		// the track keeps playing.
		AppHost.idleFor(Duration.ofSeconds(90));
		assertEquals("Time remaining: 00:00:59", remaining());
		assertTrue(host.player("mTrackPlayer").isPlaying());
	}

	@Test
	public void zeroMinutesIsOneAndTheOptionsComeBackFromTheService() {
		open();
		TimePicker picker = page.findViewById(R.id.time_picker);
		// The page turns a zero-minute choice into one.
		picker.setCurrentMinute(0);
		assertEquals(1, (int) picker.getCurrentMinute());
		page.findViewById(R.id.end_chime_button).performClick();
		controller.pause().stop().destroy();

		// A new page built with no intent restores its toggles from the service: end chime on,
		// auto quit off.
		CountdownTimerPage again = Robolectric.buildActivity(CountdownTimerPage.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.end_chime_button)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.auto_quit_button)).isChecked());
	}
}

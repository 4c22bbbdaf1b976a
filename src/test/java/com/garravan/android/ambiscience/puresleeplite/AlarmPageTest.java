/*
 * Drives the alarm screen the way a user reaches it: each test builds a fresh AppHost, runs the
 * app from SplashScreen to HomeView, clicks the alarm button and follows the AlarmPage it starts.
 * Times are set through the TimePickerDialog that a toggle opens. Results are checked against the
 * shadow AlarmManager and the app's AmbiSciStorage. Firing an alarm runs the scheduled intent, the
 * main looper and AmbiSciService in turn, and the service's players are read by reflection. open
 * must run first in each test, since every helper reads the fields it sets.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.ToggleButton;

import com.garravan.android.ambiscience.puresleeplite.app.AlarmPage;
import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;
import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciStorage;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.app.MyPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmPageTest {

	private AppHost host;
	private ActivityController<HomeView> home;
	private AlarmPage alarmPage;
	private ShadowAlarmManager alarms;

	/**
	 * The sounds are added after host.start because the AppHost constructor clears
	 * Const.DATA_MUSIC, which addSounds copies into; the preset then names files that exist.
	 */
	private void open(boolean withPreset) {
		host = new AppHost();
		home = host.start();
		alarms = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE));
		if (withPreset) {
			AppHost.addSounds("rain.wav", "deep_sleep.wav");
			// The second sound's 40 is what the wake-up test later expects as a 0.4 left volume on
			// the effect player.
			storage().setSelectedPreset(new MyPreset("Morning", "rain.wav", 60, "deep_sleep.wav", 40, null, 50, null, 50));
		}
		// follow fails unless AlarmPage is the activity the click asked for.
		home.get().findViewById(R.id.alarm_button).performClick();
		alarmPage = host.follow(AlarmPage.class).get();
	}

	private AmbiSciStorage storage() {
		return AmbiSciApp.getApp(host.app).getStorage();
	}

	private ToggleButton toggle(int id) {
		return (ToggleButton) alarmPage.findViewById(id);
	}

	/** Sets the time in the picker that the page shows. */
	private void pickTime(Calendar time) {
		// Assumes the latest dialog is the picker opened by the toggle just clicked; the positive
		// button applies the time and the idle runs what it posts.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Fires the next alarm through AlarmReceiver, and the host delivers the service intent. */
	private void fireAlarm() {
		// Fires the earliest scheduled alarm, idles so its broadcast is handled, hands any service
		// intents that handling started to AmbiSciService, then idles again for the service's
		// posted work.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		AppHost.idle();
		host.deliverServiceIntents();
		AppHost.idle();
	}

	/**
	 * Strictly less than the tolerance, so a tolerance of 1000 accepts any gap under one second.
	 */
	private static void assertAbout(long expected, long actual, long tolerance) {
		assertTrue("expected " + expected + " got " + actual, Math.abs(expected - actual) < tolerance);
	}

	@Test
	public void turningTheAlarmOnWithNoPresetShowsTheErrorAndGoesBackOff() {
		open(false);
		// With no preset saved, the toggle shows the "No presets" dialog, unchecks itself and
		// schedules nothing.
		toggle(R.id.alarm_on_off_button).performClick();
		assertEquals("No presets", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertFalse(toggle(R.id.alarm_on_off_button).isChecked());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void wakeUpAlarmPlaysThePresetAndSnoozes() {
		open(true);
		toggle(R.id.alarm_on_off_button).performClick();
		Calendar time = Calendar.getInstance();
		// An hour before now is already past today. Across midnight it also works: at 00:30 this
		// gives yesterday's 23:30, and adding a day below gives today's 23:30.
		time.add(Calendar.HOUR_OF_DAY, -1);
		pickTime(time);

		// An hour ago today is tomorrow's alarm.
		time.set(Calendar.SECOND, 0);
		time.add(Calendar.DAY_OF_MONTH, 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertAbout(time.getTimeInMillis(), alarm.getTriggerAtMs(), 1000);
		assertTrue(storage().isAlarmSet());
		// Pausing and resuming Home makes it redraw, so its alarm button shows the stored alarm
		// state.
		home.pause().resume();
		assertTrue(((ToggleButton) home.get().findViewById(R.id.alarm_button)).isChecked());

		// After firing, the preset plays, snooze is enabled and both alarm toggles read off.
		fireAlarm();
		assertTrue(host.player("mTrackPlayer").isPlaying());
		assertEquals(0.4f, shadowOf(host.player("mEffectPlayer")).getLeftVolume(), 0.001f);
		assertTrue(alarmPage.findViewById(R.id.snooze_button).isEnabled());
		assertFalse(toggle(R.id.alarm_on_off_button).isChecked());
		assertFalse(((ToggleButton) home.get().findViewById(R.id.alarm_button)).isChecked());

		alarmPage.findViewById(R.id.snooze_button).performClick();
		assertNull(host.player("mTrackPlayer"));
		// Snooze releases the track and schedules about ten minutes ahead; the 61-second tolerance
		// accepts a trigger up to just over a minute either side of now plus 600000 ms.
		assertAbout(System.currentTimeMillis() + 10 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 61000);
		assertTrue(toggle(R.id.alarm_on_off_button).isChecked());

		// A second click turns the alarm off, removing the scheduled alarm and the stored flag.
		toggle(R.id.alarm_on_off_button).performClick();
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(storage().isAlarmSet());
	}

	@Test
	public void quitAppAlarmClosesEveryScreen() {
		open(false);
		toggle(R.id.quit_app_on_off_button).performClick();
		Calendar time = Calendar.getInstance();
		// Thirty minutes ahead; near midnight the stored hour can wrap, e.g. 23:45 gives hour 0,
		// which the assertion compares as is.
		time.add(Calendar.MINUTE, 30);
		pickTime(time);
		assertTrue(toggle(R.id.quit_app_on_off_button).isChecked());
		// While a quit time is set, the wake-up toggle is disabled.
		assertFalse(toggle(R.id.alarm_on_off_button).isEnabled());
		assertEquals(time.get(Calendar.HOUR_OF_DAY), storage().getQuitAppHour());

		// Firing the quit alarm finishes both screens, resets the stored hour to -1 and has the
		// service stop itself.
		fireAlarm();
		assertTrue(alarmPage.isFinishing());
		assertTrue(home.get().isFinishing());
		assertEquals(-1, storage().getQuitAppHour());
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
	}

	@Test
	public void aQuitTimeReplacesTheWakeUpAlarm() {
		open(true);
		toggle(R.id.alarm_on_off_button).performClick();
		pickTime(Calendar.getInstance());
		toggle(R.id.quit_app_on_off_button).performClick();
		pickTime(Calendar.getInstance());
		// Setting a quit time after a wake-up alarm clears the alarm flag and leaves exactly one
		// scheduled alarm.
		assertFalse(storage().isAlarmSet());
		assertEquals(1, alarms.getScheduledAlarms().size());
	}

	@Test
	public void turningTheQuitAppAlarmOffCancelsIt() {
		open(false);
		toggle(R.id.quit_app_on_off_button).performClick();
		pickTime(Calendar.getInstance());
		assertTrue(alarms.peekNextScheduledAlarm() != null);

		// Turning the toggle off cancels the alarm and resets the stored hour to -1.
		toggle(R.id.quit_app_on_off_button).performClick();
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(-1, storage().getQuitAppHour());
	}
}

/*
 * Tests the presets screen, reached from home with rain.wav, deep_sleep.wav and crickets.wav in
 * the music folder. It covers choosing a track, effect and sounds from list dialogs, playing them
 * together, saving under a name, reopening, loading and deleting. It also checks the messages for
 * a blank name, an unfilled preset, a missing file, an empty store and a preset tied to an alarm.
 * The private helpers share the host, controller and presets fields that open sets, so open must
 * run first in each test. Helpers that click dialogs idle the looper afterwards so results are in
 * place before the asserts.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;
import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciStorage;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.app.PresetsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresetsViewTest {

	private AppHost host;
	private ActivityController<PresetsView> controller;
	/**
	 * Replaced when a test rebuilds the screen, so the helpers then act on the new activity.
	 */
	private PresetsView presets;

	private void open() {
		host = new AppHost();
		HomeView home = host.start().get();
		AppHost.addSounds("rain.wav", "deep_sleep.wav", "crickets.wav");
		home.findViewById(R.id.presets_button).performClick();
		controller = host.follow(PresetsView.class);
		presets = controller.get();
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Opens the chooser behind the given button and clicks a row of the list dialog it shows. Rows
	 * count within that chooser's own list: row 0 is Rain for the track, Deep Sleep for the effect
	 * and Crickets for sound1.
	 */
	private void pick(int button, int item) {
		presets.findViewById(button).performClick();
		shadowOf(latestDialog()).clickOnItem(item);
		AppHost.idle();
	}

	private String text(int id) {
		return ((TextView) presets.findViewById(id)).getText().toString();
	}

	/**
	 * Fills the name prompt and confirms. A blank name leaves the prompt up, as the second test
	 * checks.
	 */
	private void save(String name) {
		presets.findViewById(R.id.save_preset_button).performClick();
		AlertDialog prompt = latestDialog();
		((EditText) prompt.findViewById(1)).setText(name);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** Load or Delete (the preset_options row) of the stored preset shown at row 0. */
	private void loadOption(int option) {
		presets.findViewById(R.id.load_preset_button).performClick();
		shadowOf(latestDialog()).clickOnItem(0);
		// The second click goes to the options dialog that the first click opened, so the latest
		// dialog is fetched again.
		shadowOf(latestDialog()).clickOnItem(option);
		AppHost.idle();
	}

	private AmbiSciStorage storage() {
		return AmbiSciApp.getApp(presets).getStorage();
	}

	@Test
	public void buildsPlaysSavesLoadsAndDeletesAPreset() {
		open();
		pick(R.id.preset_select_track_button, 0);
		pick(R.id.preset_select_effect_button, 0);
		pick(R.id.preset_select_sound1_button, 0);
		assertEquals("Rain", text(R.id.preset_selected_track));
		assertEquals("Crickets", text(R.id.preset_selected_sound1));
		presets.findViewById(R.id.play_button).performClick();
		((SeekBar) presets.findViewById(R.id.sound1_volume_seekbar)).setProgress(40);
		assertTrue(host.player("mTrackPlayer").isPlaying());
		assertTrue(host.player("mEffectPlayer").isPlaying());
		assertEquals(0.4f, shadowOf(host.player("mSound1Player")).getLeftVolume(), 0.001f);
		// Sound 2 was never picked, so it gets no player.
		assertNull(host.player("mSound2Player"));
		presets.findViewById(R.id.stop_button).performClick();
		assertNull(host.player("mTrackPlayer"));
		assertNull(host.player("mSound1Player"));

		save("Night");
		assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Preset: Night", text(R.id.selected_preset));
		// The preset is stored as the name, then the file and volume of track, effect and sound1,
		// joined by ###. The untouched volumes stay at 50, sound1 holds 40, and the unset sound 2
		// has no field.
		assertEquals("Night###rain.wav###50###deep_sleep.wav###50###crickets.wav###40",
				storage().getPreset("Night").getStorageString());

		controller.pause().stop().destroy();
		// A fresh screen built with no intent still shows Night, so the selected preset outlives
		// the activity.
		presets = Robolectric.buildActivity(PresetsView.class).setup().get();
		assertEquals("Preset: Night", text(R.id.selected_preset));
		assertEquals("Deep Sleep", text(R.id.preset_selected_effect));

		// Clearing sound1 changes only the screen; loading the preset back restores Crickets at
		// volume 40.
		presets.findViewById(R.id.preset_reset_sound1_button).performClick();
		assertEquals("", text(R.id.preset_selected_sound1));
		loadOption(0);
		assertEquals("Crickets", text(R.id.preset_selected_sound1));
		assertEquals(40, ((SeekBar) presets.findViewById(R.id.sound1_volume_seekbar)).getProgress());

		loadOption(1);
		assertEquals("Preset Night deleted", ShadowToast.getTextOfLatestToast());
		// Deleting the only preset also clears the selection and empties the screen's track label.
		assertEquals(0, storage().getStoredPresetCount());
		assertNull(storage().getSelectedPreset());
		assertEquals("", text(R.id.preset_selected_track));

		pick(R.id.preset_select_track_button, 0);
		pick(R.id.preset_select_effect_button, 0);
		pick(R.id.preset_select_sound1_button, 0);
		// Evening holds all three sounds; Quiet is then saved with sound1 cleared. Loading row 0
		// twice gives Evening each time, so with two presets stored, row 0 is Evening.
		save("Evening");
		presets.findViewById(R.id.preset_reset_sound1_button).performClick();
		save("Quiet");
		presets.findViewById(R.id.preset_reset_effect_button).performClick();
		loadOption(0);
		assertEquals("Preset: Evening", text(R.id.selected_preset));
		assertEquals("Crickets", text(R.id.preset_selected_sound1));
		presets.findViewById(R.id.preset_reset_effect_button).performClick();
		loadOption(0);
		assertEquals("Deep Sleep", text(R.id.preset_selected_effect));
	}

	@Test
	public void blankNameAsksAgainAndAnUnsavablePresetGetsTheError() {
		open();
		presets.findViewById(R.id.save_preset_button).performClick();
		// Saving with nothing chosen raises a titled error dialog instead of a name prompt.
		assertEquals("Preset not saved", shadowOf(latestDialog()).getTitle().toString());

		pick(R.id.preset_select_track_button, 0);
		pick(R.id.preset_select_effect_button, 0);
		// A name of only spaces counts as blank: the prompt stays up with its field emptied, and
		// nothing is stored.
		save("   ");
		AlertDialog again = latestDialog();
		assertTrue(again.isShowing());
		assertEquals("", ((EditText) again.findViewById(1)).getText().toString());
		assertEquals(0, storage().getStoredPresetCount());
	}

	@Test
	public void missingFileNoPresetsAndAlarmPresetEachGetTheirMessage() {
		open();
		// Row 1 of the sound2 chooser is Stream, whose file was not added; the choice is refused
		// and the label stays empty.
		pick(R.id.preset_select_sound2_button, 1);
		assertEquals("To play \"Stream\",You need to download \"stream.wav\" ",
				shadowOf(latestDialog()).getMessage().toString());
		assertEquals("", text(R.id.preset_selected_sound2));

		presets.findViewById(R.id.load_preset_button).performClick();
		// With nothing saved, Load only shows a toast.
		assertEquals("No presets are stored", ShadowToast.getTextOfLatestToast());

		pick(R.id.preset_select_track_button, 0);
		pick(R.id.preset_select_effect_button, 0);
		save("Wake");
		// Stores an alarm that uses Wake, so the delete below must be refused.
		storage().storeAlarm(storage().getPreset("Wake"), 7, 0);
		AlertDialog before = latestDialog();
		loadOption(1);
		AlertDialog error = latestDialog();
		// The error is a new dialog, not the options list left showing, and Wake stays stored.
		assertNotSame(before, error);
		assertEquals("Preset in use", shadowOf(error).getTitle().toString());
		assertNotNull(storage().getPreset("Wake"));
	}
}

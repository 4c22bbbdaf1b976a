/*
 * Follows the activity starts caused by button clicks through AppHost.follow and checks which
 * screens and services outlive which. Screens opened from home finish when home's quit is
 * confirmed. The service stops itself on quit, or when home is left with nothing playing. A phone
 * state broadcast releases players only when the phone is ringing. Help screens must start the web
 * link as an ACTION_VIEW intent. Each test builds its own AppHost; the last one sends its
 * broadcast before any screen exists.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.garravan.android.ambiscience.puresleeplite.app.EffectView;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.app.InfoView;
import com.garravan.android.ambiscience.puresleeplite.app.InstructionsView;
import com.garravan.android.ambiscience.puresleeplite.app.PresetsView;
import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Info and instructions, quitting, leaving the app and incoming calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Confirms quit with the dialog's positive button and runs posted work, so finishing has
	 * happened before the caller asserts.
	 */
	private static void quit(HomeView home) {
		home.findViewById(R.id.quitbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static void assertOpensWebLink(AppHost host, Activity screen) {
		screen.findViewById(R.id.ambisci_weblink_button).performClick();
		// The link is read as the next activity the app started, not followed into a screen.
		Intent web = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(AmbiSciConstants.TELSASOFT_WEB_LINK, web.getData());
	}

	@Test
	public void infoButtonOpensInfoWithTheWebLinkAndQuitClosesIt() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		home.findViewById(R.id.infobutton).performClick();
		InfoView info = host.follow(InfoView.class).get();
		assertNotNull(info.findViewById(R.id.ambisci_weblink_button));
		assertOpensWebLink(host, info);

		quit(home);
		// Quitting from home also finishes the info screen opened on top of it.
		assertTrue(info.isFinishing());
	}

	@Test
	public void instructionsGoBackToEffectsOpenTheWebLinkAndCloseOnQuit() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		home.findViewById(R.id.effect_button).performClick();
		EffectView effect = host.follow(EffectView.class).get();
		effect.findViewById(R.id.effects_infobutton).performClick();
		InstructionsView instructions = host.follow(InstructionsView.class).get();
		assertOpensWebLink(host, instructions);

		instructions.findViewById(R.id.back_to_effects_button).performClick();
		assertTrue(instructions.isFinishing());
		// Going back starts an EffectView, which is followed here so the next follow reads the
		// intent from the second info click.
		host.follow(EffectView.class);

		effect.findViewById(R.id.effects_infobutton).performClick();
		InstructionsView again = host.follow(InstructionsView.class).get();
		quit(home);
		assertTrue(again.isFinishing());
		// Quit finishes every screen in the chain, not just the top one.
		assertTrue(effect.isFinishing());
	}

	@Test
	public void quitStopsTheServiceAndClosesEveryScreen() {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		AppHost.addSounds("rain.wav");
		home.findViewById(R.id.play_button).performClick();
		home.findViewById(R.id.presets_button).performClick();
		PresetsView presets = host.follow(PresetsView.class).get();

		home.findViewById(R.id.quitbutton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertFalse(home.isFinishing());

		quit(home);
		assertTrue(home.isFinishing());
		assertTrue(presets.isFinishing());
		// After quit the track player is gone and the service has stopped itself, even though a
		// track was playing.
		assertNull(host.player("mTrackPlayer"));
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
	}

	@Test
	public void leavingAnIdleAppStopsTheServiceAndLeavingAPlayingOneDoesNot() {
		AppHost host = new AppHost();
		ActivityController<HomeView> controller = host.start();
		AppHost.addSounds("rain.wav");
		controller.get().findViewById(R.id.play_button).performClick();
		// While a track plays, leaving home keeps both home and its service running.
		controller.pause();
		assertFalse(controller.get().isFinishing());
		assertFalse(shadowOf(host.service.get()).isStoppedBySelf());

		controller.resume();
		controller.get().findViewById(R.id.pause_button).performClick();
		// Once the track is paused, leaving home finishes it and stops the service.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
	}

	@Test
	public void ringingStopsAllPlayers() throws Exception {
		AppHost host = new AppHost();
		HomeView home = host.start().get();
		AppHost.addSounds("rain.wav", "ocean_waves.wav");
		home.findViewById(R.id.play_button).performClick();
		// An effect is started directly on the service at volume 50, so two players exist when the
		// call arrives.
		AmbiSciApp.getApp(home).getService().playEffect("ocean_waves.wav", 50);
		host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		// Off-hook is not acted on: the track keeps its player.
		AppHost.idle();
		assertNotNull(host.player("mTrackPlayer"));

		host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		AppHost.idle();
		// Ringing releases every player, track and effect alike.
		assertNull(host.player("mTrackPlayer"));
		assertNull(host.player("mEffectPlayer"));
	}

	@Test
	public void aCallWhileTheAppIsNotRunningStopsTheService() {
		AppHost host = new AppHost();
		// No screen has started, so the app reports that it is not running.
		assertFalse(AmbiSciApp.isAppRunning());
		host.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		AppHost.idle();
		// The broadcast alone leads to a stop request for the app's sound service component.
		assertEquals(AmbiSciConstants.AMBISCI_SERVICE_COMPONENT, shadowOf(host.app).getNextStoppedService().getComponent());
	}
}

/*
 * Boots the app from its launcher intent and prints each screen's view tree to standard output.
 * The sound server is started first so that listings and downloads can reach it. The launcher
 * activity is found through the package manager and set up. The test then waits up to 10000 ms for
 * that activity to start the next one, which is built as HomeView with that intent. Service
 * intents are delivered before the splash and again before home, and any alert still showing on
 * home is printed last.
 */
package com.garravan.android.ambiscience.puresleeplite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garravan.android.ambiscience.puresleeplite.app.HomeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.SoundServer;

/**
 * Starts the app as Android would (README: the start command), with the stand-in sound server of
 * stubs/ running, and prints each screen that comes up. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Returns at once if the servers are already up, and a port already bound is taken as a
		// running server.
		SoundServer.start();
		AppHost host = new AppHost();
		host.deliverServiceIntents();
		Intent launcher = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
		ActivityController<?> splash = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
		print(splash.get());
		AppHost.idle();
		// Polls until the splash has started another activity, giving up after 10000 ms.
		Intent next = AppHost.waitFor(() -> shadowOf(host.app).getNextStartedActivity(), 10000);
		host.deliverServiceIntents();
		print(Robolectric.buildActivity(HomeView.class, next).setup().get());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("== dialog\n" + shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		// Starts from android.R.id.content, so only the app's layout is printed, without the
		// window decor.
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			// Text views print their text and a disabled mark. A CompoundButton is also a
			// TextView, so it prints both its text and its on or off state.
			line += " \"" + ((TextView) view).getText() + "\"" + (view.isEnabled() ? "" : " (disabled)");
		}
		if (view instanceof CompoundButton) {
			line += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
		}
		System.out.println(line);
		// Adapter views list their items by position instead of recursing into child views, since
		// the children are only the rows laid out.
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				System.out.println(indent + "  - " + list.getItemAtPosition(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

package com.garravan.android.ambiscience.puresleeplite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;

import com.garravan.android.ambiscience.puresleeplite.app.AmbiSciApp;
import com.garravan.android.ambiscience.puresleeplite.app.HomeView;
import com.garravan.android.ambiscience.puresleeplite.app.SplashScreen;
import com.garravan.android.ambiscience.puresleeplite.service.AmbiSciService;
import com.garravan.android.ambiscience.puresleeplite.utils.Const;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The host's part, as Android does it on a device: a fresh process for each run, storage mounted,
 * the service bound when the app binds it, the intents the app starts the service with delivered,
 * and the launcher activity started.
 */
public class AppHost {
	/** The sample sound files of stubs/ */
	public static final File SOUNDS = new File("stubs/www/puresleeplite");

	public final Application app = RuntimeEnvironment.getApplication();
	public final ServiceController<AmbiSciService> service;

	public AppHost() {
		// A new process: no app singleton, no static state of an earlier run.
		setStatic(AmbiSciApp.class, "sAmbiSciApp", null);
		Const.CONTEXT = null;
		Const.FLAG = false;
		Const.DATA_HOME = "";
		Const.DATA_MUSIC = "";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The sounds last an hour and the end chime a second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(
				dataSource.equals(DataSource.toDataSource(new File(Const.DATA_MUSIC, "endchime.wav").getPath()))
						? 1000 : 3600 * 1000, 0));
		Intent intent = new Intent().setComponent(AmbiSciConstants.AMBISCI_SERVICE_COMPONENT);
		service = Robolectric.buildService(AmbiSciService.class, intent).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				AmbiSciConstants.AMBISCI_SERVICE_COMPONENT, service.get().onBind(intent));
	}

	/** Launches SplashScreen as the launcher does and waits out the splash; returns what it opened. */
	public Intent launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(SplashScreen.class, launcher).setup();
		idle();
		return waitFor(() -> shadowOf(app).getNextStartedActivity(), 10000);
	}

	/** The app from its start up to HomeView. */
	public ActivityController<HomeView> start() {
		Intent next = launch();
		return Robolectric.buildActivity(HomeView.class, next).setup();
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public <A extends Activity> ActivityController<A> follow(Class<A> type) {
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Delivers the intents that the app started AmbiSciService with. */
	public void deliverServiceIntents() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (AmbiSciConstants.AMBISCI_SERVICE_COMPONENT.equals(intent.getComponent())) {
				service.withIntent(intent).startCommand(0, 1);
			}
		}
	}

	/** Puts sound files of the stand-in server's folder in the Music folder, as a download does. */
	public static void addSounds(String... names) {
		try {
			for (String name : names) {
				Files.copy(new File(SOUNDS, name).toPath(), new File(Const.DATA_MUSIC, name).toPath());
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	/** Idles the main looper until the condition gives a value (work on other threads). */
	public static <T> T waitFor(Callable<T> condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		try {
			while (true) {
				idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The MediaPlayer of one of the service's players (mTrackPlayer, mEffectPlayer, ...), or null. */
	public MediaPlayer player(String name) {
		Object player = getField(service.get(), name);
		return (MediaPlayer) getField(player, "mMediaPlayer");
	}

	public static Object getField(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}

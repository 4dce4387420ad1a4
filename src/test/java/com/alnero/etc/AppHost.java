package com.alnero.etc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

import server.EtcServer;
import org.robolectric.RuntimeEnvironment;

/** The Android host's part under Robolectric: starts the manifest's launcher and follows the screens it starts. */
public final class AppHost {

	private AppHost() {
	}

	/** Starts the backend replacement, launches the app as Android does and returns the screen it settles on after the splash. */
	public static Activity launch() {
		startServer();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = open(launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(start);
	}

	private static Application seededFor;

	/** Starts the backend replacement (stubs/server) in this JVM, once; each test's app (a fresh install) meets it as seeded. */
	public static void startServer() {
		try {
			EtcServer.start();
			if (seededFor != RuntimeEnvironment.getApplication()) {
				EtcServer.reseed();
				seededFor = RuntimeEnvironment.getApplication();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reseeds the replacement from a copy of its data that change alters; the stored seed stays as it is. */
	public static void reseedWith(Consumer<JsonObject> change) throws Exception {
		String seed = System.getProperty("etc.server.data");
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		change.accept(data);
		Path changed = Files.createTempFile("data", ".json");
		Files.write(changed, data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("etc.server.data", changed.toString());
		try {
			EtcServer.reseed();
		} finally {
			System.setProperty("etc.server.data", seed);
			Files.delete(changed);
		}
	}

	/** Opens the screen the intent names, through its whole start-up. */
	public static Activity open(Intent intent) {
		// Android reports the task on top; the screens ask for it when they start
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = intent.getComponent();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and lets background work such as server calls finish) until done holds, 20 s at most. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the screen that the given one started last, or null when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : open(intent);
	}
}

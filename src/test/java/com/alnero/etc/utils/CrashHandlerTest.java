package com.alnero.etc.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alnero.etc.Contants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void anUncaughtExceptionIsLoggedWithTheVersionAndTrace() throws Exception {
		// MyApplication installed the handler when the app started
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		worker.start();
		worker.join();
		File[] logs = new File(Contants.EXCEPTEION_PATH).listFiles();
		assertNotNull(logs);
		assertTrue(logs.length == 1);
		String text = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("versionCode=1") && text.contains("IllegalStateException: boom"));
	}
}

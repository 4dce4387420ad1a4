package com.alnero.etc.utils;

import static org.junit.Assert.assertEquals;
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
		int found = 0;
		for (File log : logs) {
			String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
			if (text.contains("IllegalStateException: boom")) {
				assertTrue(text, text.contains("versionCode=1"));
				found++;
			}
		}
		// once: the handler hands the crash on to the system's handler, not to itself
		assertEquals(1, found);
	}
}

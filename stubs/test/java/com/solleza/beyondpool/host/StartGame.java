package com.solleza.beyondpool.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/**
 * Starts the game on a 720x1280 phone under Robolectric, plays the player input named by the system
 * property "input" (no file: 10 seconds of nothing), then leaves the app. The log (logcat) is printed
 * as it runs. One command a line; blank lines and lines starting with # are skipped:
 * <pre>
 * tap X Y                      touch and lift at (X, Y), pixels from the top left
 * drag X1 Y1 X2 Y2 [STEPS]     drag in STEPS moves (default 10)
 * key NAME|CODE                press a key by libGDX Input.Keys name (BACK, ESCAPE, A) or code
 * frames N                     draw N frames
 * wait SECONDS                 draw frames for that long
 * </pre>
 * Run: mvn -q -o -B test-compile exec:exec -Dinput=FILE (not a test: surefire skips it by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StartGame {
	public static void main(final String[] args) {
		Result result = new JUnitCore().run(StartGame.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws IOException {
		ShadowLog.stream = System.out;
		String input = System.getProperty("input", "");
		List<String> lines = input.isEmpty() ? Collections.singletonList("wait 10") : Files.readAllLines(Paths.get(input));
		AndroidHost host = new AndroidHost();
		host.start();
		for (String line : lines) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty() || words[0].startsWith("#")) continue;
			if (!host.isRunning()) break;
			System.out.println("> " + line.trim());
			switch (words[0]) {
			case "tap":
				host.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
				break;
			case "drag":
				host.drag(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]),
						Float.parseFloat(words[4]), words.length > 5 ? Integer.parseInt(words[5]) : 10);
				break;
			case "key":
				if (words[1].matches("\\d+")) {
					host.key(Integer.parseInt(words[1]));
				} else {
					host.key(words[1]);
				}
				break;
			case "frames":
				host.frames(Integer.parseInt(words[1]));
				break;
			case "wait":
				host.waitSeconds(Float.parseFloat(words[1]));
				break;
			default:
				throw new IllegalArgumentException("unknown command: " + line);
			}
		}
		host.finish();
		System.out.println("> done: " + host.getLaunchCount() + " launch(es), started elsewhere: " + host.getStartedIntents());
	}
}

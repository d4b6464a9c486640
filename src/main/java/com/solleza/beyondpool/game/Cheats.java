/*
 * Checks a typed player name against fixed prefixes and runs the matching debug action. The first
 * prefix that matches wins. The four prefixes that take a value only log the name. The others
 * force a crash, run a benchmark and send the log, or send the log and rename the player.
 */
package com.solleza.beyondpool.game;

import vax.app.VaxApp;
import vax.engine3d.state.RmdxLoader;
import vax.sys.MainLogger;

public class Cheats {
    public static final String EXCEPTION_CHEAT = "bpcrash";
	public static final String BENCHMARK_CHEAT = "bpbm";
	public static final String CHEEVO_CHEAT = "cheevo-";
	public static final String SCORE_CHEAT = "bpscore-";
	public static final String STARS_CHEAT = "bpstars-";
	public static final String LOG_CHEAT = "bplog";
	public static final String OBJ_CHEAT = "bpobj-";
	
	private static int cheatValue(String name, String cheat) {
		// Parses the text after the prefix, so "bpscore-50" with SCORE_CHEAT gives 50; non-digits
		// throw NumberFormatException.
		return Integer.valueOf(name.substring(cheat.length()));
	}
	
	private static boolean isCheatParametric(String name, String cheat) {
		// At least one character must follow the prefix, so a bare "bpstars-" matches no value
		// cheat.
		return name.startsWith(cheat) && name.length() > cheat.length();
	}
	
	private static boolean isCheat(String name, String cheat) {
		// Only the start is compared, so "bplogX" still counts as LOG_CHEAT.
		return name.startsWith(cheat);
	}
	
	public static void checkNameCheats(String name) {
		try {
			if (isCheatParametric(name, CHEEVO_CHEAT)) {
				MainLogger.log("CHEEVO_CHEAT: '" + name + "'");
			} 
			else if (isCheatParametric(name, STARS_CHEAT)) {
				MainLogger.log("STARS_CHEAT: '" + name + "'");
			}
			else if (isCheatParametric(name, SCORE_CHEAT)) {
				MainLogger.log("SCORE_CHEAT: '" + name + "'");
			}
			else if (isCheatParametric(name, OBJ_CHEAT)) {
				MainLogger.log("OBJ_CHEAT: '" + name + "'");
			}
			else if (isCheat(name, EXCEPTION_CHEAT))
				throw new Exception("forced exception");
			else if (isCheat(name, BENCHMARK_CHEAT)) {
				RmdxLoader.benchmark();
                VaxApp.sendHttpLog();
            } else if (isCheat(name, LOG_CHEAT)) {
                VaxApp.sendHttpLog();
                VaxApp.getUserSettings().playerName.set("logSent");
            }
		} catch (RuntimeException re) {
			MainLogger.log("cheat invalid: '" + name + "'");
		} catch (Exception e) {
            // The player name is marked before the wrapped exception is rethrown, which crashes
            // the caller.
            VaxApp.getUserSettings().playerName.set("exceptionThrown");
            throw new RuntimeException(e);
        }
	}
	
	private Cheats() {
		// Throwing here also blocks instances created through reflection.
		throw new UnsupportedOperationException();
	}
}

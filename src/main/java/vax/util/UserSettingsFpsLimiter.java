/*
 * Keeps the FpsLimiter's enabled flag in the application's user settings, so setEnabled and
 * isEnabled read and write fpsLimitEnabled there.
 */
package vax.util;

import vax.app.VaxApp;

public class UserSettingsFpsLimiter
extends FpsLimiter {
	public UserSettingsFpsLimiter(int fpsLimit) {
		super(fpsLimit);
	}

	@Override
	public void setEnabled(boolean enabled) {
		VaxApp.getUserSettings().fpsLimitEnabled.set(enabled);
	}

	@Override
	public boolean isEnabled() {
		return VaxApp.getUserSettings().fpsLimitEnabled.get();
	}
}

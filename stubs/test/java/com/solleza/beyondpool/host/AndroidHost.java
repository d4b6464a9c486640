package com.solleza.beyondpool.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.solleza.beyondpool.android.AndroidLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device around AndroidLauncher under Robolectric: starts the activity, draws its frames on
 * the calling (main) thread as the GL thread would, delivers touches and keys to the game view, and
 * finishes it with libGDX's dispose frame. When the app restarts itself (finish, then start its own
 * intent) a new AndroidLauncher is started from that intent, as Android would. Frames are paced to at
 * most 60 a second, so the game's clocks see real time; the main looper's clock advances with it.
 * Must be used from inside a Robolectric test.
 */
public class AndroidHost {
	private static final long FRAME_NANOS = 1000000000L / 60;

	private final GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> {
				if (method.getName().equals("glGetString")) {
					return (Integer) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0 (host)" : "";
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? Boolean.FALSE : type.isPrimitive() && type != void.class ? 0 : null;
			});
	private final List<Intent> startedIntents = new ArrayList<Intent>();

	private ActivityController<AndroidLauncher> controller;
	private AndroidLauncher activity;
	private AndroidGraphics graphics;
	private int launchCount;
	private long lastFrameNanos;
	private long downTime;

	/**
	 * Makes MediaPlayer accept any data source as a three-minute track, so music loads and plays.
	 */
	public AndroidHost() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(180000, 0));
	}

	/**
	 * Starts AndroidLauncher from its launcher intent and creates its surface, which runs the game's
	 * create() and resize().
	 */
	public AndroidLauncher start() {
		launch(new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class));
		return activity;
	}

	/**
	 * The running activity, or null once it finished and nothing restarted it.
	 */
	public AndroidLauncher getActivity() { return activity; }

	public boolean isRunning() { return activity != null; }

	/**
	 * How many AndroidLaunchers were started: 1 after start(), one more per restart.
	 */
	public int getLaunchCount() { return launchCount; }

	/**
	 * Intents of activities the app started other than itself (sign-in screen, store page, ...), oldest
	 * first. The host takes every started intent off Robolectric's list.
	 */
	public List<Intent> getStartedIntents() { return startedIntents; }

	public View getGameView() { return graphics.getView(); }

	public int getWidth() { return graphics.getWidth(); }

	public int getHeight() { return graphics.getHeight(); }

	/**
	 * One frame: the main looper runs what is due, the game draws (running posted runnables and queued
	 * input first), the main looper runs again, then a finished activity is closed and a restart
	 * started. With no activity only the looper and the restart check run.
	 */
	public void frame() {
		long wait = lastFrameNanos + FRAME_NANOS - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(0, now - lastFrameNanos)));
		lastFrameNanos = now;
		if (activity != null) {
			graphics.onDrawFrame(gl10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		followLifecycle();
	}

	public void frames(final int count) {
		for (int i = 0; i < count; i++) frame();
	}

	/**
	 * Draws frames until the given time has passed.
	 */
	public void waitSeconds(final float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end) frame();
	}

	/**
	 * Touches the screen at (x, y), in pixels from the top left, and lifts the finger a frame later.
	 */
	public void tap(final float x, final float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/**
	 * Drags a finger from (x1, y1) to (x2, y2) in the given number of moves, one frame each.
	 */
	public void drag(final float x1, final float y1, final float x2, final float y2, final int steps) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= steps; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	/**
	 * Delivers one touch event (a MotionEvent action) to the game view; it reaches the game in the
	 * next frame.
	 */
	public void touch(final int action, final float x, final float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		getGameView().dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Presses and releases a key, then draws a frame. The code is a libGDX Input.Keys code, which is
	 * Android's key code (BACK is 4).
	 */
	public void key(final int keyCode) {
		getGameView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		getGameView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	/**
	 * Presses the key of the given libGDX Input.Keys name ("Back", "Escape", "A"; case is ignored).
	 */
	public void key(final String name) {
		int keyCode = -1;
		for (int code = 0; code <= Input.Keys.MAX_KEYCODE && keyCode < 0; code++) {
			if (name.equalsIgnoreCase(Input.Keys.toString(code))) keyCode = code;
		}
		if (keyCode < 0) throw new IllegalArgumentException("unknown key " + name);
		key(keyCode);
	}

	/**
	 * Finishes the activity as the system would on leaving the app: pause, stop, destroy, with the
	 * game's dispose frame.
	 */
	public void finish() {
		if (activity != null) {
			activity.finish();
			followLifecycle();
		}
	}

	/**
	 * Leaves the app and comes back to it, as Home and then the app's icon would: pause, stop,
	 * restart, start, resume, then one frame.
	 */
	public void leaveAndReturn() {
		controller.pause().stop().restart().resume();
		frame();
	}

	private void launch(final Intent intent) {
		controller = Robolectric.buildActivity(AndroidLauncher.class, intent).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		View view = graphics.getView();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
		int height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
		graphics.onSurfaceCreated(gl10, null);
		graphics.onSurfaceChanged(gl10, width, height);
		launchCount++;
		lastFrameNanos = System.nanoTime();
	}

	/**
	 * Closes a finishing activity and starts the newest intent that names AndroidLauncher, in
	 * Android's order: the old activity pauses (disposing the game), the new one starts, then the old
	 * one stops and is destroyed.
	 */
	private void followLifecycle() {
		ActivityController<AndroidLauncher> closing = null;
		if (activity != null && activity.isFinishing()) closing = pauseFinishing();
		Intent restart = null;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AndroidLauncher.class.getName())) {
				restart = intent;
			} else {
				startedIntents.add(intent);
			}
		}
		if (restart != null) {
			if (activity != null) {
				activity.finish();
				closing = pauseFinishing();
			}
			launch(restart);
		}
		if (closing != null) {
			closing.stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * AndroidApplication.onPause of a finishing activity waits for a frame that runs dispose(); a
	 * helper thread draws it, as the GL thread would. Returns the paused activity's controller.
	 */
	private ActivityController<AndroidLauncher> pauseFinishing() {
		final AndroidGraphics closing = graphics;
		Thread glThread = new Thread(() -> {
			try {
				Field destroy = AndroidGraphics.class.getDeclaredField("destroy");
				destroy.setAccessible(true);
				while (!destroy.getBoolean(closing)) Thread.sleep(1);
				closing.onDrawFrame(gl10);
			} catch (ReflectiveOperationException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}, "GLThread-dispose");
		glThread.start();
		ActivityController<AndroidLauncher> paused = controller.pause();
		try {
			glThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		controller = null;
		activity = null;
		graphics = null;
		return paused;
	}
}

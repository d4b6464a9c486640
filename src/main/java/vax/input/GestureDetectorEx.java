/*
 * Turns raw touch events from the first two pointers into tap, long-press, pan, fling, pinch and
 * zoom callbacks on an ordered list of GestureListeners. touchDown records positions and times,
 * restarts the VelocityTracker and then either arms a delayed long-press task or starts a pinch.
 * touchDragged reports pinch and zoom, or pan once the finger leaves the tap square. touchUp
 * chooses between tap, pinch end, pan stop and fling. The state fields carry over between these
 * calls, so each gesture expects its events in down, drag, up order, and each dispatch stops at
 * the first listener that returns true.
 */
package vax.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

import java.util.Iterator;
import java.util.List;

import vax.libgdx.GdxArrayList;

/** Detects tap, longPress, fling, pan, zoom and pinch gestures and counts taps. Events are passed to the listeners in
 * order; dispatch stops at the first listener that handles the event.
 *
 * @see com.badlogic.gdx.input.GestureDetector
 *
 * */
public class GestureDetectorEx extends InputAdapter
{
	/**
	 * Listeners in dispatch order; an earlier entry that consumes an event hides it from later
	 * ones.
	 */
	private final GdxArrayList<GestureListener> listeners = new GdxArrayList<GestureListener>();
	/**
	 * Follows the single moving finger: restarted on each pointer-0 touchDown and when a pinch
	 * ends, fed by non-pinch drags and by the final release.
	 */
	private final VelocityTracker tracker = new VelocityTracker();

	/**
	 * Latest positions of pointer 0 and pointer 1, updated on touchDown and touchDragged and
	 * passed straight to pinch listeners.
	 */
	private Vector2 pointer1 = new Vector2();
	private final Vector2 pointer2 = new Vector2();
	/**
	 * Both pointers as they were when the pinch started; pinch and zoom compare the current
	 * positions against these.
	 */
	private final Vector2 initialPointer1 = new Vector2();
	private final Vector2 initialPointer2 = new Vector2();
	/**
	 * Time of the previous tap from TimeUtils.nanoTime(), stored with its position, button and
	 * pointer; a new tap continues the count only if all of these match closely.
	 */
	private long lastTapTime;
	private float lastTapX, lastTapY;
	private int lastTapButton, lastTapPointer;
	/**
	 * Set once a listener consumes the long press, or by cancel(); while true, drags and releases
	 * are ignored until the next single-finger touchDown clears it.
	 */
	private boolean longPressFired;
	private boolean panning, pinching;
	private int tapCount;
	/**
	 * Event time of the last pointer-0 touchDown; set to 0 after a tap or reset(), which makes
	 * isLongPressed() return false.
	 */
	private long gestureStartTime;
	/**
	 * True while the current touch has stayed inside the tap square around its touchDown point;
	 * only then can touchUp report a tap.
	 */
	private boolean inTapSquare;
	private float tapSquareCenterX;
	private float tapSquareCenterY;

	/**
	 * Half the side of the tap square in pixels; the distance on each axis must be strictly below
	 * it.
	 */
	private float tapSquareSize;
	/**
	 * tapCountInterval and maxFlingDelay are kept in nanoseconds, while longPressSeconds stays in
	 * seconds because it is passed to Timer.schedule.
	 */
	private long tapCountInterval;
	private float longPressSeconds;
	private long maxFlingDelay;

	private final Timer.Task longPressTask = new Timer.Task()
	{
		@Override
		public void run()
		{
			// The first listener that returns true marks the long press as consumed, so it is
			// reported at most once per gesture.
			if (!longPressFired)
			{
				for (GestureListener listener : listeners)

				{
					// Uses pointer1, the latest pointer-0 position, which may have moved within
					// the tap square since touchDown.
					if (listener.longPress(pointer1.x, pointer1.y))
					{
						longPressFired = true;
						break;
					}
				}
			}
		}

		@Override
		public void cancel()
		{
			super.cancel();
		}
	};

	/**
	 * Durations arrive in seconds and are converted to nanoseconds, so 0.4 s becomes 400,000,000
	 * ns; halfTapSquareSize is stored unchanged.
	 */
	public GestureDetectorEx(float halfTapSquareSize, float tapCountInterval, float longPressDuration,
							 float maxFlingDelay)
	{
		this.tapSquareSize = halfTapSquareSize;
		this.tapCountInterval = (long)(tapCountInterval * 1000000000L);
		this.longPressSeconds = longPressDuration;
		this.maxFlingDelay = (long)(maxFlingDelay * 1000000000L);
	}

	/** Creates a new detector with default parameters. */
	public GestureDetectorEx()
	{
		// Defaults are a 20 px half tap square, 0.4 s between counted taps, a 1.1 s long press and
		// a 0.15 s fling window.
		this(20, 0.4f, 1.1f, 0.15f);
	}

	/** Adds the {@link GestureListener} to the end of the list. */
	public void addListener(GestureListener listener)
	{
		listeners.add(listener);
	}

	public void addListener(int index, GestureListener listener)
	{
		listeners.add(index, listener);
	}

	public void setListener(int index, GestureListener listener)
	{
		listeners.set(index, listener);
	}

	/** Removes the {@link GestureListener} at the specified index. */
	public void removeListener(int index)
	{
		listeners.remove(index);
	}

	/** Removes the {@link GestureListener} from the list. */
	public void removeListener(GestureListener listener)
	{
		listeners.removeValue(listener, true);
	}

	/**
	 * Returns the internal list itself, so changes made through it alter dispatch directly.
	 */
	public List<GestureListener> getGestureListeners()
	{
		return listeners;
	}

	@Override
	public boolean touchDown(final int x, final int y, final int pointer, final int button)
	{
		return touchDown((float) x, (float) y, pointer, button);
	}

	public boolean touchDown(final float x, final float y, final int pointer, final int button)
	{
		// Only pointers 0 and 1 take part in gestures; any other pointer is reported as unhandled.
		if (pointer > 1) return false;

		if (pointer == 0)
		{
			pointer1.set(x, y);
			// Event time from the input system; touchUp's fling check and isLongPressed() measure
			// from here.
			gestureStartTime = Gdx.input.getCurrentEventTime();
			tracker.start(x, y, gestureStartTime);
			// Pointer 0 coming down while pointer 1 is already held starts a pinch, with pointer2
			// as left by pointer 1's last event.
			if (Gdx.input.isTouched(1))
			{
				// Start pinch.
				inTapSquare = false;
				pinching = true;
				initialPointer1.set(pointer1);
				initialPointer2.set(pointer2);
				longPressTask.cancel();
			} else
			{
				// Normal touch down.
				inTapSquare = true;
				// A fresh single touch clears the pinch and long-press state and centres the tap
				// square on the touch point.
				pinching = false;
				longPressFired = false;
				tapSquareCenterX = x;
				tapSquareCenterY = y;
				// The long press is armed only when none is pending, so a repeated touchDown does
				// not restart the delay.
				if (!longPressTask.isScheduled()) Timer.schedule(longPressTask, longPressSeconds);
			}
		} else
		{
			// Start pinch.
			pointer2.set(x, y);
			// A second finger coming down ends any tap and takes both current positions as the
			// pinch origin.
			inTapSquare = false;
			pinching = true;
			initialPointer1.set(pointer1);
			initialPointer2.set(pointer2);
			longPressTask.cancel();
		}

		// The raw touchDown is offered to listeners after the state above is updated, whichever
		// branch ran.
		boolean handled = false;
		for (GestureListener listener : listeners)
		{
			if (listener.touchDown(x, y, pointer, button))
			{
				handled = true; break;
			}
		}
		return handled;
	}

	@Override
	public boolean touchDragged(final int x, final int y, final int pointer)
	{
		return touchDragged((float) x, (float) y, pointer);
	}

	public boolean touchDragged(final float x, final float y, final int pointer)
	{
		if (pointer > 1) return false;
		// A consumed long press suppresses the rest of the gesture, pans and pinches included.
		if (longPressFired) return false;

		if (pointer == 0)
			pointer1.set(x, y);
		else
			pointer2.set(x, y);

		// During a pinch, pinch() and zoom() both go to each listener, zoom receiving the initial
		// and current finger distances, e.g. 100 px growing to 150 px; the first listener
		// returning true for either ends the loop.
		if (pinching)
		{
			for (GestureListener listener : listeners )
			{
				boolean handled = false;
				handled = listener.pinch(initialPointer1, initialPointer2, pointer1, pointer2);
				handled = listener.zoom(initialPointer1.dst(initialPointer2), pointer1.dst(pointer2)) || handled;
				if (handled) return true;
			}
			return false;
		}

		// Only non-pinch drags feed the tracker, so its deltas come from a single finger.
		tracker.update(x, y, Gdx.input.getCurrentEventTime());
		// Leaving the square, e.g. moving from centre (100,100) to (120,100) with size 20, cancels
		// the long press and turns the touch into a pan until the next touchDown.
		if (inTapSquare && !isWithinTapSquare(x, y, tapSquareCenterX, tapSquareCenterY))
		{
			longPressTask.cancel();
			inTapSquare = false;
		}

		// Movement inside the tap square is absorbed: no pan is reported and the event counts as
		// unhandled.
		if (inTapSquare) return false;

		panning = true;
		boolean handled = false;
		for (GestureListener listener : listeners )
		{
			// deltaX and deltaY are the movement since the previous tracker sample, not since
			// touchDown.
			if (listener.pan(x, y, tracker.deltaX, tracker.deltaY))
			{
				handled = true;
				break;
			}
		}
		return handled;
	}

	@Override
	public boolean touchUp(final int x, final int y, final int pointer, final int button)
	{
		return touchUp((float) x, (float) y, pointer, button);
	}

	public boolean touchUp(final float x, final float y, final int pointer, final int button)
	{
		// Ignore if this is not the first or second pointer.
		if (pointer > 1) return false;

		// Ignore if tap square has been invalidated.
		if (inTapSquare && !isWithinTapSquare(x, y, tapSquareCenterX, tapSquareCenterY)) inTapSquare = false;

		// Saved before clearing so a pan stop can still be reported further down.
		boolean wasPanning = panning;
		panning = false;

		// Any release ends a pending long press; if one was already consumed, the release is
		// swallowed.
		longPressTask.cancel();
		if (longPressFired) return false;

		// A release still inside the tap square is a tap. The count starts again at 1 unless
		// button and pointer match the last tap, it comes within tapCountInterval and it lands in
		// the square around the last tap; e.g. two taps 0.3 s and 5 px apart give count 2.
		if (inTapSquare)
		{
			// Handle taps.
			if (lastTapButton != button || lastTapPointer != pointer || TimeUtils.nanoTime() - lastTapTime > tapCountInterval
					|| !isWithinTapSquare(x, y, lastTapX, lastTapY)) tapCount = 0;
			tapCount++;
			lastTapTime = TimeUtils.nanoTime();
			lastTapX = x;
			lastTapY = y;
			lastTapButton = button;
			lastTapPointer = pointer;
			// Clearing the start time makes isLongPressed() false once the tap is done.
			gestureStartTime = 0;
			boolean handled = false;
			for (GestureListener listener : listeners )
			{
				if (listener.tap(x, y, tapCount, button))
				{
					handled = true;
					break;
				}
			}
			return handled;
		}

		// Lifting either finger of a pinch hands over to panning with the remaining finger; the
		// tracker restarts at that finger's position so the next delta does not jump, and no
		// listener is told of this release.
		if (pinching)
		{
			// Handle pinch end.
			pinching = false;
			panning = true;
			// Set the initial point of the finger that was left down for panning.
			if (pointer == 0) tracker.start(pointer2.x, pointer2.y, Gdx.input.getCurrentEventTime());
			else
				tracker.start(pointer1.x, pointer1.y, Gdx.input.getCurrentEventTime());
			return false;
		}

		boolean handled = false;
		// panning was cleared above, so this runs whenever a pan was in progress before this
		// release.
		if (wasPanning && !panning)
		{
			for (GestureListener listener : listeners )
			{
				if (listener.panStop(x, y, pointer, button))
				{
					handled = true;
					break;
				}
			}
		}

		// Check for fling.
		long time = Gdx.input.getCurrentEventTime();
		// A fling needs the whole touch, measured from touchDown, to be shorter than
		// maxFlingDelay; the release point is added as a final velocity sample, and a fling can be
		// reported even after panStop was handled.
		if (time - gestureStartTime < maxFlingDelay)
		{
			gestureStartTime = 0;
			tracker.update(x, y, time);
			for ( GestureListener listener : listeners )
			{
				if (listener.fling(tracker.getVelocityX(), tracker.getVelocityY(), button))
				{
					handled = true;
					break;
				}
			}
		}
		return handled;
	}

	/**
	 * Aborts the current gesture: the long press is dropped and, through longPressFired, later
	 * drags and the release are ignored until the next single-finger touchDown.
	 */
	public void cancel()
	{
		longPressTask.cancel();
		longPressFired = true;
	}

	public boolean isLongPressed()
	{
		return isLongPressed(longPressSeconds);
	}

	/**
	 * Compares the time since the last touchDown with a duration given in seconds; returns false
	 * once a tap or reset() has zeroed the start time.
	 */
	public boolean isLongPressed(float duration)
	{
		if (gestureStartTime == 0) return false;
		return TimeUtils.nanoTime() - gestureStartTime > (long)(duration * 1000000000L);
	}

	public boolean isPanning()
	{
		return panning;
	}

	/**
	 * The tap history is left untouched, so a tap after a reset can still count as a repeat.
	 */
	public void reset()
	{
		longPressTask.cancel();
		gestureStartTime = 0;
		panning = false;
		inTapSquare = false;
	}

	private boolean isWithinTapSquare(final float x, final float y, final float centerX, final float centerY)
	{
		// The test is strict on each axis, so the area is a square of side twice tapSquareSize:
		// with size 20 and centre (100,100), x = 119 is inside and x = 120 is outside.
		return Math.abs(x - centerX) < tapSquareSize && Math.abs(y - centerY) < tapSquareSize;
	}

	public void invalidateTapSquare()
	{
		inTapSquare = false;
	}

	public void setTapSquareSize(final float halfTapSquareSize)
	{
		tapSquareSize = halfTapSquareSize;
	}

	public void setTapCountInterval(float tapCountInterval)
	{
		// Takes seconds and stores nanoseconds, like the constructor.
		this.tapCountInterval = (long)(tapCountInterval * 1000000000L);
	}

	public void setLongPressSeconds(float longPressSeconds)
	{
		this.longPressSeconds = longPressSeconds;
	}

	/** @param maxFlingDelay (in nanoseconds) */
	public void setMaxFlingDelay(long maxFlingDelay)
	{
		this.maxFlingDelay = maxFlingDelay;
	}

	/** Tracks pointer movement over the last samples to estimate its velocity. */
	public static class VelocityTracker
	{
		/**
		 * meanX, meanY and meanTime are ring buffers holding the last sampleSize per-update
		 * deltas; numSamples keeps growing and picks the slot modulo sampleSize.
		 */
		private final int sampleSize;
		private float lastX;
		private float lastY;
		private float deltaX;
		private float deltaY;
		private final float[] meanX;
		private final float[] meanY;
		private long lastTime;
		private final long[] meanTime;
		private int numSamples;

		public VelocityTracker()
		{
			this(10);
		}

		public VelocityTracker(int sampleSize)
		{
			this.sampleSize = sampleSize;
			meanX = new float[sampleSize];
			meanY = new float[sampleSize];
			meanTime = new long[sampleSize];
		}

		/** Starts tracking a pointer at the given x, y and time values. Call this for the pointer going down. */
		public void start(float x, float y, long timeStamp)
		{
			lastX = x;
			lastY = y;
			deltaX = 0;
			deltaY = 0;
			// With the buffers and the count zeroed, both velocities read 0 until update() is
			// called.
			numSamples = 0;
			for (int i = 0; i < sampleSize; i++)
			{
				meanX[i] = 0;
				meanY[i] = 0;
				meanTime[i] = 0;
			}
			lastTime = timeStamp;
		}

		/** Update the tracker. Call this for pointer moved. */
		public void update(float x, float y, long timeStamp)
		{
			long currTime = timeStamp;
			// Each sample is the movement and the nanoseconds elapsed since the previous call, so
			// velocity averages short steps instead of measuring from the start.
			deltaX = x - lastX;
			deltaY = y - lastY;
			lastX = x;
			lastY = y;
			long deltaTime = currTime - lastTime;
			lastTime = currTime;
			// Once the buffer is full the oldest slot is overwritten: with size 10, the 11th
			// update goes to slot 0.
			int index = numSamples % sampleSize;
			meanX[index] = deltaX;
			meanY[index] = deltaY;
			meanTime[index] = deltaTime;
			numSamples++;
		}

		/** @return The velocity of the pointer in pixels per second across the x-axis */
		public float getVelocityX()
		{
			// Distance and time are averaged separately over the filled slots and then divided, so
			// deltas of 10 px over 16,000,000 ns each give 10 / 0.016 = 625 px/s; a zero mean time
			// returns 0 instead of dividing by zero.
			float meanX = getAverage(this.meanX, numSamples);
			float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
			if (meanTime == 0) return 0;
			return meanX / meanTime;
		}

		/** @return The velocity of the pointer in pixels per second across the y-axis */
		public float getVelocityY()
		{
			float meanY = getAverage(this.meanY, numSamples);
			float meanTime = getAverage(this.meanTime, numSamples) / 1000000000.0f;
			if (meanTime == 0) return 0;
			return meanY / meanTime;
		}

		private float getAverage(float[] values, int numSamples)
		{
			// Before the buffer wraps only the first numSamples slots hold data; after that every
			// slot counts.
			numSamples = Math.min(sampleSize, numSamples);
			if (numSamples == 0) return 0;
			float sum = getSum(values, numSamples);
			return sum / numSamples;
		}

		private float getSum(float[] values, int numSamples)
		{
			float sum = 0;
			numSamples = Math.min(sampleSize, numSamples);
			for (int i = 0; i < numSamples; i++)
				sum += values[i];
			return sum;
		}

		private long getAverage(long[] values, int numSamples)
		{
			numSamples = Math.min(sampleSize, numSamples);
			if (numSamples == 0) return 0;
			long sum = 0;
			for (int i = 0; i < numSamples; i++)
				sum += values[i];
			// Integer division truncates the mean nanoseconds.
			return sum / numSamples;
		}
	}
}

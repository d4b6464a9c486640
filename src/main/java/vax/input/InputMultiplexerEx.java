/*
 * Holds an ordered list of InputProcessors and forwards each key, touch, mouse-move and scroll
 * event to them, with two dispatch policies as nested subclasses. Unicast walks the list in order
 * and stops at the first processor that returns true, so later ones never see a consumed event.
 * Broadcast hands the event to every processor whatever earlier ones returned, and reports true if
 * any of them did. The base class only manages the list, and the subclasses supply the event
 * methods.
 */
package vax.input;

import com.badlogic.gdx.InputProcessor;

import vax.libgdx.GdxArrayList;

public abstract class InputMultiplexerEx implements KeyListener, InputProcessor
{
	/**
	 * Shared by both subclasses through getInputProcessors(); its order is the dispatch order,
	 * which decides who wins in Unicast.
	 */
	private final GdxArrayList<InputProcessor> inputProcessors;

	public InputMultiplexerEx()
	{
		inputProcessors = new GdxArrayList<InputProcessor>(4);
	}

	/** Adds the input processor to the end of the list. */
	public void addProcessor(final InputProcessor inputProcessor)
	{
		inputProcessors.add(inputProcessor);
	}

	/** Adds the input processor to the list at the specified index. Index must be <= size(). */
	public void addProcessor(final int index, final InputProcessor inputProcessor)
	{
		inputProcessors.add(index, inputProcessor);
	}

	/**
	 * Replaces the processor at index in place, keeping its position in dispatch order.
	 */
	public void setProcessor(final int index, final InputProcessor inputProcessor)
	{
		inputProcessors.set(index, inputProcessor);
	}

	/** Removes the input processor at index. */
	public void removeProcessor(final int index)
	{
		inputProcessors.remove(index);
	}

	/** Removes the input processor from the list, compared by identity. */
	public void removeProcessor(final InputProcessor inputProcessor)
	{
		inputProcessors.removeValue(inputProcessor, true);
	}

	/**
	 * Returns the live list rather than a copy, so outside changes alter dispatch at once.
	 */
	public GdxArrayList<InputProcessor> getInputProcessors()
	{
		return inputProcessors;
	}

	/**
	 * First consumer wins: with an empty list, or when no processor returns true, the result is
	 * false.
	 */
	public static class Unicast extends InputMultiplexerEx
	{
		@Override
		public boolean keyDown(int keycode)
		{
			// The list is fetched on each event, so processors added or removed between events
			// take effect immediately.
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyDown(keycode)) return true;
			return false;
		}

		@Override
		public boolean keyUp(int keycode)
		{
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyUp(keycode)) return true;
			return false;
		}

		@Override
		public boolean keyTyped(char character)
		{
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyTyped(character)) return true;
			return false;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button)
		{
			// A processor earlier in the list that returns true hides this touch-down from every
			// later one.
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchDown(screenX, screenY, pointer, button)) return true;
			return false;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button)
		{
			// Release is routed independently of touchDown: a processor that did not consume the
			// touch-down can still consume the release.
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchUp(screenX, screenY, pointer, button)) return true;
			return false;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer)
		{
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchDragged(screenX, screenY, pointer)) return true;
			return false;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY)
		{
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.mouseMoved(screenX, screenY)) return true;
			return false;
		}

		@Override
		public boolean scrolled(float amountX, float amountY)
		{
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.scrolled(amountX, amountY)) return true;
			return false;
		}
	}

	/**
	 * Every processor gets each event; e.g. with three processors returning false, true and false,
	 * all three run and the result is true.
	 */
	public static class Broadcast extends InputMultiplexerEx
	{
		@Override
		public boolean keyDown(int keycode)
		{
			// processed only ever changes from false to true, so a single consuming processor is
			// enough for a true result.
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyDown(keycode)) processed = true;
			return processed;
		}

		@Override
		public boolean keyUp(int keycode)
		{
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyUp(keycode)) processed = true;
			return processed;
		}

		@Override
		public boolean keyTyped(char character)
		{
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.keyTyped(character)) processed = true;
			return processed;
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button)
		{
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchDown(screenX, screenY, pointer, button)) processed = true;
			return processed;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button)
		{
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchUp(screenX, screenY, pointer, button)) processed = true;
			return processed;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer)
		{
			// Unlike Unicast, a true result does not end the loop, so two processors can both act
			// on the same drag.
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.touchDragged(screenX, screenY, pointer)) processed = true;
			return processed;
		}

		@Override
		public boolean mouseMoved(int screenX, int screenY)
		{
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.mouseMoved(screenX, screenY)) processed = true;
			return processed;
		}

		@Override
		public boolean scrolled(float amountX, float amountY)
		{
			// With no processors registered the loop does not run and scrolled reports false.
			boolean processed = false;
			GdxArrayList<InputProcessor> inputProcessors = getInputProcessors();
			for (InputProcessor inputProcessor : inputProcessors )
				if (inputProcessor.scrolled(amountX, amountY)) processed = true;
			return processed;
		}
	}
}

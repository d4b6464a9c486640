/*
 * Callbacks for key events, plus an enum naming their three kinds.
 */
package vax.input;

public interface KeyListener {

	public boolean keyDown(int keycode);

	public boolean keyTyped(char character);

	public boolean keyUp(int keycode);

	public static enum Type {
		KeyDown,
		KeyUp,
		KeyTyped
	}
}

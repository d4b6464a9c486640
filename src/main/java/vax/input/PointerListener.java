package vax.input;

public interface PointerListener {

	public boolean touchDown(float x, float y, int pointer, int button);

	public boolean touchUp(float x, float y, int pointer, int button);

	public boolean touchDragged(float x, float y, int pointer);

	public boolean mouseMoved(float x, float y);

	public boolean scrolled(int amount);

	/**
	 * One constant per listener method, naming which pointer event occurred.
	 */
	public static enum Type {
		TouchDown,
		TouchDragged,
		TouchUp,
		MouseMoved,
		Scrolled
	}
}

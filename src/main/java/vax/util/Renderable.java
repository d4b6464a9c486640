package vax.util;

/**
 * Something drawn once per frame. Not the g3d Renderable.
 */
public interface Renderable {
	void render();
}

package vax.app;

import com.badlogic.gdx.ApplicationListener;

import vax.util.Renderable;

/**
 * <p/>
 * ApplicationListener with render() from Renderable for convenience
 */
public interface AppListener extends ApplicationListener, Renderable {
}

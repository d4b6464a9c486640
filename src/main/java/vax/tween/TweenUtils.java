/*
 * Registers one accessor per tweenable type with the tween engine so tweens can be built on those
 * classes. registerTweens must run before any tween on these types starts, because the engine
 * picks an accessor from the target's class. ScrollPane gets its own accessor here even though it
 * is also an Actor.
 */
package vax.tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;

import vax.audio.GameMusic;
import vax.engine3d.CameraEx;
import vax.engine3d.Sprite3D;
import vax.font.BitmapFontEx;
import vax.state.FloatProperty;
import vax.state.IntegerProperty;
import vax.state.NumericProperty;

public class TweenUtils {

	/**
	 * A static-only holder: the constructor throws, so no instance can be created, not even by
	 * reflection.
	 */
	private TweenUtils() { throw new UnsupportedOperationException(); }
		
	/**
	 * Each call builds new accessor instances and registers them for the same classes again.
	 */
	public static void registerTweens() {
		new GameMusicAccessor().register(GameMusic.class);
		new ColorAccessor().register(Color.class);
		new Vector3Accessor().register(Vector3.class);
		new Matrix4Accessor().register(Matrix4.class);
		new CameraExAccessor().register(CameraEx.class);
		new MaterialAccessor().register(Material.class);
		new ModelInstanceAccessor().register(ModelInstance.class);
		new BitmapFontExAccessor().register(BitmapFontEx.class);
		new Sprite3DAccessor().register(Sprite3D.class);
		new ActorAccessor<>().register(Actor.class);
		new ScrollPaneAccessor().register(ScrollPane.class);
		new IntegerPropertyAccessor().register(IntegerProperty.class);
		new FloatPropertyAccessor().register(FloatProperty.class);
		new NumericPropertyAccessor().register(NumericProperty.class);
	}
}

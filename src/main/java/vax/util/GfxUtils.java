/*
 * Static helpers for 3D materials, fades, model nodes and bounding boxes. Fades start a Tween on
 * the app's tween manager, lasting the engine settings' fade time, and return it so callers can
 * chain or stop it. Alpha and opacity setters add the needed BlendingAttribute or diffuse
 * ColorAttribute on demand, so they work on any material. Node lookups filter the top-level nodes
 * of a model or instance by id prefix into new lists, and the bounding-box helpers borrow a
 * scratch box from tempBoundingBox and give it back before returning.
 */
package vax.util;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;

import java.util.List;

import aurelienribon.tweenengine.Tween;
import vax.app.VaxApp;
import vax.libgdx.GdxArrayList;
import vax.math.BoundingBoxEx;
import vax.math.MathUtils;
import vax.tween.ActorAccessor;
import vax.tween.ColorAccessor;
import vax.tween.ModelInstanceAccessor;

/**
 * Material, fade and model node helpers. Alpha is the BlendingAttribute opacity; opacity is the
 * diffuse colour's alpha. The shaders multiply the two, so a fade keeps an element's own
 * opacity.
 */
public class GfxUtils {

	/**
	 * Scratch boxes; getNodeCenter and calcBoundingBoxEx each obtain one and release it after
	 * copying out what they need.
	 */
	public static final TempPool<BoundingBox> tempBoundingBox = new TempPool<BoundingBox>(new Factory<BoundingBox>() {
		@Override
		public BoundingBox produce() {
			return new BoundingBox();
		}
	});

	// ===========================================================

	public static boolean isBlended(final Attributes attributes) {
		final BlendingAttribute ba = attributes.get(BlendingAttribute.class, BlendingAttribute.Type);
		// A BlendingAttribute that is present but has blended set to false counts as not blended.
		return ba != null && ba.blended;
	}

	public static Material createAlphaMaterial(final float alpha) {
		// The new material holds only this attribute, its opacity set to alpha.
		return new Material(new BlendingAttribute(alpha));
	}

	/**
	 * Reads the currently bound frame buffer, flipped so the PNG's first row is the top.
	 */
	public static void saveFrameBufferToPNG(final FileHandle fileHandle, final int width, final int height) {
		// Flipped while reading so row 0 is the top row of the image.
		final byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
		final Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		// Both sides are RGBA8888, four bytes per pixel, so the bytes copy straight across.
		BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
		PixmapIO.writePNG(fileHandle, pixmap);
		// The pixmap owns native memory and is freed once the PNG has been written.
		pixmap.dispose();
	}

	// ===========================================================

	private static Tween fade(final Object target, final int tweenType, final float targetAlpha) {
		// The tween runs only while the shared tween manager is updated.
		return Tween.to(target, tweenType, VaxApp.getEngineSettings().getFadeTime()).target(targetAlpha).start(VaxApp.getTweenManager());
	}

	public static Tween fadeIn(final Actor actor) {
		return fade(actor, ActorAccessor.ALPHA, 1);
	}

	public static Tween fadeOut(final Actor actor) {
		return fade(actor, ActorAccessor.ALPHA, 0);
	}

	/**
	 * The tween targets the instance, not its materials.
	 */
	public static Tween fadeIn(final ModelInstance modelInstance) {
		return fade(modelInstance, ModelInstanceAccessor.ALPHA, 1);
	}

	public static Tween fadeOut(final ModelInstance modelInstance) {
		return fade(modelInstance, ModelInstanceAccessor.ALPHA, 0);
	}

	public static Tween fadeInFromZero(final ModelInstance modelInstance) {
		// Every material's alpha is set to 0 before the fade to 1 starts.
		setAlpha(modelInstance, 0);
		return fadeIn(modelInstance);
	}

	public static Tween fadeTo(final ModelInstance modelInstance, final float targetAlpha) {
		return fade(modelInstance, ModelInstanceAccessor.ALPHA, targetAlpha);
	}

	public static Tween fadeIn(final Color color) {
		return fade(color, ColorAccessor.ALPHA, 1);
	}

	public static Tween fadeOut(final Color color) {
		return fade(color, ColorAccessor.ALPHA, 0);
	}

	public static Tween fadeTo(final Color color, final float targetAlpha) {
		return fade(color, ColorAccessor.ALPHA, targetAlpha);
	}

	// ===========================================================

	/**
	 * Adds a default BlendingAttribute (opacity 1) when the material has none.
	 */
	private static BlendingAttribute getBlendingAttribute(final Material material) {
		BlendingAttribute ba = material.get(BlendingAttribute.class, BlendingAttribute.Type);
		if (ba == null) {
			// A new BlendingAttribute is blended with opacity 1, so adding it turns on blending
			// but changes nothing visible until the opacity is set.
			ba = new BlendingAttribute();
			material.set(ba);
		}
		return ba;
	}

	public static void setAlpha(final ModelInstance modelInstance, final float alpha) {
		// Applies to every material in the instance's list.
		for (int i = 0; i < modelInstance.materials.size; i++) {
			setAlpha(modelInstance.materials.get(i), alpha);
		}
	}

	public static void setAlpha(final Material material, final float alpha) {
		// For a material with no BlendingAttribute, setAlpha(m, 0.5f) adds one and sets its
		// opacity to 0.5, which getAlpha then returns.
		getBlendingAttribute(material).opacity = alpha;
	}

	/**
	 * 1 when the material has no BlendingAttribute.
	 */
	public static float getAlpha(final Material material) {
		final BlendingAttribute ba = material.get(BlendingAttribute.class, BlendingAttribute.Type);
		return ba == null ? 1 : ba.opacity;
	}

	/**
	 * Sets the diffuse alpha, adding a white diffuse colour if needed, and makes the material
	 * blended so the alpha shows.
	 */
	public static void setOpacity(final Material material, final float opacity) {
		ColorAttribute ca = material.get(ColorAttribute.class, ColorAttribute.Diffuse);
		if (ca == null) {
			// The attribute copies Color.WHITE, so writing its alpha leaves the constant
			// untouched.
			ca = ColorAttribute.createDiffuse(Color.WHITE);
			material.set(ca);
		}
		ca.color.a = opacity;
		// Called only for its side effect of adding a BlendingAttribute; without blending the
		// diffuse alpha would not show.
		getBlendingAttribute(material);
	}

	/**
	 * 1 when the material has no diffuse colour.
	 */
	public static float getOpacity(final Material material) {
		final ColorAttribute ca = material.get(ColorAttribute.class, ColorAttribute.Diffuse);
		return ca == null ? 1 : ca.color.a;
	}

	// ===========================================================

	/**
	 * Replaces the diffuse colour, alpha included.
	 */
	public static void setDiffuseColor(final Material material, final Color color) {
		// Overwrites any existing diffuse attribute of the material.
		material.set(ColorAttribute.createDiffuse(color));
	}

	public static void setDiffuseColor(final ModelInstance modelInstance, final Color color) {
		for (int i = 0; i < modelInstance.materials.size; i++) {
			setDiffuseColor(modelInstance.materials.get(i), color);
		}
	}

	public static void setBitmapFontAlpha(final BitmapFont font, final float alpha) {
		final Color color = font.getColor();
		color.a = alpha;
		// The alpha is changed on the font's colour and then set back, so the font applies the
		// change.
		font.setColor(color);
	}

	public static Color getRandomColor() {
		// Alpha is always 1; only the RGB channels are random.
		return new Color(MathUtils.RNG.nextFloat(), MathUtils.RNG.nextFloat(), MathUtils.RNG.nextFloat(), 1);
	}

	/**
	 * out = a * (1 - t) + b * t, clamped.
	 */
	public static Color setToMix(final Color out, final Color a, final Color b, final float t) {
		// a black, b white, t = 0.25 give a grey of 0.25 in each channel.
		return out.set(a).lerp(b, t);
	}

	// ===========================================================

	private static GdxArrayList<Node> getNodes(final Array<Node> nodes, final String prefix) {
		final GdxArrayList<Node> list = new GdxArrayList<Node>();
		for (int i = 0; i < nodes.size; i++) {
			final Node node = nodes.get(i);
			// Only the given list is searched; child nodes are not visited.
			if (node.id.startsWith(prefix)) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * Top-level nodes whose id starts with prefix, in model order.
	 */
	public static GdxArrayList<Node> getNodes(final Model model, final String prefix) {
		return getNodes(model.nodes, prefix);
	}

	public static GdxArrayList<Node> getNodes(final ModelInstance modelInstance, final String prefix) {
		return getNodes(modelInstance.nodes, prefix);
	}

	/**
	 * The mesh parts of every node matching prefix; empty when none matches.
	 */
	public static GdxArrayList<MeshPart> getMeshParts(final Model model, final String prefix) {
		final GdxArrayList<MeshPart> meshParts = new GdxArrayList<MeshPart>();
		addMeshParts(meshParts, model, prefix);
		return meshParts;
	}

	public static void addMeshParts(final GdxArrayList<MeshPart> out, final Model model, final String prefix) {
		for (final Node node : getNodes(model, prefix)) {
			for (int i = 0; i < node.parts.size; i++) {
				// Collects every part of each matching node, in node order.
				out.add(node.parts.get(i).meshPart);
			}
		}
	}

	/**
	 * Centre of the node's bounding box, in a new vector.
	 */
	public static Vector3 getNodeCenter(final Node node) {
		return getNodeCenter(node, new Vector3());
	}

	public static Vector3 getNodeCenter(final Node node, final Vector3 out) {
		final BoundingBox bb = node.calculateBoundingBox(tempBoundingBox.obtain());
		// The centre is copied into out before the pooled box is released, so the returned vector
		// does not share it.
		bb.getCenter(out);
		tempBoundingBox.release(bb);
		return out;
	}

	public static BoundingBoxEx calcBoundingBoxEx(final Node node) {
		final BoundingBox bb = node.calculateBoundingBox(tempBoundingBox.obtain());
		// The pooled box goes back to the pool as soon as BoundingBoxEx has been built from it.
		final BoundingBoxEx bbEx = new BoundingBoxEx(bb);
		tempBoundingBox.release(bb);
		return bbEx;
	}

	public static List<BoundingBoxEx> getNodesBoundingBoxes(final Model model, final String prefix) {
		// One box per matching node, in the model's node order.
		final GdxArrayList<BoundingBoxEx> bbs = new GdxArrayList<BoundingBoxEx>();
		for (final Node node : getNodes(model, prefix)) {
			bbs.add(calcBoundingBoxEx(node));
		}
		return bbs;
	}

	private GfxUtils() {
		// Throwing here stops instantiation, reflective calls included.
		throw new UnsupportedOperationException();
	}
}

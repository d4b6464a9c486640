/*
 * Shows or hides a menu button's 3D node according to its Transition, either at once
 * (setVisibleNodeState, setInitialNodeState) or through tweens (tweenVisibleNodeState). Visibility
 * is expressed through the first node part's enabled flag, that part's material alpha, or a
 * uniform scale of globalTransform, alone or combined. Each scale change also moves the
 * translation, so the node shrinks or grows about the centre of the actor's rectangle. A null
 * state starts an endless pulse; its tweens are kept in fields so that every later state change
 * kills them first.
 */
package vax.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;

import vax.app.VaxApp;
import vax.gui.Transition;
import vax.math.VectorUtils;
import vax.tween.MaterialAccessor;
import vax.tween.Matrix4Accessor;
import vax.util.GfxUtils;

/**
 * This class represents a button, which can be associated with a 3D node, inside a menu.
 * <br>
 * <p>
 * The button's representation, i.e. the visuals, can change or be tweened according to its affected {@link Transition}, 
 * depending on its current state.
 */
public abstract class AbstractMenuButton extends MenuActor
{
	// to be killed on fadeOut
	private Tween prePulseTween, pulseTween1, pulseTween2;
	
	private final Node visibleNode;
	private final Transition transition;
	
	/**
	 * The alpha of this actor before it begins to fade.
	 */
	private float preFadeOutAlpha;
	
	/** Constructs an <tt>AbstractMenuButton</tt> with a certain {@link Transition} */
	public AbstractMenuButton(String id, Rectangle placement, Node visibleNode, Transition transition)
	{
		super(id, placement);
		
		this.visibleNode = visibleNode;
		// A null transition falls back to NONE, so the switches below never see null.
		this.transition = transition != null ? transition : Transition.NONE;
	}
	
	public Node getVisibleNode()
	{
		return visibleNode;
	}
	
	protected void setInitialNodeState(Boolean state)
	{
		// Only TRUE leaves the node as it is; null and false both hide it.
		if (state == null || !state)
		{
			setNodeInvisible();
		}
	}
	
	private void setVisibleNodeEnabled(boolean enabled)
	{
		// Only the first part is toggled, so the node must have at least one part.
		visibleNode.parts.first().enabled = enabled;
	}
	
	protected boolean isVisibleNodeEnabled()
	{
		return visibleNode.parts.first().enabled;
	}
	
	@Override
	public void onFadeInCompleted()
	{
		// A disabled node under an alpha or scale transition gets its material alpha forced back
		// to 0, so it stays hidden after the menu fade-in.
		if (!isVisibleNodeEnabled() && transition != Transition.NONE)
		{
			setAlpha(0);
		}
	}
	
	private void setNodeInvisible()
	{
		switch (transition)
		{
			case NONE:
				setVisibleNodeEnabled(false);
				break;
			case SCALE:
				setScale(0);
				break;
			case ALPHA:
				setVisibleNodeEnabled(false);
				setAlpha(0);
				break;
			case ALPHA_SCALE:
			case ALPHA_SCALE_ALT:
				setAlpha(0);
				setScale(0);
				break;
			default:
				throw new IllegalArgumentException("Transition '" +transition+ "' not currently supported");
		}
	}
	
	private void setNodeVisible()
	{
		switch (transition)
		{
			case NONE:
				setVisibleNodeEnabled(true);
				break;
			case SCALE:
				setScale(1);
				break;
			case ALPHA:
				setVisibleNodeEnabled(true);
				setAlpha(1);
				break;
			case ALPHA_SCALE:
			case ALPHA_SCALE_ALT:
				setAlpha(1);
				setScale(1);
				break;
			default:
				throw new IllegalArgumentException("Transition '" +transition+ "' not currently supported");
		}
	}
	
	protected void setVisibleNodeState(Boolean visible)
	{
		// A running pulse tween would keep overwriting the alpha or scale set here, so it is
		// stopped first.
		killAlphaPulseTween();
		
		if (visible != null && visible)
		{
			setNodeVisible();
		}
		else
		{
			setNodeInvisible();
		}
	}
	
	/**
	 * Returns whether any pulse tween was still alive; ALPHA_SCALE_ALT uses this to continue from
	 * the pulse's current scale.
	 */
	private boolean killAlphaPulseTween()
	{
		boolean ret = false;
		
		if (pulseTween1 != null)
		{
			pulseTween1.kill();
			pulseTween1 = null;
			ret = true;
		}
		if (pulseTween2 != null)
		{
			pulseTween2.kill();
			pulseTween2 = null;
			ret = true;
		}
		if (prePulseTween != null)
		{
			prePulseTween.kill();
			prePulseTween = null;
			ret = true;
		}
		
		return ret;
	}
	
	
	/////// MENU EVENTS ///////
	
	protected void tweenVisibleNodeState(Boolean state)
	{
		boolean hadAlphaPulse = killAlphaPulseTween();
		
		// Null means pulse: the node is enabled and blinks forever, and scaling transitions also
		// grow it back to full size.
		if (state == null)	// pulse
		{
			setVisibleNodeEnabled(true);
			tweenVisibleNodePulse();
			
			switch (transition)
			{
				case NONE:
				case ALPHA:
					break;
				case SCALE:
				case ALPHA_SCALE:
				case ALPHA_SCALE_ALT:
					tweenVisibleNodeScale(1);
					break;
				default:
					throw new IllegalArgumentException("Transition '" +transition+ "' not currently supported");
			}
		}
		else	// visible-invisible
		{
			switch (transition)
			{
				case NONE:
					setVisibleNodeEnabled(state);
					break;
				case SCALE:
					tweenVisibleNodeScale(state);
					break;
				case ALPHA:
					if (state)
					{
						setVisibleNodeEnabled(true);
					}
					tweenVisibleNodeAlpha(state);
					break;
				case ALPHA_SCALE:
					tweenVisibleNodeAlpha(state);
					tweenVisibleNodeScale(state);
					break;
				case ALPHA_SCALE_ALT:
					tweenVisibleNodeAlpha(state);
					
					if (state)
					{
						// After a pulse, the scale grows from its current value instead of
						// snapping to 0 first.
						if (!hadAlphaPulse)
						{
							setScale(0);
						}
						tweenVisibleNodeScale(1);
					}
					else
					{
						// Hiding grows the node to double size while it fades out.
						tweenVisibleNodeScale(2);
					}
					break;
				default:
					throw new IllegalArgumentException("Transition '" +transition+ "' not currently supported");
			}
		}
	}
	
	private void tweenVisibleNodePulse()
	{
		if (transition != Transition.SCALE)
		{
			// First tween to full alpha; its callback, fired on completion by the tween engine's
			// default, starts an infinite yoyo between 1 and 0 with no delay between repeats.
			prePulseTween = tweenVisibleNodeAlpha(true).setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int type, BaseTween<?> source)
				{	
					pulseTween1 = Tween.to(getFirstVisibleNodeMaterial(), MaterialAccessor.ALPHA, VaxApp.getEngineSettings().getFadeTime())
						.target(0)
						.repeatYoyo(-1, 0)
						.start(VaxApp.getTweenManager());
					prePulseTween = null;
				}
			});
		}
		else
		{
			prePulseTween = tweenVisibleNodeScale(true).setCallback(new TweenCallback()
			{
				@Override
				public void onEvent(int type, BaseTween<?> source)
				{
					// start scale tween
					pulseTween1 = Tween.to(visibleNode.globalTransform, Matrix4Accessor.SCALE_UNIFORM, VaxApp.getEngineSettings().getFadeTime())
						.target(0)
						.repeatYoyo(-1, 0)
						.start(VaxApp.getTweenManager());
					
					Rectangle rect = getRectangle();
					// Rectangle centre, e.g. x 100 and width 50 give 125; the translation yoyo
					// runs alongside the scale yoyo to keep the pulse centred.
					float x = rect.x + rect.width  * 0.5f,	y = rect.y + rect.height * 0.5f;
					// offset by translation so the pulse stays in the middle of the visible node
					pulseTween2 = Tween.to(visibleNode.globalTransform, Matrix4Accessor.TRANSLATION, VaxApp.getEngineSettings().getFadeTime())
						.target(x, y, 0)
						.repeatYoyo(-1, 0)
						.start(VaxApp.getTweenManager());
					
					prePulseTween = null;
				}
			});
		}
	}
	
	
	/////// TWEEN ///////
	
	private Tween tweenVisibleNodeAlpha(boolean state)
	{
		return Tween.to(getFirstVisibleNodeMaterial(), MaterialAccessor.ALPHA, VaxApp.getEngineSettings().getFadeTime())
				.target(state ? 1 : 0)
				.start(VaxApp.getTweenManager());
	}
	
	private Tween tweenVisibleNodeScale(boolean state)
	{
		return tweenVisibleNodeScale(state ? 1 : 0);
	}
	
	private Tween tweenVisibleNodeScale(float scale)
	{
		Tween tween = Tween.to(visibleNode.globalTransform, Matrix4Accessor.SCALE_UNIFORM, VaxApp.getEngineSettings().getFadeTime())
				.target(scale);
		tween.start(VaxApp.getTweenManager());
		
		Rectangle rect = getRectangle();
		// Translation is (1 - scale) times the centre: for centre x 125, scale 0.5 gives 62.5,
		// scale 0 gives 125, and scale 2 gives -125.
		float scaleFactor = 1 - scale;
		float x = scaleFactor * (rect.x + rect.width * 0.5f),
		      y = scaleFactor * (rect.y + rect.height * 0.5f);
		// offset by translation so the scale is in the middle
		Tween.to(visibleNode.globalTransform, Matrix4Accessor.TRANSLATION, VaxApp.getEngineSettings().getFadeTime())
			.target(x, y, 0)
			.start(VaxApp.getTweenManager());
		
		return tween;
	}
	
	private Material getFirstVisibleNodeMaterial()
	{
		return visibleNode.parts.first().material;
	}
	
	private void setAlpha(float alpha)
	{
		GfxUtils.setAlpha(getFirstVisibleNodeMaterial(), alpha);
	}
	
	private float getAlpha()
	{
		return GfxUtils.getAlpha(getFirstVisibleNodeMaterial());
	}

	private void setScale(float scale)
	{
		Rectangle rect = getRectangle();
		float x = rect.x + rect.width * 0.5f,
		      y = rect.y + rect.height * 0.5f;
		
		// offset by translation so the scale is in the middle
		if (scale != 0)
		{
			// At scale 0 the translation is the centre itself, the same value a factor of 1 gives.
			float scaleFactor = 1 - scale;
			x *= scaleFactor;
			y *= scaleFactor;
		}

		float[] val = visibleNode.globalTransform.val;
		VectorUtils.setScale(val, scale);
		// M03 and M13 are the x and y translation entries of the libGDX matrix.
		val[Matrix4.M03] = x;
		val[Matrix4.M13] = y;
	}
	
	@Override
	public void setAlpha(float alpha, boolean preFade)
	{
		super.setAlpha(alpha, preFade);
		if (preFade)
		{
			// Records the material's current alpha, not fadeColor's, so fadeTo(0) can restore it.
			preFadeOutAlpha = getAlpha();
		}
	}
	
	@Override
	public Tween fadeTo(float targetAlpha)
	{
		// On a fade to zero, the material alpha is restored and any pulse is stopped before the
		// fadeColor tween starts.
		if (targetAlpha == 0)
		{
			setAlpha(preFadeOutAlpha);
			killAlphaPulseTween();
		}
		return super.fadeTo(targetAlpha);
	}
	
}

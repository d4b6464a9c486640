package vax.gui;

/**
 * Enum to choose the type of transition used for showing or hiding objects.
 * 
 *
 */
public enum Transition {
	/* No actual transition is done, the objects appear instantly on screen */
	NONE,
	/* Fade the objects in or out using transparency only */
	ALPHA,
	/* Fade the objects in or out using scaling */
	SCALE,
	/* Fade the objects in or out using both scale and alpha */
	ALPHA_SCALE,
	/* Alternative implementation using both scale and alpha */
	ALPHA_SCALE_ALT,
	/* Custom transition */
	@Deprecated
	CUSTOM;
}

/*
 * Holds the settings of one menu element as nullable fields, where null means not set. Descriptors
 * are layered with two merges that differ only in which side wins: inheritFrom fills gaps in this
 * descriptor from a source, and overrideFrom lets every set field of the source replace this one's
 * value. Neither merge touches id. The nested enums add a visibility test per element type and a
 * FIXED default for a missing layer.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;

import vax.gui.Alignment;
import vax.gui.Transition;

public class MenuElementDescriptor {
	/**
	 * Shared instance whose fields all start null; since the fields are public and mutable, any
	 * write to it is seen by every user of DEFAULT.
	 */
	public static final MenuElementDescriptor DEFAULT = new MenuElementDescriptor();

	public Type type;
	public String id;

	public String captionI18nId;
	public String font;

	public String propertyName;

	public String onPointerEvent;
	public Float opacity;
	public Float fontHeight;
	public Integer ordinal;
	public Boolean wrapText;
	public Boolean pointerHighlight;
	public Layer layer;
	public Color color;
	public Alignment alignment;
	public Transition transition;
	public String customTransition;
	public Float rectangleScale;
	public Texture.TextureWrap textureWrap;

	public String[] styles;

	/**
	 * Copies a field from source only where this descriptor's field is null, so values already set
	 * here win. Example: font null and opacity 0.5 here, with source font "A" and opacity 1.0,
	 * gives font "A" and opacity 0.5. A null source throws NullPointerException.
	 */
	public void inheritFrom(MenuElementDescriptor source) {
		if (type == null) {
			type = source.type;
		}
		if (captionI18nId == null) {
			captionI18nId = source.captionI18nId;
		}
		if (font == null) {
			font = source.font;
		}
		if (propertyName == null) {
			propertyName = source.propertyName;
		}
		if (onPointerEvent == null) {
			onPointerEvent = source.onPointerEvent;
		}
		if (opacity == null) {
			opacity = source.opacity;
		}
		if (fontHeight == null) {
			fontHeight = source.fontHeight;
		}
		if (ordinal == null) {
			ordinal = source.ordinal;
		}
		if (wrapText == null) {
			wrapText = source.wrapText;
		}
		if (pointerHighlight == null) {
			pointerHighlight = source.pointerHighlight;
		}
		if (layer == null) {
			layer = source.layer;
		}
		if (color == null) {
			color = source.color;
		}
		if (alignment == null) {
			alignment = source.alignment;
		}
		if (transition == null) {
			transition = source.transition;
		}
		if (customTransition == null) {
			customTransition = source.customTransition;
		}
		if (rectangleScale == null) {
			rectangleScale = source.rectangleScale;
		}
		if (textureWrap == null) {
			textureWrap = source.textureWrap;
		}
		// Only the array reference is copied, so both descriptors then share one array and element
		// changes show in both.
		if (styles == null) {
			styles = source.styles;
		}
	}

	/**
	 * Reverse precedence to inheritFrom: each non-null source field replaces this one's value, and
	 * null source fields leave this one's value as it is.
	 */
	public void overrideFrom(MenuElementDescriptor source) {
		if (source.type != null) {
			type = source.type;
		}
		if (source.captionI18nId != null) {
			captionI18nId = source.captionI18nId;
		}
		if (source.font != null) {
			font = source.font;
		}
		if (source.propertyName != null) {
			propertyName = source.propertyName;
		}
		if (source.onPointerEvent != null) {
			onPointerEvent = source.onPointerEvent;
		}
		if (source.opacity != null) {
			opacity = source.opacity;
		}
		if (source.fontHeight != null) {
			fontHeight = source.fontHeight;
		}
		if (source.ordinal != null) {
			ordinal = source.ordinal;
		}
		if (source.wrapText != null) {
			wrapText = source.wrapText;
		}
		if (source.pointerHighlight != null) {
			pointerHighlight = source.pointerHighlight;
		}
		if (source.layer != null) {
			layer = source.layer;
		}
		if (source.color != null) {
			color = source.color;
		}
		if (source.alignment != null) {
			alignment = source.alignment;
		}
		if (source.transition != null) {
			transition = source.transition;
		}
		if (source.customTransition != null) {
			customTransition = source.customTransition;
		}
		if (source.rectangleScale != null) {
			rectangleScale = source.rectangleScale;
		}
		if (source.textureWrap != null) {
			textureWrap = source.textureWrap;
		}
		if (source.styles != null) {
			styles = source.styles;
		}
	}

	@Override
	public String toString() {
		// Shows only type and id, so two descriptors that differ in other settings print the same.
		return "[" + type + "] id = " + id;
	}

	public enum Type {
		INVISIBLE, TEXT, TEXT_DYNAMIC, TEXT_FIELD, SIGNIN, SIGN, SIGNOUT, IMAGE, ICON, ICON_DYNAMIC, CHECKBOX, CHECKBOX_DYNAMIC, TRACKBAR_PART, TRACKDOT_PART, SCROLLBAR;

		/**
		 * False for the five types INVISIBLE, TEXT, TEXT_DYNAMIC, TEXT_FIELD and SCROLLBAR, and
		 * true for the other ten.
		 */
		public boolean isDirectlyVisible() {
			switch (this) {
				case INVISIBLE:
				case TEXT:
				case TEXT_DYNAMIC:
				case TEXT_FIELD:
				case SCROLLBAR:
					return false;
				default:
					return true;
			}
		}
	}

	public enum Layer {
		FIXED, SCROLLING, OVERLAY;

		/**
		 * Lets callers read a descriptor's layer without a null check: a null layer maps to FIXED.
		 */
		public static Layer getLayer(MenuElementDescriptor.Layer layer) {
			return layer == null ? FIXED : layer;
		}
	}
}

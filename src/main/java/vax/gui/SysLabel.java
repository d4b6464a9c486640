/*
 * Labels drawn with VaxApp's console font; omitted text defaults to empty and omitted color to
 * black, all constructors funneling into the two-argument one.
 */
package vax.gui;

import com.badlogic.gdx.graphics.Color;

import vax.app.VaxApp;

/**
 * Labels using the system console font.
 *
 */
public class SysLabel extends LabelEx {
	public SysLabel() {
		this("");
	}

	public SysLabel(Color color) {
		this("", color);
	}

	public SysLabel(CharSequence text) {
		this(text, Color.BLACK);
	}

	public SysLabel(CharSequence text, Color color) {
		super(text, new LabelExStyle(VaxApp.getConsoleFont(), color));
	}
}

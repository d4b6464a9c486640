/*
 * Edits a single line of text and draws it with an optional background, selection highlight and
 * cursor, scrolling horizontally so the cursor stays in view. The input listener changes text,
 * cursor and selection; every text change must be followed by updateDisplayText, which rebuilds
 * glyphPositions, the x of each boundary between characters. Each draw then calls
 * calculateOffsets, which uses glyphPositions and the current width to work out the scroll offset,
 * the visible character range, the alignment offset and the selection rectangle. The cursor, the
 * selection anchor and the visible range are all indices into glyphPositions.
 */
package vax.gui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.FloatArray;

import vax.font.BitmapFontEx;

/**
 * Single-line text field adapted from libGDX's TextField for use without a Stage. Focus is set
 * through Focusable, and input arrives through getInputListener(), with pointer coordinates in
 * the space the field is positioned in. Supports typing, backspace/delete, the cursor keys and
 * selecting by dragging.
 */
public class TextFieldEx extends Actor implements Focusable {

	private static final char BACKSPACE = 8;
	private static final char CARRIAGE_RETURN = '\r';
	private static final char NEWLINE = '\n';
	private static final char TAB = '\t';
	private static final char DELETE = 127;

	/**
	 * Reused for each relayout.
	 */
	private final GlyphLayout layout = new GlyphLayout();
	/**
	 * Boundary x positions measured from the first glyph. For "ab" with run advances [off, 5, 6]
	 * it holds [0, 5, 11]; empty text gives [0].
	 */
	private final FloatArray glyphPositions = new FloatArray();
	private final TextFieldInputListener inputListener = new TextFieldInputListener();
	private final TextFieldStyle style;
	private TextFieldListener listener;
	private String text, displayText;
	/**
	 * Boundary indices from 0 to text.length(); selectionStart is the anchor set on touch down and
	 * the cursor is the moving end.
	 */
	private int cursor, selectionStart;
	private boolean hasSelection, focused;
	private int textHAlign = Align.left;
	private float selectionX, selectionWidth;
	/**
	 * renderOffset is the horizontal scroll, zero or negative; fontOffset is the run's first x
	 * advance; textOffset is the gap from the inner left edge to the first visible glyph,
	 * recomputed on each draw.
	 */
	private float fontOffset, textHeight, textOffset, renderOffset;
	private int visibleTextStart, visibleTextEnd;

	public TextFieldEx(String text, TextFieldStyle style) {
		this.style = style;
		// A null text is kept as an empty string, so later substring and length calls need no null
		// checks.
		this.text = (text == null) ? "" : text;
		// Must run before the first draw or touch, because both read glyphPositions.
		updateDisplayText();
	}

	/**
	 * Lays out the text with the font's current scale; called whenever the text changes.
	 */
	protected void updateDisplayText() {
		final BitmapFontData data = style.font.getData();
		final StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Characters the font cannot draw are laid out as spaces, so displayText and text stay
			// the same length and boundary indices match.
			buffer.append(data.hasGlyph(c) ? c : ' ');
		}
		displayText = buffer.toString();

		layout.setText(style.font, displayText);
		glyphPositions.clear();
		float x = 0;
		if (layout.runs.size > 0) {
			final FloatArray xAdvances = layout.runs.first().xAdvances;
			fontOffset = xAdvances.first();
			// Starts at 1 because the first advance is the run's start offset, kept in fontOffset;
			// the final add after the loop records the end of the last glyph.
			for (int i = 1, n = xAdvances.size; i < n; i++) {
				glyphPositions.add(x);
				x += xAdvances.get(i);
			}
		} else {
			fontOffset = 0;
		}
		glyphPositions.add(x);

		// After text shrinks the old visible range may point past the end; clamping keeps
		// letterUnderCursor and draw in bounds until calculateOffsets recomputes it.
		visibleTextStart = Math.min(visibleTextStart, glyphPositions.size - 1);
		visibleTextEnd = MathUtils.clamp(visibleTextEnd, visibleTextStart, glyphPositions.size - 1);
	}

	private int letterUnderCursor(float x) {
		// Turns a field-local x into the same space as glyphPositions by removing the alignment
		// offset, the run offset and the scroll to the first visible boundary.
		x -= textOffset + fontOffset - style.font.getData().cursorX - glyphPositions.get(visibleTextStart);
		if (style.background != null) {
			x -= style.background.getLeftWidth();
		}
		final int n = glyphPositions.size;
		final float[] positions = glyphPositions.items;
		for (int i = 1; i < n; i++) {
			if (positions[i] > x) {
				// Returns the nearer of the two surrounding boundaries: with [0, 5, 11] and x = 7,
				// 11 - 7 = 4 is more than 7 - 5 = 2, so boundary 1. An x left of 0 gives 0.
				return (positions[i] - x <= x - positions[i - 1]) ? i : i - 1;
			}
		}
		// Past the last glyph the cursor goes after the last character.
		return n - 1;
	}

	private void calculateOffsets() {
		float visibleWidth = getWidth();
		if (style.background != null) {
			visibleWidth -= style.background.getLeftWidth() + style.background.getRightWidth();
		}
		final int glyphCount = glyphPositions.size;
		final float[] positions = glyphPositions.items;

		// Scrolls the text so the cursor stays inside the visible area.
		cursor = MathUtils.clamp(cursor, 0, glyphCount - 1);
		// Where the boundary before the cursor lands on screen; at or left of 0 the text scrolls
		// right by exactly that much.
		final float distance = positions[Math.max(0, cursor - 1)] + renderOffset;
		if (distance <= 0) {
			renderOffset -= distance;
		} else {
			// Otherwise scrolls left just enough for the boundary after the cursor to reach the
			// right edge: width 50 and positions[cursor + 1] = 80 give renderOffset -30.
			final float minX = positions[Math.min(glyphCount - 1, cursor + 1)] - visibleWidth;
			if (-renderOffset < minX) {
				renderOffset = -minX;
			}
		}

		// Keeps the offset from starting too close to the end, e.g. after text was deleted.
		float maxOffset = 0;
		final float width = positions[glyphCount - 1];
		// Walks back from the end while the tail still fits; maxOffset ends at the leftmost
		// boundary from which the rest fits, so the text never scrolls past the point where it
		// fills the field.
		for (int i = glyphCount - 2; i >= 0; i--) {
			if (width - positions[i] > visibleWidth) {
				break;
			}
			maxOffset = positions[i];
		}
		if (-renderOffset > maxOffset) {
			renderOffset = -maxOffset;
		}

		visibleTextStart = 0;
		float startX = 0;
		// The first boundary at or right of the scroll position; a glyph cut by the left edge is
		// not drawn.
		for (int i = 0; i < glyphCount; i++) {
			if (positions[i] >= -renderOffset) {
				visibleTextStart = i;
				startX = positions[i];
				break;
			}
		}

		int end = visibleTextStart + 1;
		final float endX = visibleWidth - renderOffset;
		// Stops at the first boundary past the right edge, so only whole glyphs are drawn; the
		// bound n keeps end a valid index.
		for (int n = Math.min(displayText.length(), glyphCount); end <= n; end++) {
			if (positions[end] > endX) {
				break;
			}
		}
		visibleTextEnd = Math.max(0, end - 1);

		if ((textHAlign & Align.left) == 0) {
			// Right alignment moves the text into the unused width; centre takes half of it,
			// rounded to whole units.
			textOffset = visibleWidth - positions[visibleTextEnd] - fontOffset + startX;
			if ((textHAlign & Align.center) != 0) {
				textOffset = Math.round(textOffset * 0.5f);
			}
		} else {
			// Left aligned: only the small gap left when the first visible glyph starts after the
			// scroll position.
			textOffset = startX + renderOffset;
		}

		if (hasSelection) {
			final int minIndex = Math.min(cursor, selectionStart);
			final int maxIndex = Math.max(cursor, selectionStart);
			// Selection ends relative to the first visible boundary, clipped to the visible area
			// so the highlight never spills over the background padding.
			final float minX = Math.max(positions[minIndex] - positions[visibleTextStart], -textOffset);
			final float maxX = Math.min(positions[maxIndex] - positions[visibleTextStart], visibleWidth - textOffset);
			selectionX = minX;
			selectionWidth = maxX - minX - style.font.getData().cursorX;
		}
	}

	/**
	 * The font is drawn at the scale it has now, which may differ from the one it had in
	 * updateDisplayText(); text height and placement are taken from this scale.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		final BitmapFontEx font = style.font;
		final Drawable background = style.background;
		final Color color = getColor();
		final float x = getX();
		final float height = getHeight();

		// This tint applies to the background and the selection and cursor drawables; the font
		// gets its own colour below.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		float bgLeftWidth = 0;
		float textY;
		// The descent is counted twice so the box covers glyph tails below and the same margin
		// above the cap height.
		textHeight = font.getCapHeight() - font.getDescent() * 2;
		if (background != null) {
			background.draw(batch, x, getY(), getWidth(), height);
			bgLeftWidth = background.getLeftWidth();
			final float bottom = background.getBottomHeight();
			// Centres within the area inside the background's top and bottom padding.
			textY = (height - background.getTopHeight() - bottom) / 2 + bottom;
		} else {
			textY = height / 2;
		}
		textY += getY() + textHeight / 2 + font.getDescent();
		if (font.usesIntegerPositions()) {
			textY = (int) textY;
		}
		// Must run before textX is computed, since it sets textOffset from the width the field has
		// now.
		calculateOffsets();

		final float textX = x + bgLeftWidth + textOffset;
		if (focused && hasSelection && style.selection != null) {
			style.selection.draw(batch, textX + selectionX + fontOffset, textY - textHeight - font.getDescent(), selectionWidth,
					textHeight);
		}
		final Color fontColor = style.fontColor;
		font.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * color.a * parentAlpha);
		// Draws only the visible characters, start inclusive and end exclusive, left aligned,
		// because textOffset already carries the alignment.
		font.draw(batch, displayText, textX, textY, visibleTextStart, visibleTextEnd, 0, Align.left, false);
		if (focused && style.cursor != null) {
			style.cursor.draw(batch,
					textX + glyphPositions.get(cursor) - glyphPositions.get(visibleTextStart) + fontOffset + font.getData().cursorX,
					textY - textHeight - font.getDescent(), style.cursor.getMinWidth(), textHeight);
		}
	}

	/**
	 * Removes the characters between anchor and cursor in either order and puts the cursor at the
	 * lower end; the caller has to refresh the layout.
	 */
	private void deleteSelection() {
		final int minIndex = Math.min(selectionStart, cursor);
		text = text.substring(0, minIndex) + text.substring(Math.max(selectionStart, cursor));
		cursor = minIndex;
		hasSelection = false;
	}

	public String getText() {
		return text;
	}

	public TextFieldStyle getStyle() {
		return style;
	}

	/**
	 * Sets the horizontal text alignment (left, center or right), see {@link Align}.
	 */
	public void setAlignment(int alignment) {
		textHAlign = alignment;
	}

	public void setTextFieldListener(TextFieldListener listener) {
		this.listener = listener;
	}

	public TextFieldInputListener getInputListener() {
		return inputListener;
	}

	@Override
	public boolean hasFocus() {
		return focused;
	}

	/**
	 * Gaining focus shows the on-screen keyboard; losing it does not hide the keyboard.
	 */
	@Override
	public void setFocus(final boolean focused) {
		this.focused = focused;
		if (focused) {
			Gdx.input.setOnscreenKeyboardVisible(true);
		}
	}

	/**
	 * Fired for every typed character, also for edit keys and characters that were not added.
	 */
	public interface TextFieldListener {

		void keyTyped(TextFieldEx textField, char c);
	}

	/**
	 * Key and pointer input of the field. As in libGDX, every key counts as handled.
	 */
	public class TextFieldInputListener {

		public boolean touchDown(float x, float y, int pointer, int button) {
			// On the first pointer only the primary button starts a selection; other pointers are
			// taken with any button.
			if (pointer == 0 && button != 0) {
				return false;
			}
			// x arrives in the parent's space; subtracting getX makes it field-local.
			cursor = letterUnderCursor(x - getX());
			selectionStart = cursor;
			// Marked as a selection even while empty, so dragging extends it; touchUp drops it
			// when the cursor did not move.
			hasSelection = true;
			// Shows the keyboard again if it was dismissed while the field kept focus.
			if (focused) {
				Gdx.input.setOnscreenKeyboardVisible(true);
			}
			return true;
		}

		public boolean touchDragged(float x, float y, int pointer) {
			cursor = letterUnderCursor(x - getX());
			return true;
		}

		public boolean touchUp(float x, float y, int pointer, int button) {
			if (selectionStart == cursor) {
				hasSelection = false;
			}
			return true;
		}

		public boolean keyDown(int keycode) {
			switch (keycode) {
				case Keys.LEFT:
					cursor = Math.max(cursor - 1, 0);
					break;
				case Keys.RIGHT:
					cursor = Math.min(cursor + 1, text.length());
					break;
				case Keys.HOME:
					cursor = 0;
					break;
				case Keys.END:
					cursor = text.length();
					break;
				default:
					// Other keys neither move the cursor nor clear the selection.
					return true;
			}
			hasSelection = false;
			return true;
		}

		public boolean keyUp(int keycode) {
			return true;
		}

		public boolean keyTyped(char character) {
			// Most ASCII control characters are not typed.
			switch (character) {
				case BACKSPACE:
				case TAB:
				case NEWLINE:
				case CARRIAGE_RETURN:
					break;
				default:
					// Returns before the listener, so these characters are not reported; DELETE
					// (127) is above 32 and goes on.
					if (character < 32) {
						return false;
					}
			}
			final boolean backspace = character == BACKSPACE;
			final boolean delete = character == DELETE;
			final String oldText = text;
			if (backspace || delete) {
				if (hasSelection) {
					deleteSelection();
				} else {
					if (backspace && cursor > 0) {
						// The post-decrement means substring reads the old cursor: "abc" with
						// cursor 2 becomes "ac" with cursor 1.
						text = text.substring(0, cursor - 1) + text.substring(cursor--);
						// Scroll is reset so calculateOffsets scrolls back to the cursor from the
						// start.
						renderOffset = 0;
					}
					if (delete && cursor < text.length()) {
						text = text.substring(0, cursor) + text.substring(cursor + 1);
					}
				}
			} else if (character != NEWLINE && character != CARRIAGE_RETURN && style.font.getData().hasGlyph(character)) {
				if (hasSelection) {
					deleteSelection();
				}
				// The post-increment places the cursor after the new character: "ac" with cursor 1
				// and 'b' gives "abc" with cursor 2.
				text = text.substring(0, cursor) + character + text.substring(cursor++);
			}
			// Skips relayout when nothing changed, such as backspace at position 0 or an unknown
			// glyph.
			if (!text.equals(oldText)) {
				updateDisplayText();
			}
			if (listener != null) {
				listener.keyTyped(TextFieldEx.this, character);
			}
			return true;
		}
	}

	public static class TextFieldStyle {
		public BitmapFontEx font;
		public Color fontColor;
		/**
		 * Each of these may be null; draw skips the ones that are.
		 */
		public Drawable cursor, selection, background;

		public TextFieldStyle(BitmapFontEx font, Color fontColor, Drawable cursor, Drawable selection, Drawable background) {
			this.font = font;
			this.fontColor = fontColor;
			this.cursor = cursor;
			this.selection = selection;
			this.background = background;
		}
	}
}

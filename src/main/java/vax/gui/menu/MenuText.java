/*
 * Draws text into a menu rectangle with a BitmapFontEx, scaling the font around each layout and
 * draw so that one line matches lineHeight, then restoring the scale. init lays the text out once
 * and shrinks the rectangle to the laid-out height while keeping its top edge, and render refuses
 * to run before that. Static shows fixed text and steps its alpha toward an optional visibility
 * property every frame. Dynamic reads its text from a property every frame, fading in when text
 * appears and fading out when it becomes empty. Both subclasses call init as the last step of
 * their constructors.
 */
package vax.gui.menu;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;

import vax.engine3d.Batch3D;
import vax.font.BitmapFontEx;
import vax.font.GlyphLayoutEx;
import vax.state.GettableProperty;

public abstract class MenuText extends MenuActor {

    /**
     * The alpha changes by this much per frame, so a full fade from 1 to 0, or back, takes 20
     * frames.
     */
    private static final float DEFAULT_FADE_FACTOR = 0.05f;

    protected boolean initialized;
    protected final GlyphLayoutEx glyphLayout = new GlyphLayoutEx();
    protected final Color finalColor = new Color();
    protected Color color;
    protected BitmapFontEx bitmapFont;
    protected int hAlignment;
    protected final boolean wrap;
    protected float lineHeight;

    protected MenuText(String id, Rectangle rectangle, BitmapFontEx bitmapFont, Color color, float lineHeight, int hAlignment, boolean wrap) {
        super(id, rectangle);
        this.color = color;
        this.bitmapFont = bitmapFont;
        this.hAlignment = hAlignment;
        this.wrap = wrap;
        // -1 means the line height is taken from the rectangle's height; zero or any other
        // negative value throws.
        if (lineHeight <= 0) {
            if (lineHeight != -1) {
                throw new IllegalArgumentException("lineHeight has to be either positive or -1 for autoheight");
            }
            this.lineHeight = rectangle.height;
        } else {
            this.lineHeight = lineHeight;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuText)) {
            return false;
        }
        return ((MenuText) o).initialized == initialized
                && ((MenuText) o).wrap == wrap
                && ((MenuText) o).bitmapFont == bitmapFont
                && ((MenuText) o).color == color
                && Color.argb8888(((MenuText) o).finalColor) == Color.argb8888(finalColor)
                && ((MenuText) o).hAlignment == hAlignment
                && ((MenuText) o).lineHeight == lineHeight;

    }

    /**
     * May be called only once. For example, a rectangle with y 100 and height 40 has its top at
     * 140; a laid-out height of 30 then gives y 110 and height 30.
     */
    protected void init() {
        if (initialized) {
            throw new IllegalStateException("already initialized");
        }
        Rectangle rectangle = getRectangle();
        float top = rectangle.y + rectangle.height;
        doGlyphLayout();
        rectangle.height = glyphLayout.height;
        rectangle.y = top - glyphLayout.height;
        initialized = true;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getHorizontalAlignment() {
        return hAlignment;
    }

    public void setHorizontalAlignment(int hAlignment) {
        this.hAlignment = hAlignment;
    }

    public BitmapFontEx getBitmapFont() {
        return bitmapFont;
    }

    public void setBitmapFont(BitmapFontEx bitmapFont) {
        this.bitmapFont = bitmapFont;
    }

    public GlyphLayoutEx doGlyphLayout() {
        // The font's scale is multiplied by lineHeight only while setText runs. setScale sets both
        // axes, so restoring from getScaleY leaves the X scale equal to the Y scale afterwards.
        float baseScale = bitmapFont.getScaleY();
        bitmapFont.getData().setScale(lineHeight * baseScale);
        // The layout is built from getTextRaw, so any fading in getText is bypassed; during init,
        // finalColor still holds its default value.
        glyphLayout.setText(bitmapFont, getTextRaw(), finalColor, getRectangle().width, hAlignment, wrap);
        bitmapFont.getData().setScale(baseScale);
        return glyphLayout;
    }

    @Override
    public void render(Batch3D batch) {
        if (!initialized) {
            throw new IllegalStateException("call init() first");
        }
        CharSequence cs = getText();
        if (cs != null) {
            Rectangle rectangle = getRectangle();
            // The base color is multiplied by the fade color afresh each frame into finalColor, so
            // the stored color itself is never changed.
            finalColor.set(color);
            finalColor.mul(getFadeColor());
            float baseScale = bitmapFont.getScaleY();
            bitmapFont.getData().setScale(lineHeight * baseScale);
            glyphLayout.setText(bitmapFont, cs, finalColor, rectangle.width, hAlignment, wrap);
            // The text is anchored at the rectangle's top edge, which init kept fixed while it
            // changed the height.
            bitmapFont.draw(batch, glyphLayout, rectangle.x, rectangle.y + rectangle.height);
            bitmapFont.getData().setScale(baseScale);
        }
    }

    public abstract CharSequence getText();

    public abstract CharSequence getTextRaw();

    public static class Static extends MenuText {

        private final CharSequence text;
        private final GettableProperty<Boolean> visibleProperty;
        protected boolean fadeOut;

        public Static(String id, Rectangle rectangle, GettableProperty<Boolean> visibleProperty, CharSequence text, BitmapFontEx bitmapFont, Color color, float lineHeight, int hAlignment, boolean wrap) {
            super(id, rectangle, bitmapFont, color, lineHeight, hAlignment, wrap);
            this.text = text;
            this.visibleProperty = visibleProperty;
            init();
        }

        /**
         * Moves alpha one step per frame toward 1 when the property is true and toward 0 when it
         * is false, clamped to [0, 1]; a missing property or a null value leaves the fade alone.
         */
        protected void propertyFade() {
            if (visibleProperty != null) {
                Boolean b = visibleProperty.get();
                if (b != null) {
                    Color c = getFadeColor();
                    if (b) {
                        c.a += DEFAULT_FADE_FACTOR;
                        if (c.a > 1) {
                            c.a = 1;
                        }
                    } else {
                        c.a -= DEFAULT_FADE_FACTOR;
                        if (c.a < 0) {
                            c.a = 0;
                        }
                    }
                }
            }
        }

        @Override
        public void render(Batch3D batch) {
            // While a fade-out tween is running, the property-driven stepping is skipped so that
            // it does not pull alpha back against the tween.
            if (!fadeOut) {
                propertyFade();
            }
            super.render(batch);
        }

        @Override
        public Tween fadeTo(float targetAlpha) {
            Tween tween = super.fadeTo(targetAlpha);
            // Only a fade to zero sets fadeOut and attaches a callback that clears it; that
            // callback takes the tween's callback slot.
            if (targetAlpha == 0) {
                fadeOut = true;
                tween.setCallback(new TweenCallbackGiver());
            }
            return tween;
        }

        @Override
        public CharSequence getTextRaw() {
            return text;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof MenuText.Static)) {
                return false;
            }
            // The texts are compared by their string content, not by reference.
            return super.equals(o)
                    && ((MenuText.Static) o).text.toString().equals(text.toString())
                    && ((MenuText.Static) o).fadeOut == fadeOut;
        }

        public class TweenCallbackGiver implements TweenCallback {

            @Override
            public void onEvent(int type, BaseTween<?> source) {
                fadeOut = false;
            }
        }
    }

    public static class Dynamic extends MenuText {

        protected final GettableProperty<?> textProperty;
        protected CharSequence lastText;
        protected boolean fadeIn;
        protected boolean fadeOut;

        public Dynamic(String id, Rectangle rectangle, GettableProperty<?> textProperty, BitmapFontEx bitmapFont, Color color, float lineHeight, int hAlignment, boolean wrap) {
            super(id, rectangle, bitmapFont, color, lineHeight, hAlignment, wrap);
            this.textProperty = textProperty;
            // lastText starts as the current text, so text that is already non-empty shows without
            // a fade-in. textProperty.get() must not return null, because its toString is taken.
            lastText = getTextRaw();
            init();
        }

        @Override
        public CharSequence getTextRaw() {
            return textProperty.get().toString();
        }

        @Override
        public void render(Batch3D batch) {
            super.render(batch);
        }

        /**
         * A text that becomes empty keeps showing the old text while alpha drops by 0.05 per
         * frame; after 20 frames lastText is cleared and null is returned from then on. A text
         * that becomes non-empty first sets alpha to 0 and then raises it by 0.05 per frame;
         * lastText stays empty until alpha reaches 1, which keeps this branch running.
         */
        @Override
        public CharSequence getText() {
            CharSequence newText = getTextRaw();
            Color fadeColor = getFadeColor();
            if (newText.length() == 0) {
                if (lastText.length() != 0 && lastText != null) {
                    fadeOut = true;
                    fadeColor.a -= DEFAULT_FADE_FACTOR;
                    if (fadeColor.a <= 0) {
                        lastText = "";
                        fadeOut = false;
                    }
                    newText = lastText;
                } else {
                    // Returning null makes the base render skip drawing entirely.
                    newText = null;
                }
            } else if (lastText.length() == 0) {
                if (!fadeIn) {
                    fadeIn = true;
                    fadeColor.a = 0;
                } else {
                    fadeColor.a += DEFAULT_FADE_FACTOR;
                    if (fadeColor.a >= 1) {
                        fadeColor.a = 1;
                        fadeIn = false;
                        lastText = newText;
                    }
                }
            } else {
                // A change from one non-empty text to another switches at once, with no fade. A
                // fade-out that new text cuts short is undone at once too.
                if (fadeOut) {
                    fadeOut = false;
                    fadeColor.a = 1;
                }
                lastText = newText;
            }
            return newText;
        }
    }
}

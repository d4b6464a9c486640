/*
 * Wraps a TextFieldEx as a focusable menu actor. Key and pointer events reach the field's own
 * input listener through two forwarding listener objects, and focus is read from and set on the
 * field. Every typed character copies the field's whole text into the bound string property.
 * Rendering scales the font to the rectangle height and multiplies the fade color into the field
 * color, and it undoes both after the draw. updateDisplayText applies the same scaling, so that
 * the text the field measures matches the text it draws.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import vax.engine3d.Batch3D;
import vax.font.BitmapFontEx;
import vax.gui.TextFieldEx;
import vax.input.KeyListener;
import vax.input.PointerListener;
import vax.state.GettableSettableProperty;

public class MenuTextField extends FocusableMenuActor {

    public class KeyListenerGiver implements KeyListener {

        @Override
        public boolean keyDown(int keycode) {
            return textField.getInputListener().keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            return textField.getInputListener().keyUp(keycode);
        }

        @Override
        public boolean keyTyped(char character) {
            return textField.getInputListener().keyTyped(character);
        }
    }

    public class PointerListenerGiver implements PointerListener {

        @Override
        public boolean touchDown(float x, float y, int pointer, int button) {
            return textField.getInputListener().touchDown(x, y, pointer, button);
        }

        @Override
        public boolean touchUp(float x, float y, int pointer, int button) {
            return textField.getInputListener().touchUp(x, y, pointer, button);
        }

        @Override
        public boolean touchDragged(float x, float y, int pointer) {
            return textField.getInputListener().touchDragged(x, y, pointer);
        }

        /**
         * Mouse moves and scrolls are not forwarded to the field and are reported as unhandled.
         */
        @Override
        public boolean mouseMoved(float x, float y) {
            return false;
        }

        @Override
        public boolean scrolled(int amount) {
            return false;
        }
    }

    private final Color oldColor = new Color();
    /**
     * An unmodified copy of the constructor color, used as the base for the style's font color
     * every frame.
     */
    private final Color fontColor = new Color();
    private final KeyListener keyListener = new KeyListenerGiver();
    private final PointerListener pointerListener = new PointerListenerGiver();
    private final GettableSettableProperty<String> property;
    private final TextFieldEx textField;

    public MenuTextField(String id, Rectangle placement, BitmapFontEx bitmapFont, Color color, int hAlign, GettableSettableProperty<String> property, Drawable textCursor, Drawable textSelection) {
        super(id, placement);
        this.property = property;
        fontColor.set(color);
        // The field starts with the property's current text, and its style gets its own copy of
        // the color, so per-frame writes never touch the caller's Color.
        this.textField = new TextFieldEx(property.get(), new TextFieldEx.TextFieldStyle(bitmapFont, new Color(color), textCursor, textSelection, null)) {
            @Override
            protected void updateDisplayText() {
                float baseScale = bitmapFont.getScaleY();
                // The font is scaled by the same rectangle-height factor that render uses, so any
                // layout done here matches what render later draws.
                bitmapFont.getData().setScale(MenuTextField.this.getRectangle().height * baseScale);
                super.updateDisplayText();
                bitmapFont.getData().setScale(baseScale);
            }
        };
        textField.setAlignment(hAlign);
        textField.setPosition(placement.x, placement.y);
        textField.setSize(placement.width, placement.height);
        textField.setTextFieldListener(new TextFieldEx.TextFieldListener() {
            @Override
            public void keyTyped(TextFieldEx textField, char c) {
                // Fires once per typed character and writes the field's full text; text that
                // changes without a keyTyped event is not pushed to the property.
                property.set(textField.getText());
            }
        });
    }

    @Override
    public boolean hasFocus() {
        return textField.hasFocus();
    }

    @Override
    public void setFocus(boolean focus) {
        textField.setFocus(focus);
    }

    public KeyListener getKeyListener() {
        return keyListener;
    }

    @Override
    public PointerListener getPointerListener() {
        return pointerListener;
    }

    @Override
    public void render(Batch3D batch) {
        Rectangle rectangle = getRectangle();
        Color tfColor = textField.getColor();
        // The fade is multiplied into the field color only for this draw and undone at the end.
        // The style's fontColor is re-derived every frame as the given color times it.
        oldColor.set(tfColor);
        tfColor.mul(getFadeColor());
        TextFieldEx.TextFieldStyle tfs = textField.getStyle();
        // For example, with a white given color, a white field color and a fade alpha of 0.5,
        // tfColor becomes alpha 0.5 and the style's font color also becomes alpha 0.5.
        tfs.fontColor.set(fontColor).mul(tfColor);
        BitmapFontEx bitmapFont = tfs.font;
        float baseScale = bitmapFont.getScaleY();
        bitmapFont.getData().setScale(rectangle.height * baseScale);

        // A parent alpha of 1 is passed because the fade is already multiplied into the field
        // color.
        textField.draw(batch, 1);
        bitmapFont.getData().setScale(baseScale);
        // Without this restore the fade would compound across frames: an alpha of 0.5 would become
        // 0.25 on the second frame.
        tfColor.set(oldColor);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuTextField)) {
            return false;
        }
        // Every instance creates its own oldColor, so this reference comparison holds only when o
        // is this same object.
        return ((MenuTextField) o).keyListener == keyListener
                && ((MenuTextField) o).oldColor == oldColor
                && ((MenuTextField) o).pointerListener == pointerListener
                && ((MenuTextField) o).property == property
                && ((MenuTextField) o).textField == textField;
    }
}

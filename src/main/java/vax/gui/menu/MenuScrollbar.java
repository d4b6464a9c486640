/*
 * Draws a scrollbar thumb whose length and position come from a RangedValue, tinted with its color
 * multiplied by the actor's fade color; nothing is drawn while the range length is zero or less.
 */
package vax.gui.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;

import vax.engine3d.Batch3D;
import vax.engine3d.Sprite3D;
import vax.math.RangedValue;

public class MenuScrollbar extends MenuActor {

    private final Color finalColor = new Color();
    private final Color color;
    private final RangedValue scroller;
    private final Sprite3D scrollbarSprite;

    public MenuScrollbar(String id, Rectangle placement, Color color, Sprite3D scrollbarSprite,RangedValue scroller) {
        super(id, placement);
        this.color = color;
        this.scroller =scroller;
        this.scrollbarSprite = scrollbarSprite;
    }

    @Override
    public void render(Batch3D batch) {
        float len=scroller.getLength();
        if(len<=0)
            return;
        Rectangle rect=getRectangle();
        finalColor.set(color).mul(getFadeColor());
        scrollbarSprite.setColor(finalColor);
        // The thumb shrinks as the range grows: length 2 gives 4/4 = 1 and length 6 gives 4/8 =
        // 0.5. When value equals min the thumb sits at rect.y, and when value equals min+len its
        // top meets rect.y+rect.height.
        float barLen=4.0f/(2+len);        
        scrollbarSprite.setBounds(
                rect.x, 
                (rect.height-barLen)/len*(scroller.getValue()-scroller.getMin())+rect.y, 
                rect.width, 
                barLen);
        scrollbarSprite.draw(batch);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof MenuScrollbar)) {
            return false;
        }
        // Equality looks only at the packed base color, the last tinted color and the scroller,
        // not at placement or sprite.
        return Color.rgba8888(((MenuScrollbar) o).color) == Color.rgba8888(color)
                && Color.rgba8888(((MenuScrollbar) o).finalColor) == Color.rgba8888(finalColor)
                && ((MenuScrollbar) o).scroller.equals(scroller);
    }
}

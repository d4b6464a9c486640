/*
 * Shows a texture scaled by the display scale and shifted by minus half its size, so coordinates
 * given to it are logical units: each is multiplied by that scale before the offset is added. It
 * starts horizontally centred on the display with its middle at y = 0, and rotates and scales
 * around its middle.
 */
package vax.gui;

import com.badlogic.gdx.graphics.Texture;

import vax.app.VaxApp;

public class AutoscalingImage extends TextureActor {

    private final float scaleFactor;
    private float offsetX, offsetY;

    public AutoscalingImage(Texture texture) {
	super(texture);
	scaleFactor = VaxApp.getDisplayScale();
	texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	offsetX = -getWidth() * 0.5f;
	offsetY = -getHeight() * 0.5f;
	this.setOriginX(-offsetX);
	this.setOriginY(-offsetY);
	// The super setters are used here so that the initial placement is not scaled a second time by
	// the overrides below.
	super.setX(offsetX + VaxApp.getDisplayWidth() * 0.5f); //center on the X
	super.setY(offsetY);
	super.setScale(scaleFactor);
    }

    /**
     * Affects only later setPosition, setX and setY calls; the current position is not moved.
     */
    public void setOffsetX(float offsetX) {
	this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
	this.offsetY = offsetY;
    }

    @Override
    public void setPosition(float x, float y) {
	// Example: with display scale 2 and a texture 100 wide, offsetX is -50, so setX(10) places the
	// actor at 2*10 - 50 = -30.
	super.setPosition(scaleFactor * x + offsetX, scaleFactor * y + offsetY);
    }

    @Override
    public void setX(float x) {
	super.setX(scaleFactor * x + offsetX);
    }

    @Override
    public void setY(float y) {
	super.setY(scaleFactor * y + offsetY);
    }

    @Override
    public void setScale(float scaleXY) {
	super.setScale(scaleFactor * scaleXY);
    }

    @Override
    public void setScale(float scaleX, float scaleY) {
	super.setScale(scaleFactor * scaleX, scaleFactor * scaleY);
    }

    @Override
    public void setScaleX(float scaleX) {
	super.setScaleX(scaleFactor * scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
	super.setScaleY(scaleFactor * scaleY);
    }
}

/*
 * Declares a single call for objects that draw themselves into a Batch3D.
 */
package vax.gui;

import vax.engine3d.Batch3D;

public interface GenericSprite {
    
    void render(final Batch3D batch);
}

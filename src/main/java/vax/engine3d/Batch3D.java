package vax.engine3d;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A Batch whose sprites and text may carry a z coordinate, drawn in a 3D projection.
 */
public interface Batch3D extends Batch {
}

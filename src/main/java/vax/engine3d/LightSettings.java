/*
 * Holds the direction and colour of a directional light and writes them into a libGDX
 * DirectionalLight through applyToLight, which returns that light.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;

/**
 * Directional light settings.
 */
public class LightSettings
{
    private Vector3 direction;
    private Color color;

    // ===========================================================

    public LightSettings()
    {

    }

    public LightSettings(Vector3 direction, Color color)
    {
        this.direction = direction;
        this.color = color;
    }

    public LightSettings(DirectionalLight light)
    {
        // The light's own vector and colour objects are kept, not copies, so later changes to that
        // light show through here.
        direction = light.direction;
        color = light.color;
    }

    // ===========================================================

    public DirectionalLight applyToLight(DirectionalLight light)
    {
        return light.set(color, direction);
    }

    public Color getColor()
    {
        return color;
    }

    public Vector3 getDirection()
    {
        return direction;
    }
}

/*
 * An immutable pair of shadow flags exposed as two shared presets: one neither casts nor receives,
 * the other does both. The private constructors allow no other combination.
 */
package vax.engine3d;

public class ShadowFlags
{
    public static final ShadowFlags NO_SHADOW = new ShadowFlags (false, false);
    public static final ShadowFlags CAST_AND_RECEIVE = new ShadowFlags (true, true);
    
    private boolean castShadow, receiveShadow;
    
    /**
     * This throws, so every instance goes through the two-flag constructor.
     */
    private ShadowFlags ()
    {
        throw new UnsupportedOperationException ();
    }
    
    private ShadowFlags (boolean castShadow, boolean receiveShadow)
    {
        this.castShadow = castShadow;
        this.receiveShadow = receiveShadow;
    }
    
    public boolean isCastShadow ()
    {
        return castShadow;
    }
    
    public boolean isReceiveShadow ()
    {
        return receiveShadow;
    }
}

/*
 * Holds four GL blend factors, with colour and alpha kept separately. Every slot is -1, meaning
 * unset, after the no-argument constructor or reset().
 */
package vax.engine3d;

/**
 * Extended blending info that includes separate GL_SRC/DST_ALPHA states.
 */
public class BlendingAttributeEx
{
    public int srcRgb;
    public int dstRgb;
    public int srcAlpha;
    public int dstAlpha;

    // =========================================

    public BlendingAttributeEx()
    {
        setInternal(-1, -1, -1, -1);
    }

    public BlendingAttributeEx(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha)
    {
        setInternal(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public void set(BlendingAttributeEx source)
    {
        setInternal(source.srcRgb, source.dstRgb, source.srcAlpha, source.dstAlpha);
    }

    public void set(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha)
    {
        setInternal(srcRgb, dstRgb, srcAlpha, dstAlpha);
    }

    public void reset()
    {
        setInternal(-1, -1, -1, -1);
    }

    /**
     * All setters go through here, so the four fields always change together.
     */
    private void setInternal(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha)
    {
        this.srcRgb = srcRgb;
        this.dstRgb = dstRgb;
        this.srcAlpha = srcAlpha;
        this.dstAlpha = dstAlpha;
    }

    /**
     * This overload takes BlendingAttributeEx rather than Object, so it does not override
     * Object.equals and hash-based collections won't use it. A null argument throws
     * NullPointerException.
     */
    public boolean equals(BlendingAttributeEx other)
    {
        return this.srcRgb == other.srcRgb &&
               this.dstRgb == other.dstRgb &&
               this.srcAlpha == other.srcAlpha &&
               this.dstAlpha == other.dstAlpha;
    }
}

/*
 * Owns an off-screen FrameBufferEx and exposes its colour texture as a vertically flipped
 * TextureRegion and as material attributes. Sizes can be computed from a virtual size and a
 * density factor through SizeStrategy or a preset, which rounds to exact, power-of-two, square
 * power-of-two or 64-multiple dimensions and clamps to a limit. Drawing happens between begin()
 * and end(), and saveToPNG only works in that window. disposeFrameBuffer frees the buffer early,
 * after which begin, end and setManagedTexture throw. dispose() frees the buffer if it is still
 * held, and frees the texture unless it is marked managed.
 */
package vax.engine3d;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import vax.util.GfxUtils;

/**
 * FrameBufferEx helper that can be used locally for custom
 * renderers, screenshots which are not shared etc.
 */
public class FrameBufferHandler implements Disposable
{
    public static enum SizeCalculationMode
    {
        EXACT,      // exact, used as is (besides applying density factor)
        POT,        // individual POTs (POT limit)
        SQUARE_POT, // square POT, same for width and height (POT limit)
        MULTI64     // multiples of 64
    }

    public static enum SizeStrategyPreset
    {
        /**
         * A limit of Integer.MAX_VALUE means NONE in practice neither rounds nor clamps.
         */
        NONE(                   SizeCalculationMode.EXACT,      Integer.MAX_VALUE),
        LIBERAL(                SizeCalculationMode.MULTI64,    4096),
        MIXED(                  SizeCalculationMode.POT,        2048),
        CONSERVATIVE(           SizeCalculationMode.SQUARE_POT, 2048),
        ULTRACONSERVATIVE(      SizeCalculationMode.SQUARE_POT, 1024);

        private SizeStrategy sizeStrategy;

        private SizeStrategyPreset(SizeCalculationMode sizeCalculationMode, int limit)
        {
            this.sizeStrategy = new SizeStrategy(sizeCalculationMode, limit);
        }

        public SizeStrategy getSizeStrategy()
        {
            return sizeStrategy;
        }

        public IntSize apply(float virtWidth, float virtHeight, float densityFactor)
        {
            return this.sizeStrategy.apply(virtWidth, virtHeight, densityFactor);
        }
    }

    public static class SizeStrategy
    {
        private final SizeCalculationMode sizeCalculationMode;
        private final int limit;

        public SizeStrategy(SizeCalculationMode sizeCalculationMode, int limit)
        {
            this.sizeCalculationMode = sizeCalculationMode;
            this.limit = limit;
        }

        public IntSize apply(float virtWidth, float virtHeight, float densityFactor)
        {
            return new IntSize(virtWidth, virtHeight,
                    densityFactor, limit, sizeCalculationMode);
        }
    }

    public static class IntSize
    {
        public int width;
        public int height;

        public IntSize(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        public IntSize(float virtWidth, float virtHeight, float densityFactor,
                int limit, SizeCalculationMode sizeCalculationMode)
        {
            // The physical size is the virtual size times the density factor, rounded up; for
            // example, 300.2 times 2 is 600.4, which becomes 601.
            this.width = MathUtils.ceil(virtWidth * densityFactor);
            this.height = MathUtils.ceil(virtHeight * densityFactor);

            switch (sizeCalculationMode)
            {
                case MULTI64:
                    // Each side rounds up to the next multiple of 64: 601 % 64 is 25, so 601 plus
                    // 39 gives 640. The limit is rounded down to a multiple of 64, so 1000 becomes
                    // 960.
                    int w = this.width % 64;
                    if (w != 0) this.width += 64 - w;
                    int h = this.height % 64;
                    if (h != 0) this.height += 64 - h;
                    limit -= limit % 64;
                    break;
                case POT:
                    // Each side becomes the next power of two, so 601 gives 1024. A limit that is
                    // not a power of two drops to the power of two below it: 3000 goes to 4096,
                    // and the right shift gives 2048.
                    this.width = MathUtils.nextPowerOfTwo(this.width);
                    this.height = MathUtils.nextPowerOfTwo(this.height);
                    if (!MathUtils.isPowerOfTwo(limit))
                    {
                        limit = MathUtils.nextPowerOfTwo(limit) >>> 1;
                    }
                    break;
                case SQUARE_POT:
                    // Both sides take the larger of the two powers of two. For example, 601x300
                    // gives 1024 and 512, so the result is 1024x1024.
                    h = MathUtils.nextPowerOfTwo(this.height);
                    w = MathUtils.nextPowerOfTwo(this.width);
                    int l = Math.max(h, w);
                    this.width = l;
                    this.height = l;
                    if (!MathUtils.isPowerOfTwo(limit))
                    {
                        limit = MathUtils.nextPowerOfTwo(limit) >>> 1;
                    }
                    break;
            }

            // Clamping comes last, so a side larger than the limit becomes exactly the limit. The
            // adjusted limits keep the 64-multiple, power-of-two and square forms, while EXACT
            // clamps to the given value unchanged.
            if (this.width > limit) this.width = limit;
            if (this.height > limit) this.height = limit;
        }

        @Override
        public String toString()
        {
            return width + "x" + height;
        }
    }

    // ===========================================================

    private boolean active;
    private boolean managedTexture;
    private FrameBufferEx frameBuffer;
    private final Texture texture;
    private final TextureRegion textureRegion;
    /**
     * This is the opacity given to the BlendingAttribute built by createMaterial and
     * setOnMaterial.
     */
    private final float alpha;

    // ===========================================================

    public FrameBufferHandler(Pixmap.Format format,
            int rawWidth, int rawHeight, float alpha)
    {
        this.frameBuffer = new FrameBufferEx(format,
            rawWidth, rawHeight, false);
        // The texture and region are fetched once and kept, so they remain reachable after
        // disposeFrameBuffer() drops the buffer.
        this.texture = frameBuffer.getColorBufferTexture();
        this.textureRegion = new TextureRegion(texture);
        this.alpha = alpha;

        // flip vertically (frame buffer y-axis points up)
        //
        this.textureRegion.flip(false, true);
    }

    public FrameBufferHandler(Pixmap.Format format, IntSize size, float alpha)
    {
        this.frameBuffer = new FrameBufferEx(format,
            size.width, size.height, false);
        this.texture = frameBuffer.getColorBufferTexture();
        this.textureRegion = new TextureRegion(texture);
        this.alpha = alpha;

        // flip vertically (frame buffer y-axis points up)
        //
        this.textureRegion.flip(false, true);
    }

    // ===========================================================

    private void checkDisposed()
    {
        // Only disposeFrameBuffer() sets frameBuffer to null, and that is the disposed state
        // checked here.
        if (frameBuffer == null) throw new IllegalStateException("already diposed");
    }

    // ===========================================================

    protected FrameBufferEx getFrameBuffer()
    {
        return frameBuffer;
    }

    public Texture getTexture()
    {
        return texture;
    }

    public TextureRegion getTextureRegion()
    {
        return textureRegion;
    }

    public Material createMaterial()
    {
        return new Material(
            TextureAttribute.createDiffuse(textureRegion),
            new BlendingAttribute(alpha)
        );
    }

    public Material setOnMaterial(Material material)
    {
        // Both attributes are set on the given material, and the same material is returned so
        // calls can be chained.
        material.set(
            TextureAttribute.createDiffuse(textureRegion),
            new BlendingAttribute(alpha)
        );
        return material;
    }

    public boolean isManagedTexture()
    {
        return managedTexture;
    }

    public void setManagedTexture(boolean managedTexture)
    {
        checkDisposed();
        this.managedTexture = managedTexture;
        // The flag is passed on to the frame buffer and also decides whether dispose() frees the
        // texture itself.
        this.frameBuffer.setManagedTexture(managedTexture);
    }

    // ===========================================================

    public void saveToPNG(FileHandle fileHandle)
    {
        // active is true only between begin() and end(); at any other time this throws
        // IllegalStateException. The size passed is the colour texture's width and height.
        if (!active)
        {
            throw new IllegalStateException("not active; either use linked texture or begin() & render first");
        }
        GfxUtils.saveFrameBufferToPNG(fileHandle, texture.getWidth(), texture.getHeight());
    }

    public void begin()
    {
        checkDisposed();
        active = true;
        frameBuffer.begin();
    }

    public void end()
    {
        checkDisposed();
        frameBuffer.end();
        active = false;
    }

    public boolean isActive()
    {
        return active;
    }

    public void disposeFrameBuffer()
    {
        checkDisposed();
        frameBuffer.dispose();
        frameBuffer = null;
    }

    @Override
    public void dispose()
    {
        if (frameBuffer != null) frameBuffer.dispose();
        if (!managedTexture) texture.dispose();
    }
}

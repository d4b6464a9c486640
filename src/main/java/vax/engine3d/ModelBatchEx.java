package vax.engine3d;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import vax.util.GfxUtils;

/**
 * Extended class for handling a collection of {@link ModelInstance}, based on
 * the libGDX {@link ModelBatch} class.
 * 
 */
// TODO implement all final fields
public class ModelBatchEx implements Disposable {

    /**
     * Receives each Renderable collected from a ModelInstance. The Renderables come from the batch
     * pool and go back to it on flush.
     */
    public interface RenderableConsumer {
        /**
         * Processes suppliedRenderable
         * 
         * @param suppliedRenderable
         */
        void consume(Renderable suppliedRenderable);
    }

    /**
     * Records every obtained Renderable so flush() can return them all at once at the end of a
     * batch. obtain() clears environment, material, mesh and shader, so nothing from a previous
     * use carries over.
     */
    protected static class RenderablePool extends Pool<Renderable> {

        protected Array<Renderable> obtained = new Array<Renderable>();

        @Override
        protected Renderable newObject() {
            return new Renderable();
        }

        @Override
        public Renderable obtain() {
            Renderable renderable = super.obtain();
            renderable.environment = null;
            renderable.material = null;
            renderable.meshPart.mesh = null;
            renderable.shader = null;
            obtained.add(renderable);
            return renderable;
        }

        /**
         * After this the Renderables may be handed out again, so no reference to them may be kept.
         */
        public void flush() {
            super.freeAll(obtained);
            obtained.clear();
        }
    }

    protected final RenderablePool renderablePool = new RenderablePool();

    protected final Array<Renderable> renderables = new Array<Renderable>();

    protected final Array<Renderable> renderablesBlended = new Array<Renderable>();

    protected final RenderableSorter sorter;

    protected final RenderContextEx renderContextEx;

    protected final ShaderProvider shaderProvider;

    protected Camera camera;

    protected boolean inBatch;

    public ModelBatchEx(RenderContextEx renderContextEx, ShaderProvider shaderProvider, RenderableSorter sorter) {
        this.sorter = sorter;
        this.renderContextEx = renderContextEx;
        this.shaderProvider = shaderProvider;
    }

    public ModelBatchEx(RenderContextEx renderContextEx, ShaderProvider shaderProvider) {
        this(renderContextEx, shaderProvider, new RenderableSorterEx());
    }

    public ModelBatchEx(ShaderProvider shaderProvider) {
        this(new RenderContextEx(), shaderProvider, new RenderableSorterEx());
    }

    /**
     * Returns the current camera used to render the models
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Gets the {@link RenderContextEx} used to initialize this batch
     * 
     * @return the RenderContext
     */
    public RenderContextEx getRenderContext() {
        return renderContextEx;
    }

    /**
     * Returns the {@link ShaderProvider} provided in the constructor (without change) to initialize this
     * {@link ModelBatchEx}
     */
    public ShaderProvider getShaderProvider() {
        return shaderProvider;
    }

    /**
     * Returns the {@link RenderableSorter} provided in the constructor (without change) to initialize this
     * {@link ModelBatchEx}
     */
    public RenderableSorter getRenderableSorter() {
        return sorter;
    }

    /**
     * Starts rendering. Unless manually managed by overriding methods, all opaque models will be rendered first,
     * then all blending models, each group in the order given by the {@link RenderableSorter}.
     */
    public void begin() {
        // begin() cannot nest; each begin() needs an end() first.
        if (inBatch) {
            throw new IllegalStateException("two consecutive begin() calls on this batch without end() after the first one");
        }
        inBatch = true;
        renderContextEx.begin();
    }

    /**
     * Calls {@link #begin()} and sets the camera used to render the models.
     * 
     * @param camera
     *            to be used to render the models.
     */
    public void begin(Camera camera) {
        begin();
        this.camera = camera;
    }

    /**
     * Renders the entire batch by invoking the render() method of the {@link Shader} of each {@link Renderable} in the batch.
     * Clears the given batch afterwards.
     * 
     * @param shader
     * @param renderables
     */
    protected Shader render(Shader shader, Array<Renderable> renderables) {
        // Switches shaders only when the next Renderable uses a different one, so neighbors that
        // share a shader share one begin()/end(). The still-open shader is returned so the blended
        // pass can continue it. Skipped Renderables are cleared as well. Every material must be
        // non-null.
        sorter.sort(camera, renderables);
        for (int i = 0; i < renderables.size; ++i) {
            final Renderable renderable = renderables.get(i);
            if (renderable.material.has(RenderDisabledAttribute.TYPE)) {
                continue;
            }
            if (shader != renderable.shader) {
                if (shader != null) {
                    shader.end();
                }
                shader = renderable.shader;
                shader.begin(camera, renderContextEx);
            }
            shader.render(renderable);
        }
        renderables.clear();
        return shader;
    }

    /**
     * Render opaque and blending models and clears the current batch. Called when the end() is invoked. Override methods to
     * manually handle the rendering.
     */
    protected void flush() {
        // Opaque Renderables first, then blended ones. The last open shader is ended once, and the
        // pool is freed only after both passes have used its Renderables.
        Shader lastShader = render(null, renderables);
        lastShader = render(lastShader, renderablesBlended);
        if (lastShader != null)
            lastShader.end();
        renderablePool.flush();
    }

    /**
     * Flushes the batch, causing the collected renderables to be rendered and returned to the pool, and ends the
     * {@link RenderContextEx}.
     */
    public void end() {
        // Flushes before ending the render context, because the shaders render through it.
        flush();
        renderContextEx.end();
        inBatch = false;
    }

    /**
     * Checks whether there is already a {@link #begin()} open with no matching {@link #end()}
     */
    public boolean isInBatch() {
        return inBatch;
    }

    /** Disposes the {@link ShaderProvider} passed to the constructor but does not dispose the {@link RenderContextEx}. */
    @Override
    public void dispose() {
        // The RenderContextEx and the sorter are left alone.
        shaderProvider.dispose();
    }

    /**
     * Adds the provided {@link Renderable} to the batch, using the {@link Shader} supplied by the {@link ShaderProvider}
     * 
     * @param renderable
     *            to be rendered
     */
    public void render(final Renderable renderable) {
        // Turns off automatic binding, so the mesh is not bound and unbound on every render call.
        // This Renderable is not from the pool, so the pool's flush never takes it back.
        renderable.shader = shaderProvider.getShader(renderable);
        renderable.meshPart.mesh.setAutoBind(false);
        addRenderable(renderable);
    }

    /**
     * Decides whether {@code renderable} should be rendered in the blended or non-blended group, depending on the
     * {@code blended} state of the corresponding {@link Material}
     */
    protected void addRenderable(Renderable renderable) {
        if (GfxUtils.isBlended(renderable.material)) {
            renderablesBlended.add(renderable);
        } else {
            renderables.add(renderable);
        }
    }

    /**
     * Recursive method that passes essential information {@code renderableConsumer} to apply further processing (such as adding
     * the {@link Renderable} to the corresponding collections and setting {@link Shader} and {@code environment}, depending on
     * the type of call.
     * 
     * @param modelInstance
     *            {@link ModelInstance} that is going to be rendered
     * @param node
     *            Root {@link Node} of this {@link ModelInstance}
     * @param renderableConsumer
     *            object that is passed to process the desired renderable
     * @param pool
     *            {@link Pool} of {@link Renderable} objects; the batch's own pool is used instead
     */
    public void getRenderables(ModelInstance modelInstance, Node node, RenderableConsumer renderableConsumer, Pool<Renderable> pool) {
        // The pool argument is ignored; the batch pool is always used. Disabled node parts are
        // skipped, and child nodes are visited depth-first.
        for (final NodePart nodePart : node.parts) {
            if (nodePart.enabled) {
                renderableConsumer.consume(modelInstance.getRenderable(renderablePool.obtain(), node, nodePart));
            }
        }
        for (final Node child : node.getChildren()) {
            getRenderables(modelInstance, child, renderableConsumer, renderablePool);
        }
    }

    /**
     * Passes all {@link Renderable} objects of {@code modelInstance} to {@link RenderableConsumer#consume(Renderable)}
     * 
     * @param modelInstance
     *            {@link ModelInstance} to be processed
     * @param renderableConsumer
     *            {@link RenderableConsumer}
     */
    protected void renderModelInstance(ModelInstance modelInstance, RenderableConsumer renderableConsumer) {
        for (final Node node : modelInstance.nodes) {
            getRenderables(modelInstance, node, renderableConsumer, renderablePool);
        }
    }

    /**
     * Renders the supplied {@link ModelInstance} with a {@link RenderableConsumer} that will add renderables at batch.
     * 
     * @param modelInstance
     *            {@link ModelInstance} that is going to be rendered through this {@link ModelBatchEx}
     */
    public void render(ModelInstance modelInstance) {
        renderModelInstance(modelInstance, new RenderableConsumer() {
            @Override
            public void consume(Renderable suppliedRenderable) {
                // No environment is set, so the pooled Renderable keeps the null from obtain().
                suppliedRenderable.shader = shaderProvider.getShader(suppliedRenderable);
                addRenderable(suppliedRenderable);
            }
        });
    }

    /**
     * Renders the supplied {@link ModelInstance} with the supplied {@link Environment} automatically by a
     * {@link RenderableConsumer} that will add renderables at batch.
     * 
     * @param modelInstance
     *            {@link ModelInstance} that is going to be rendered through this {@link ModelBatchEx}
     * @param environment
     *            {@link Environment} that is going to manipulate this {@link ModelInstance} s {@link Renderable}
     */
    public void render(ModelInstance modelInstance, final Environment environment) {
        renderModelInstance(modelInstance, new RenderableConsumer() {
            @Override
            public void consume(Renderable suppliedRenderable) {
                // Set before asking the provider, since the provider gets the whole Renderable,
                // environment included.
                suppliedRenderable.environment = environment;
                suppliedRenderable.shader = shaderProvider.getShader(suppliedRenderable);
                addRenderable(suppliedRenderable);
            }
        });
    }

}

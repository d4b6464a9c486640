package vax.engine3d;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashSet;
import java.util.LinkedList;

import vax.app.VaxApp;
import vax.gui.AutoscalingImage;
import vax.gui.SysLabel;
import vax.gui.TextureActor;
import vax.sys.MainLogger;
import vax.tween.ActorAccessor;
import vax.util.GfxUtils;
import vax.util.LoadCompletionListener;

/**
 * Manager class to handle the incoming assets loading process for a 3D engine
 *
 */
public class LoadingManager implements Disposable {
    
    /**
     * An item that builds its own Descriptor. With disposeManaged set, the Managable itself is
     * tracked for disposal, not the asset manager inside its Descriptor.
     */
    public interface Managable extends Disposable { 
        Descriptor createDescriptor();
    }
    
    /**
     * One queued loading step. Any field may be null: a null assetManager counts as finished at
     * once, a null assetName clears the label, and a null color keeps the subtotal bar's previous
     * color.
     */
    public static class Descriptor {
        private final AssetManager assetManager;
        private final String assetName;
        private final LoadCompletionListener loadCompletionListener;
        private final Color color;

        public Descriptor(AssetManager assetManager, String assetName, LoadCompletionListener loadCompletionListener, Color color) {
            this.assetManager = assetManager;
            this.assetName = assetName;
            this.loadCompletionListener = loadCompletionListener;
            this.color = color;
        }
    }
    
    /**
     * Time budget handed to AssetManager.update(int) on each update() call. Values below 1 switch
     * to the plain AssetManager.update().
     */
    public static final int DEFAULT_MINIMUM_UPDATE_MILLIS = 34;
    
    private final Stage stage;
    private final int minimumUpdateMillis;
    /**
     * Starts at 1 in startLoading() and grows by one per finished Descriptor. It is both the
     * numerator and part of the denominator of the total bar's fraction.
     */
    private int assetManagerCompleteCount;
    
    private final Texture loadingTexture;
    private final Gdx2DPixmap pixel;
    private final Texture progressBarTexture;
    private final float maxProgressBarX;
    private final TextureActor progressBarTotal;
    private final TextureActor progressBarSubtotal;
    private final AutoscalingImage loadingImage;
    private final SysLabel assetLabel;
    private final AutoscalingImage logoImage;
    
    private final static float progressBarPaddingFactorX = 0.15f;
    
    private Descriptor currentDescriptor;
    // Queue of Descriptors to be processed
    private final LinkedList<Descriptor> descriptorQueue = new LinkedList<Descriptor>();
    
    // TODO Do we really want to manage resources like fonts here?
    // Set of Disposables handed to the manager, kept track of
    // to dispose them once finished
    private final HashSet<Disposable> managedDisposables = new HashSet<Disposable>();
    
    private boolean disposeManaged;
    
    // Object to wait/notifyAll() for the loading to finish
    private final Object waiter = new Object();
    
    // Listener that should be fired once the entire loading operation is done
    // (i.e., each current Descriptor has finished),
    // ignoring the listeners of each Descriptor
    private LoadCompletionListener loadCompletionListener;
    // Flag stating whether the listener should be kept once called
    private boolean loadCompletionListenerPersistent;
    
    // Creates a progress bar with the right size and position, info set by the constructor...
    private TextureActor createProgressBar(float factorY){
        // The bar texture is a single pixel, so the scale is the size in pixels. The bar starts at
        // zero width and 10 * display scale high, and only its x scale is tweened afterwards.
        TextureActor progressBar = new TextureActor(progressBarTexture);
        progressBar.setScale(0f, 10 * VaxApp.getDisplayScale());
        progressBar.setX(progressBarPaddingFactorX * VaxApp.getDisplayWidth());
        progressBar.setY(VaxApp.getDisplayHeight() * factorY);
        progressBar.setScaleX(0f);
        return progressBar;
    }
    
    /**
     * @param stage the Stage to place the elements like the actors, images, labels,...
     * Note that they will be put on TOP of the existing stuff. This could be considered as
     * a loading overlay
     */
    public LoadingManager(Stage stage, int minimumUpdateMillis, boolean disposeManaged){
        this.stage = stage;
        this.minimumUpdateMillis = minimumUpdateMillis;
        
        // TODO incorporate in the AssetManager
        loadingTexture = new Texture(VaxApp.getPathProvider().getGraphicsPath() + "misc/loading.png");
        
        // TODO separate GFX to some class
        pixel = new Gdx2DPixmap(1,1,Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
        pixel.setPixel(0, 0, Color.rgba8888(Color.WHITE));
        progressBarTexture = new Texture(new Pixmap(pixel));
        
        // Full bar width, leaving 15% padding on each side. For example, on a 1920 wide display
        // this is 1344, from x = 288 to x = 1632.
        maxProgressBarX = VaxApp.getDisplayWidth() * (1f - 2 * progressBarPaddingFactorX);
        progressBarTotal = createProgressBar(0.275f);
        progressBarSubtotal = createProgressBar(0.1f);
        
        loadingImage = new AutoscalingImage(loadingTexture);
        loadingImage.setY(500);
        
        assetLabel = new SysLabel(Color.WHITE);
        assetLabel.setY(progressBarSubtotal.getY() + 42);
        
        logoImage = new AutoscalingImage(VaxApp.getLogoTexture());
        logoImage.setY(900);
        logoImage.setScale(1.5f);
        
        this.disposeManaged = disposeManaged;
    }
    
    public LoadingManager(Stage stage) {
        this(stage, DEFAULT_MINIMUM_UPDATE_MILLIS, true);
    }
    
    public void addToQueue(AssetManager assetManager) {
        addToQueue(new Descriptor(assetManager, null, null, null));
    }
    
    /**
     * With disposeManaged set, the descriptor's asset manager, if any, is disposed by dispose(). Queuing
     * the same asset manager twice still tracks it once, so it is disposed once.
     */
    public void addToQueue(Descriptor descriptor) {
        descriptorQueue.add(descriptor);
        if (disposeManaged && descriptor.assetManager != null) {
            managedDisposables.add(descriptor.assetManager);
        }
    }
    
    public void addToQueue(Managable managable) {
        descriptorQueue.add(managable.createDescriptor());
        if (disposeManaged) {
            managedDisposables.add(managable);
        }
    }
    
    /**
     * Also called by update() whenever there is no current Descriptor but the queue is not empty.
     * Running tweens on the overlay actors are killed first, so fades from an earlier run do not
     * fight the new ones.
     */
    public void startLoading() {
        assetManagerCompleteCount = 1;
        TweenManager tm = VaxApp.getTweenManager();
        tm.killTarget(loadingImage);
        tm.killTarget(progressBarTotal);
        tm.killTarget(progressBarSubtotal);
        tm.killTarget(assetLabel);
        tm.killTarget(logoImage);
        
        // TODO: should this be done here or in update()?
        loadingImage.getColor().a = 0f;
        // Loops endlessly back and forth (-1 repeats) towards 0.5, one fade time per leg. Only the
        // killTarget calls at the start of a run and at the end of loading stop it.
        Tween.to(loadingImage, ActorAccessor.ALPHA, VaxApp.getEngineSettings().getFadeTime()).target(0.5f).repeatYoyo(-1, 0f).start(VaxApp.getTweenManager());
        GfxUtils.fadeIn(loadingImage);
        GfxUtils.fadeIn(progressBarTotal);
        GfxUtils.fadeIn(progressBarSubtotal);
        GfxUtils.fadeIn(assetLabel);
        GfxUtils.fadeIn(logoImage);
        stage.addActor(loadingImage);
        stage.addActor(progressBarTotal);
        stage.addActor(progressBarSubtotal);
        stage.addActor(assetLabel);
        stage.addActor(logoImage);
        progressBarTotal.setScaleX(0f);
        
        pollDescriptor();
    }
    
    /**
     * Takes the next Descriptor. currentDescriptor becomes null once the queue is empty, which
     * update() reads as "all done". The subtotal bar restarts at zero width for every step.
     */
    private void pollDescriptor(){
        currentDescriptor = descriptorQueue.poll();
        if (currentDescriptor != null) {
            Color c = currentDescriptor.color;
            if (c != null) {
                progressBarSubtotal.setColor(c);
            }
            progressBarSubtotal.setScaleX(0f);
            String s = currentDescriptor.assetName;
            if (s != null) {
                assetLabel.setText(s);
                // Centers the label horizontally from its preferred width.
                assetLabel.setX((VaxApp.getDisplayWidth() - assetLabel.getPrefWidth()) / 2f);
            } else {
                assetLabel.setText("");
            }
        }
    }
    
    @Override
    public void dispose() {
        // Disposes the own textures and pixmap, then everything tracked through addToQueue. The
        // overlay actors are not removed from the stage here.
        loadingTexture.dispose();
        progressBarTexture.dispose();
        pixel.dispose();
        
        for (Disposable d: managedDisposables) {
            d.dispose();
        }
    }
    
    /**
     * Manually disposes and removes a given Disposable from this LoadingManager
     * 
     * @param disposable Disposable to be disposed
     * @throws IllegalArgumentException if the given Disposable is not managed by this LoadingManager
     */
    public void dispose(Disposable disposable) {
        // Checks membership first so a foreign Disposable is left alone. It is removed after
        // disposing, so a later dispose() does not dispose it a second time.
        if (!managedDisposables.contains(disposable)) {
            throw new IllegalArgumentException("disposable '" + disposable + "' not contained in this LoadingManager");
        }
        disposable.dispose();
        managedDisposables.remove(disposable);
    }
    
    /**
     * Convenience method for blocking external load-dependent threads to wait
     * for asynchronous load completion of all incoming assets
     */
    public void waitForLoadCompletion() {
        // Dummy-wait until the update is constant true (i.e. the loading is done)
        long startTime = System.currentTimeMillis();
        // Drives the loading on the calling thread, sleeping 1 ms between steps. Interrupts are
        // swallowed, so the wait only ends when update() returns true. It returns at once if
        // nothing is queued or running.
        while (!update()) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ignored) { }
        }
        MainLogger.debug("waited " + (System.currentTimeMillis() - startTime) + " ms"
                + " for async load completion");
    }
    
    public boolean isLoading() {
        return currentDescriptor != null;
    }
    
    /**
     * Monitor that update() notifies (notifyAll) each time it finds nothing left to load. Waiters
     * must synchronize on it.
     */
    public Object getWaiter(){
        return waiter;
    }
    
    private boolean updateAssetManager(int minimumUpdateMillis) {
        AssetManager am = currentDescriptor.assetManager;
        // AssetManager.update(int) keeps working for the given milliseconds or until loading
        // finishes. update() does a single step.
        return minimumUpdateMillis < 1 ? am.update() : am.update(minimumUpdateMillis);
    }
    
    /**
     * @return false: loading still ongoing <br> true: loading completed
     */
    public boolean update() {
        return update(minimumUpdateMillis);
    }
    
    /**
     * @return false: loading still ongoing <br> true: loading completed
     */
    public boolean update(int minimumUpdateMillis) {
        
        // This branch is the only way to return true. The call that finishes the last Descriptor
        // still returns false, and the following call returns true.
        if (currentDescriptor == null){
            if (descriptorQueue.isEmpty()){
                // All AssetManagers finished loading
                synchronized (waiter) {
                    waiter.notifyAll();
                }
                return true;
            } else {
                startLoading();
            }
        }
        
        // TODO Do we even need LoadCompletionListener from usage point of view?
        LoadCompletionListener lcl;
        
        TweenManager tm = VaxApp.getTweenManager();
        // A Descriptor without an asset manager counts as finished without any loading.
        if (currentDescriptor.assetManager == null || updateAssetManager(minimumUpdateMillis)){
            
            // Current AssetManager finished (or there is none)
            assetManagerCompleteCount++;
            
            lcl = currentDescriptor.loadCompletionListener;
            if (lcl != null) {
                lcl.onLoadComplete();
            }
            // Total fraction is finished / (still queued + finished), taken before the next poll.
            // For example, with 3 Descriptors the count goes 2, 3, 4 against queue sizes 2, 1, 0,
            // so the bar goes 0 → 0.5 → 0.75 → 1.
            Tween.to(progressBarTotal, ActorAccessor.SCALE_X, 0.1f).target(maxProgressBarX * assetManagerCompleteCount
                    / (descriptorQueue.size() + assetManagerCompleteCount)).start(tm);
            pollDescriptor();
            // Stops any subtotal tween left from the finished step, so it does not grow the bar
            // that pollDescriptor() just reset to zero.
            VaxApp.getTweenManager().killTarget(progressBarSubtotal);
            
            if (currentDescriptor == null){
                // All AssetManagers finished loading
                tm.killTarget(loadingImage);
                GfxUtils.fadeOut(progressBarTotal);
                GfxUtils.fadeOut(progressBarSubtotal);
                GfxUtils.fadeOut(assetLabel);
                GfxUtils.fadeOut(logoImage);
                // The actors are removed from the stage only when the loadingImage fade-out ends.
                GfxUtils.fadeOut(loadingImage).setCallback(new TweenCallback() {
                    
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        loadingImage.remove();
                        progressBarTotal.remove();
                        progressBarSubtotal.remove();
                        assetLabel.remove();
                        logoImage.remove();
                    }
                });
                
                // Fired after the Descriptor's own listener. A non-persistent listener is cleared
                // before it is invoked, so one set from inside onLoadComplete() survives.
                if (loadCompletionListener != null) {
                    lcl = loadCompletionListener;
                    if (!loadCompletionListenerPersistent) {
                        loadCompletionListener = null;
                    }
                    lcl.onLoadComplete();
                }
            }
            
        } else {
            
            // Current AssetManager still loading
            Tween.to(progressBarSubtotal, ActorAccessor.SCALE_X, 0.1f).target(maxProgressBarX * currentDescriptor.assetManager.getProgress()).start(tm);
        }
        
        return false;
    }
    
    /**
     * A persistent listener fires at the end of every completed queue run. Otherwise it fires
     * once.
     */
    public void setLoadCompletionListener(LoadCompletionListener loadCompletionListener, boolean persistent) {
        this.loadCompletionListener = loadCompletionListener;
        this.loadCompletionListenerPersistent = persistent;
    }
    
    public void setLoadCompletionListener(LoadCompletionListener loadCompletionListener) {
        setLoadCompletionListener(loadCompletionListener, false);
    }
}

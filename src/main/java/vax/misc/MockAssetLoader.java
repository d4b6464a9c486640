/*
 * Simulates a loading workload for the loading manager without touching real files. Each instance
 * owns its own AssetManager and registers a loader for a placeholder asset type whose asynchronous
 * step only sleeps and whose synchronous step returns an empty object. The constructor queues a
 * fixed number of fake names, so the manager has work as soon as it is updated. createDescriptor
 * hands that manager to the loading manager under a numbered label, and dispose releases it.
 */
package vax.misc;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import vax.engine3d.LoadingManager;
import vax.sys.MainLogger;
import vax.util.GfxUtils;
import vax.util.NullFileHandleResolver;

public class MockAssetLoader implements LoadingManager.Managable {

    public static class TestAssetParameters extends AssetLoaderParameters<TestAsset> {
    }

    public static class TestAsset {
    }

    /**
     * Shared by all instances and used only to number them; each constructor bumps it once.
     */
    private static int counter = 0;

    private final AssetManager assetManager = new AssetManager();
    /**
     * Field initializers run before the constructor body, so this reads the counter before the
     * increment: the first instance gets 0, the second gets 1, and so on.
     */
    private final int ordinal = counter;
    private final int assetMockCount;
    private long assetMockMillis;

    public MockAssetLoader(int assetMockCount, long assetMockMillis) {
        counter++;
        this.assetMockCount = assetMockCount;
        this.assetMockMillis = assetMockMillis;

        assetManager.setLoader(
            TestAsset.class, 
            new AsynchronousAssetLoader<TestAsset, TestAssetParameters>(NullFileHandleResolver.getInstance()) {
                @Override
                public void loadAsync(AssetManager manager, String fileName, FileHandle file, TestAssetParameters parameter) {
                    try {
                        // The delay is read from the outer instance each time an asset loads. If
                        // the sleep is interrupted, this only logs it, and the asset still
                        // completes through loadSync.
                        Thread.sleep(MockAssetLoader.this.assetMockMillis);
                    }
                    catch(InterruptedException ex) {
                        MainLogger.info("interrupted!");
                    }
                }

                @Override
                public TestAsset loadSync(AssetManager manager, String fileName, FileHandle file, TestAssetParameters parameter) {
                    return new TestAsset();
                }

                @Override
                public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, TestAssetParameters parameter) {
                    // A null result tells the AssetManager that this fake asset has no
                    // dependencies to load first.
                    return null;
                }
            }
        );

        for (int i = 0; i < assetMockCount; i++) {
            // The names come out as "0.test", "1.test" and so on, which keeps each entry distinct.
            // The loader ignores the file handle, so no such file is needed.
            assetManager.load(i + ".test", TestAsset.class);
        }
    }

    public MockAssetLoader(int assetMockCount, float assetMockTime) {
        // Converts seconds to milliseconds, dropping any fraction: 0.5f becomes 500 ms and 0.0015f
        // becomes 1 ms.
        this(assetMockCount, (long)(1000f * assetMockTime));
    }


    public MockAssetLoader() {
        // Defaults to 29 fake assets with 1 ms of simulated work each.
        this(29, 1L);
    }

    @Override
    public LoadingManager.Descriptor createDescriptor() {
        return new LoadingManager.Descriptor(assetManager, "Mock Asset nr " + ordinal, null, GfxUtils.getRandomColor());
    }

    @Override
    public void dispose() {
        assetManager.dispose();
    }



}

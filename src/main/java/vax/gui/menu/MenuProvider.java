/*
 * Builds menu instances and caches them, and it creates each one through a libGDX AssetManager so
 * that menu creation is queued and tracked the same way as other assets. MenuLoader's load calls
 * initMenu, which creates the class through its no-arg constructor and stores the result in
 * menuCache, keyed by class. getMenu returns the cached instance if there is one. Otherwise it
 * queues the class under its simple name, blocks until that asset is loaded, and reads it back.
 * With the ALL cache setting, the constructor queues every class from getAllMenus without waiting,
 * and createDescriptor hands that same manager to LoadingManager.
 */
package vax.gui.menu;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.AssetManagerEx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.SynchronousAssetLoader;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

import vax.app.VaxApp;
import vax.engine3d.LoadingManager;
import vax.sys.MainLogger;
import vax.util.FileHandleResolverProvider;

public abstract class MenuProvider implements LoadingManager.Managable, Disposable {
    private static final String ASSET_NAME = "Menus";

    public static enum CacheType {
        NONE,
        ALL
    }

    public static class MenuParameters extends AssetLoaderParameters<Menu> {
        public Class<? extends Menu> menuClass;

        public MenuParameters(Class<? extends Menu> menuClass) {
            this.menuClass = menuClass;
        }
    }

    /**
     * A non-static inner class, so that load can call the enclosing provider's initMenu and fill
     * that provider's cache.
     */
    public class MenuLoader extends SynchronousAssetLoader<Menu, MenuParameters> {
        public MenuLoader() {
            super(FileHandleResolverProvider.internal());
        }

        public MenuLoader(FileHandleResolver resolver) {
            super(resolver);
        }

        @Override
        public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, MenuParameters parameter) {
            // A menu has no dependencies, because it is built from its class alone; the file name
            // and file handle are never read.
            return null;
        }

        @Override
        public Menu load(AssetManager assetManager, String fileName, FileHandle file, MenuParameters parameter) {
            return initMenu(parameter.menuClass);
        }
    }

    private final HashMap<Class<? extends Menu>, Menu> menuCache = new HashMap<>();
    private final AssetManager assetManager = new AssetManagerEx();

    public MenuProvider() {
        // The loader has to be registered before any load call, including the ALL preload below,
        // or the manager would have no loader for Menu.
        assetManager.setLoader(Menu.class, new MenuLoader());
        // getAllMenus is abstract and runs here, during construction, before a subclass's own
        // field initializers have run, so its result must not rely on them. With NONE, no case
        // matches, nothing is queued, and each menu is built on its first getMenu call.
        switch (VaxApp.getEngineSettings().getMenuProviderCacheType()) {
            case ALL:
                for (Class<? extends Menu> menuClass : getAllMenus()) {
                    loadMenu(menuClass);
                }
                break;
        }
    }

    /**
     * If instantiation fails, the exception is logged and null is cached and returned. Because
     * getMenu treats a null cache entry as missing, a later call queues the class again.
     */
    private Menu initMenu(Class<? extends Menu> menuClass) {
        Menu menu = null;
        try {
            menu = menuClass.newInstance();
        } catch (InstantiationException ex) {
            MainLogger.exception(ex);
        } catch (IllegalAccessException ex) {
            MainLogger.exception(ex);
        }
        menuCache.put(menuClass, menu);
        return menu;
    }

    /**
     * The asset name is the class's simple name, so every menu class needs a distinct simple name
     * or two classes would share one asset entry.
     */
    private String loadMenu(Class<? extends Menu> menuClass) {
        String className = menuClass.getSimpleName();
        assetManager.load(className, Menu.class, new MenuParameters(menuClass));
        return className;
    }

    public Menu getMenu(Class<? extends Menu> menuClass) {
        Menu menu = menuCache.get(menuClass);
        // On a cache miss the menu is built synchronously: it is queued, finishLoadingAsset blocks
        // until the loader has run initMenu, and then the result is fetched by the same name.
        if (menu == null) {
            String className = loadMenu(menuClass);
            assetManager.finishLoadingAsset(className);
            menu = assetManager.get(className, Menu.class);
        }
        return menu;
    }

    public abstract Class<? extends Menu>[] getAllMenus();

    public abstract String getMenuPackageName();

    @Override
    public LoadingManager.Descriptor createDescriptor() {
        return new LoadingManager.Descriptor(assetManager, ASSET_NAME, null, Color.MAGENTA);
    }

    @Override
    public void dispose() {
        assetManager.dispose();
    }
}

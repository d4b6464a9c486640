/*
 * Holds the one world now in use, as a descriptor for its assets plus a 3D engine that draws it.
 * setCurrentWorld replaces both only when the world number or a concrete type changes, and
 * disposes the old pair before the new one is queued for loading. Level models come from the
 * current descriptor, so a world must be set first. render updates the camera controller and draws
 * only once the descriptor is initialized.
 */
package com.solleza.beyondpool.game;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.utils.Disposable;
import com.solleza.beyondpool.state.WorldDescriptor;

import vax.app.VaxApp;
import vax.engine3d.WorldEngine3D;
import vax.input.CameraInputControllerEx;
import vax.input.GestureListenerProxy;
import vax.input.InputProcessorProxy;
import vax.sys.MainLogger;
import vax.util.Renderable;

public class WorldManager implements Disposable, Renderable {
	/**
	 * The proxies stay fixed while the controller and gesture listener inside them are swapped, so
	 * code holding a proxy keeps working after a change.
	 */
	private final InputProcessorProxy<CameraInputControllerEx> cameraInputControllerProxy =
			new InputProcessorProxy<CameraInputControllerEx>();
	private final GestureListenerProxy<GestureListener> gestureListenerProxy =
			new GestureListenerProxy<GestureListener>();
	private WorldDescriptor currentWorldDescriptor;
	private WorldEngine3D currentWorldEngine;
	
	/**
	 * The current level is disposed before the new descriptor is queued for loading, and the
	 * engine is built from that same descriptor.
	 */
	private void setCurrentWorldInternal(WorldType worldType, int worldNr) {
		VaxApp.disposeCurrentLevel();
		currentWorldDescriptor = new WorldDescriptor(worldType, worldNr);
		VaxApp.addToLoadQueue(currentWorldDescriptor);
		currentWorldEngine = new WorldEngine3D(currentWorldDescriptor);
	}
	
	public void setCurrentWorld(int worldNr) {
		setCurrentWorld(WorldType.LastUsed, worldNr);
	}
	
	public void setCurrentWorld(WorldType worldType, int worldNr) {
		if (currentWorldDescriptor == null) {
			// LastUsed has no meaning before the first world, since there is no type to reuse.
			if (worldType == WorldType.LastUsed)
				throw new IllegalArgumentException("WorldType.LastUsed " +
						"supplied when no previous world was loaded");
			
			MainLogger.info("setting worldNr to '", worldNr, "'...");
			setCurrentWorldInternal(worldType, worldNr);
		}
		else if (currentWorldDescriptor.getWorldNr() != worldNr || (worldType != WorldType.LastUsed
				&& worldType != currentWorldDescriptor.getWorldType())) {
			if (worldType == WorldType.LastUsed)
				worldType = currentWorldDescriptor.getWorldType();
			
			// dispose previous
			currentWorldDescriptor.disposeAll();
			currentWorldEngine.dispose();
			
			// change to new
			MainLogger.info("setting worldNr to '", worldNr, "'...");
			setCurrentWorldInternal(worldType, worldNr);
		}
		else {
			MainLogger.info("worldNr '", worldNr, "' already set " +
					"- no action taken");
		}
	}
	
	public WorldDescriptor getCurrentWorldDescriptor() {
		return currentWorldDescriptor;
	}
	
	public WorldEngine3D getCurrentWorldEngine3D() {
		return currentWorldEngine;
	}
	
	public CameraInputControllerEx getCameraInputController() {
		return cameraInputControllerProxy.getInputProcessor();
	}
	
	public void setCameraInputController(CameraInputControllerEx cic) {
		cameraInputControllerProxy.setInputProcessor(cic);
	}
	
	public InputProcessorProxy<CameraInputControllerEx>
			getCameraInputControllerProxy() {
		
		return cameraInputControllerProxy;
	}
	
	public Model loadModel(FileHandle fileHandle) {
		return this.currentWorldDescriptor.loadModel(fileHandle);
	}

	public Model loadLevelModel(int levelNr) {
		// Needs a current world; with none set, the descriptor is null and this throws.
		return currentWorldDescriptor.getLevel(levelNr);
	}

	public Model loadLevelModel(int worldNr, int levelNr) {
		// Reuses the current world type, so this throws if no world was ever set.
		setCurrentWorld(WorldType.LastUsed, worldNr);
		return loadLevelModel(levelNr);
	}

	public Model loadLevelModel(WorldType worldType, int worldNr, int levelNr) {
		setCurrentWorld(worldType, worldNr);
		return loadLevelModel(levelNr);
	}
	
	@Override
	public void render() {
		// Until the descriptor is initialized, nothing is updated or drawn.
		if (currentWorldDescriptor.isInitialized()) {
			CameraInputControllerEx cic = getCameraInputController();
			if (cic != null) {
				cic.update();
			}
			currentWorldEngine.render();
		}
	}
	
	@Override
	public void dispose() {
		// With no world ever set there is nothing to release.
		if (currentWorldDescriptor != null) {
			setCameraInputController(null);
			// The model table instance is removed from the engine only if the descriptor was
			// initialized.
			if (currentWorldDescriptor.isInitialized()) {
				currentWorldEngine.removeModelInstance(
						currentWorldDescriptor.getModelTableInstance());
			}
			currentWorldEngine.dispose();
		}
	}
	
	public void setGestureListener(GestureListener gestureListener) {
		gestureListenerProxy.setGestureListener(gestureListener);
	}
	
	public GestureListener getGestureListener() {
		return gestureListenerProxy.getGestureListener();
	}
	
	public GestureListenerProxy<GestureListener> getGestureListenerProxy() {
		return gestureListenerProxy;
	}
}

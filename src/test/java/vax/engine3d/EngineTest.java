package vax.engine3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.solleza.beyondpool.host.Player;

import vax.app.VaxApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class EngineTest {
	private static final List<Integer> TRACE_FADE = Arrays.asList(GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_SRC_ALPHA);
	private final Player player = new Player();
	private final List<Object[]> calls = new ArrayList<>();
	private GL20 gl;

	@After
	public void finish() {
		if (gl != null) Gdx.gl = Gdx.gl20 = gl;
		player.finish();
	}

	/** Records the GL calls the engine makes from here on (the device stand-in draws nothing). */
	private void recordGl() {
		gl = Gdx.gl;
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class}, (proxy, method, args) -> {
			Object[] call = args == null ? new Object[1] : Arrays.copyOf(args, args.length + 1, Object[].class);
			call[call.length - 1] = method.getName();
			if (method.getName().equals("glBufferData")) {
				float[] floats = new float[(Integer) args[1] / 4];
				((ByteBuffer) args[2]).duplicate().order(ByteOrder.nativeOrder()).asFloatBuffer().get(floats);
				call[2] = floats;
			}
			calls.add(call);
			return method.invoke(gl, args);
		});
	}

	private List<Object[]> calls(String name) {
		List<Object[]> named = new ArrayList<>();
		for (Object[] call : calls) {
			if (call[call.length - 1].equals(name)) named.add(call);
		}
		calls.clear();
		return named;
	}

	private int traceFades() {
		int count = 0;
		for (Object[] call : calls("glBlendFuncSeparate")) {
			if (Arrays.asList(call).subList(0, 4).equals(TRACE_FADE)) count++;
		}
		return count;
	}

	@Test
	public void primitivesBlendFunctionsAndTraceFadesReachTheGl() {
		player.startSynced();
		recordGl();

		// A point drawn on a plane across Z is a strip of its width, not a dot of no area.
		PrimitiveRenderer primitives = new PrimitiveRenderer(new PerspectiveCamera());
		primitives.setNormal(Vector3.Z);
		Primitive.Point point = new Primitive.Point(new Vector3());
		primitives.add(point);
		primitives.render();
		float[] vertices = (float[]) calls("glBufferData").get(0)[2];
		assertNotEquals(new Vector3(vertices[0], vertices[1], vertices[2]), new Vector3(vertices[4], vertices[5], vertices[6]));

		// Polylines registered while empty are two, and one given its points later still leaves.
		primitives.setNormal(Vector3.Y);
		primitives.remove(point);
		Primitive.Polyline first = new Primitive.Polyline(), second = new Primitive.Polyline();
		primitives.add(first);
		primitives.add(second);
		first.add(new Vector3(0, 0, 0));
		first.add(new Vector3(1, 0, 0));
		second.add(new Vector3(0, 0, 1));
		second.add(new Vector3(1, 0, 1));
		primitives.render();
		primitives.remove(first);
		primitives.render();
		List<Object[]> draws = calls("glDrawArrays");
		assertEquals(2, draws.size());
		assertEquals(12, draws.get(0)[2]);
		assertEquals(6, draws.get(1)[2]);

		// A new blend function while blending stays on is sent to the GPU.
		RenderContextEx context = new RenderContextEx();
		context.begin();
		context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		context.setDefaultBlendFuncSeparate(GL20.GL_ZERO, GL20.GL_ONE, GL20.GL_ZERO, GL20.GL_SRC_ALPHA);
		context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		context.end();
		assertEquals(1, traceFades());

		// After a trace has stood idle past all its stop fades, drawing fades it again every
		// fourth draw.
		TraceHandler trace = new TraceHandler.FrameBuffered(2, 2, VaxApp.getWorldManager());
		for (int i = 0; i < 1100; i++) trace.fade();
		calls.clear();
		trace.begin(new Vector3());
		for (int i = 1; i <= 4; i++) trace.drawTrace(new Vector3(0.1f * i, 0, 0));
		assertEquals(1, traceFades());
		trace.dispose();
	}

	@Test
	public void loadingStateAndWhatALoadingRunAndTheEngineRelease() {
		player.startSynced();
		// A step with no asset manager is loading until update finishes it; dispose passes it by.
		LoadingManager loading = new LoadingManager(new Stage());
		assertFalse(loading.isLoading());
		loading.addToQueue(new LoadingManager.Descriptor(null, "step", null, null));
		loading.startLoading();
		assertTrue(loading.isLoading());
		loading.waitForLoadCompletion();
		assertFalse(loading.isLoading());
		loading.dispose();

		// Leaving the app frees the world engine's shadow map.
		GLTexture shadowMap = VaxApp.getWorldEngine3D().getLight().getDepthMap().texture;
		player.finish();
		assertEquals(0, shadowMap.getTextureObjectHandle());
	}
}

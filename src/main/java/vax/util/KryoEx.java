/*
 * Extends Kryo so the engine's model data can be written to and read from binary files. Calling
 * registerCustomSerializers() before any read or write binds libGDX's Array and VertexAttribute to
 * the two nested serializers and registers every other class those files hold with Kryo's default
 * handling. On write, ArraySerializer hands each element back to Kryo, so elements go through the
 * same registrations. A VertexAttribute is written as a VertexAttributeProxy and read back the
 * same way.
 */
package vax.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.data.ModelAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodeKeyframe;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import vax.engine3d.state.ModelDataEx;
import vax.engine3d.state.VertexAttributeProxy;

/**
 * {@link Kryo} for the engine's data: {@link #registerCustomSerializers()} registers
 * {@link ModelDataEx} (RMDX files) with every class it can hold.
 */
public class KryoEx extends Kryo {

	/**
	 * Registration order fixes the class ids in written files, so new classes go at the end.
	 * libGDX's {@link Array} (not a Collection) and {@link VertexAttribute} (final fields, no
	 * no-arg constructor) get their own serializers.
	 */
	public void registerCustomSerializers() {
		register(Array.class, new ArraySerializer());
		register(VertexAttribute.class, new VertexAttributeSerializer());
		// The proxy is registered with Kryo's default serializer, which VertexAttributeSerializer
		// relies on for both writeObject and readObject.
		register(VertexAttributeProxy.class);
		// Each array type and nested enum type is its own class, so each needs its own entry here
		// apart from its element or outer class.
		register(VertexAttribute[].class);
		register(ModelDataEx.class);
		register(ModelMesh.class);
		register(ModelMeshPart.class);
		register(ModelMeshPart[].class);
		register(ModelMaterial.class);
		register(ModelMaterial.MaterialType.class);
		register(ModelTexture.class);
		register(ModelNode.class);
		register(ModelNode[].class);
		register(ModelNodePart.class);
		register(ModelNodePart[].class);
		register(ModelAnimation.class);
		register(ModelNodeAnimation.class);
		register(ModelNodeKeyframe.class);
		register(ArrayMap.class);
		register(Matrix4.class);
		register(Color.class);
		register(Vector2.class);
		register(Vector3.class);
		register(Quaternion.class);
		register(Object[].class);
		register(short[].class);
		register(int[].class);
		register(int[][].class);
		register(float[].class);
	}

	/** Writes the size, then each item with its class. */
	private static class ArraySerializer extends Serializer<Array<?>> {
		@Override
		public void write(Kryo kryo, Output output, Array<?> array) {
			// The true flag tunes the varint for non-negative values, so any size under 128 takes
			// one byte; an empty Array writes only that byte and reads back empty.
			output.writeVarInt(array.size, true);
			for (int i = 0; i < array.size; i++) {
				// Writing the class with each element lets one Array hold mixed classes and nulls
				// and still read them back.
				kryo.writeClassAndObject(output, array.get(i));
			}
		}

		@Override
		public Array<?> read(Kryo kryo, Input input, Class<? extends Array<?>> type) {
			final int size = input.readVarInt(true);
			// Capacity is preset to the stored size, so the adds below never grow the backing
			// array.
			final Array<Object> array = new Array<Object>(size);
			for (int i = 0; i < size; i++) {
				array.add(kryo.readClassAndObject(input));
			}
			return array;
		}
	}

	/** Goes through a {@link VertexAttributeProxy}. */
	private static class VertexAttributeSerializer extends Serializer<VertexAttribute> {
		@Override
		public void write(Kryo kryo, Output output, VertexAttribute vertexAttribute) {
			// The attribute is copied into a proxy, and only the proxy reaches the output, so read
			// must read a proxy back.
			kryo.writeObject(output, new VertexAttributeProxy(vertexAttribute));
		}

		@Override
		public VertexAttribute read(Kryo kryo, Input input, Class<? extends VertexAttribute> type) {
			// produce() turns the proxy just read into the VertexAttribute that is returned.
			return kryo.readObject(input, VertexAttributeProxy.class).produce();
		}
	}
}

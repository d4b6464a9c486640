package vax.engine3d.state;

import com.badlogic.gdx.graphics.g3d.model.data.ModelData;

/**
 * The engine's model data, produced alike by {@link ObjLoader} and {@link RmdxLoader}, so an OBJ
 * model and its RMDX copy are interchangeable. Kryo creates it through the no-arg constructor.
 */
public class ModelDataEx extends ModelData {
	public ModelDataEx() {
	}
}

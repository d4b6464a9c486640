/*
 * Checks the texture coordinate offset in the textured layouts VertexAttributeUtils gives with and
 * without normals.
 */
package vax.engine3d.state;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.badlogic.gdx.graphics.VertexAttributes.Usage;

public class VertexAttributeUtilsTest {
	/** ObjLoader asks for both layouts when a file has parts with and without normals. */
	@Test
	public void texCoordsKeepTheirOffsetInEachLayout() {
		int withNormals = VertexAttributeUtils.getVertexAttributes(true, true).findByUsage(Usage.TextureCoordinates).offset;
		int withoutNormals = VertexAttributeUtils.getVertexAttributes(false, true).findByUsage(Usage.TextureCoordinates).offset;
		// Offsets are in bytes: position and normal take 3 floats each (24 bytes), position alone
		// 12.
		assertEquals(24, withNormals);
		assertEquals(12, withoutNormals);
		// Asked again after the layout without normals, the offset is still 24, so building one
		// layout leaves the other unchanged.
		assertEquals(24, VertexAttributeUtils.getVertexAttributes(true, true).findByUsage(Usage.TextureCoordinates).offset);
	}
}

/*
 * Mirrors the fields of a VertexAttribute in a mutable object with a no-argument constructor, and
 * rebuilds an equivalent VertexAttribute on demand with produce.
 */
package vax.engine3d.state;

import com.badlogic.gdx.graphics.VertexAttribute;

public class VertexAttributeProxy {

    public int usage;
    public int numComponents;
    public int offset;
    public String alias;
    public int unit;

    public VertexAttributeProxy() {
    }

    public VertexAttributeProxy(VertexAttribute vertexAttribute) {
	set_internal(vertexAttribute);
    }

    /**
     * The offset is assigned after construction because the VertexAttribute constructor takes no
     * offset.
     */
    public VertexAttribute produce() {
	final VertexAttribute va = new VertexAttribute(usage, numComponents, alias, unit);
	va.offset = offset;
	return va;
    }

    private VertexAttributeProxy set_internal(final VertexAttribute vertexAttribute) {
	usage = vertexAttribute.usage;
	numComponents = vertexAttribute.numComponents;
	offset = vertexAttribute.offset;
	alias = vertexAttribute.alias;
	unit = vertexAttribute.unit;
	return this;
    }

    public VertexAttributeProxy set(VertexAttribute vertexAttribute) {
	return set_internal(vertexAttribute);
    }
}

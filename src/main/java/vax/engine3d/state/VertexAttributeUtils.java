package vax.engine3d.state;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;

public class VertexAttributeUtils {

    private static final VertexAttribute pAttribute, nAttribute, uAttribute;

    private static VertexAttributes pAttributes, pnAttributes, pnuAttributes, puAttributes;

    static {
        pAttribute = VertexAttribute.Position();
        nAttribute = VertexAttribute.Normal();
        uAttribute = VertexAttribute.TexCoords(0);
    }

    // STATIC UTILITY

    public static VertexAttributes getVertexAttributes(final boolean hasNormals, final boolean hasUVs) {
	// One lazily created VertexAttributes is shared per normals/UVs combination. Position always
	// comes first, then normal, then texture coordinates. Every caller gets the same instance, so
	// it must not be altered. The texture coordinates sit at another offset without normals, so
	// that layout gets its own copy of the attribute.
	final VertexAttributes vattr;
	if (hasNormals) {
	    if (hasUVs) {
		if (pnuAttributes == null) {
		    pnuAttributes = new VertexAttributes(pAttribute, nAttribute, uAttribute);
		}
		vattr = pnuAttributes;
	    } else {
		if (pnAttributes == null) {
		    pnAttributes = new VertexAttributes(pAttribute, nAttribute);
		}
		vattr = pnAttributes;
	    }
	} else {
	    if (hasUVs) {
		if (puAttributes == null) {
		    puAttributes = new VertexAttributes(pAttribute, uAttribute.copy());
		}
		vattr = puAttributes;
	    } else {
		if (pAttributes == null) {
		    pAttributes = new VertexAttributes(pAttribute);
		}
		vattr = pAttributes;
	    }
	}
	return vattr;
    }

    private VertexAttributeUtils() {
	throw new UnsupportedOperationException();
    }
}

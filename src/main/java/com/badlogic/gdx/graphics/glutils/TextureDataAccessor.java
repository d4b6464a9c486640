/*
 * Sets the package-visible mipmap flag on FileTextureData and ETC1TextureData from outside their
 * own classes, by living in their package. Every other TextureData type, KTXTextureData included,
 * is rejected with UnsupportedOperationException.
 */
package com.badlogic.gdx.graphics.glutils;

import com.badlogic.gdx.graphics.TextureData;

/**
 * Gives access to the package-visible useMipMaps field of the supported TextureData implementations.
 */
public class TextureDataAccessor {
	private TextureDataAccessor() {
		throw new UnsupportedOperationException();
	}
	
	public static void setUseMipmaps(TextureData textureData, boolean useMipmaps) {
        // The checks run in order. A null textureData fails every instanceof test and reaches the
        // last branch, where getClass() throws NullPointerException.
        if (textureData instanceof FileTextureData) {
            ((FileTextureData) textureData).useMipMaps = useMipmaps;
        } else if (textureData instanceof ETC1TextureData) {
            ((ETC1TextureData) textureData).useMipMaps = useMipmaps;
        } else if (textureData instanceof KTXTextureData) {
            throw new UnsupportedOperationException("KTXTextureData useMipMaps field is private");
        } else {
            throw new UnsupportedOperationException(
                "uknown textureData implementation '" + textureData.getClass().getSimpleName() + "'");
        }
    }
}

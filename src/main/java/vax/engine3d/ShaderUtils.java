/*
 * Builds internal file handles for a named shader pair and wraps them in a ShaderProgramEx. Each
 * path is the path provider's shader path, then the shader name, then the vertex or fragment
 * suffix.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import vax.app.VaxApp;

public class ShaderUtils
{
    public static final String VERTEX_SHADER_SUFFIX = ".vertex.glsl";
    public static final String FRAGMENT_SHADER_SUFFIX = ".fragment.glsl";
    
    public static ShaderProgramEx loadShaderProgramEx (String shaderName)
    {
        FileHandle vsh, fsh;
        
        int baseLen = VaxApp.getPathProvider ().getShaderPath ().length () + shaderName.length ();
        
        // The capacity fits the longer fragment suffix, so the one builder holds both paths
        // without growing.
        StringBuilder builder = new StringBuilder (FRAGMENT_SHADER_SUFFIX.length () + baseLen);
        
        builder.append (VaxApp.getPathProvider ().getShaderPath ()).append (shaderName);
        builder.append (VERTEX_SHADER_SUFFIX);
        vsh = Gdx.files.internal (builder.toString ());
        
        // Truncating to baseLen drops the vertex suffix but keeps the shader path and name for
        // reuse.
        builder.setLength (baseLen);
        builder.append (FRAGMENT_SHADER_SUFFIX);
        fsh = Gdx.files.internal (builder.toString ());
        
        return new ShaderProgramEx (vsh, fsh);
    }
    
    private ShaderUtils ()
    {
        throw new UnsupportedOperationException ();
    }
}

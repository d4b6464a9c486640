/*
 * Creates DefaultShader instances from one Config. Whenever constants change, the config's sources
 * are rebuilt as a precision line and const declarations followed by the base sources. An optional
 * UniformSetter names extra uniforms, receives their ids after registration, and sets them when
 * each shader initialises. Blended materials render with depth writes off, restored after each
 * such renderable.
 */
package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader.Config;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;

import java.util.HashMap;
import java.util.Map;

import vax.app.VaxApp;
import vax.util.GfxUtils;

public class ShaderProviderEx extends BaseShaderProvider
{
	public interface UniformSetter
	{
		String[] provideUniformNames();
		void handleRegisteredUniforms(int uniformId);
		void setUniforms(DefaultShader shader);
	}
	
	private UniformSetter uniformSetter;

	private final StringBuilder shaderConstantsBuilder = new StringBuilder();
	private final HashMap<String, String> shaderConstantMap = new HashMap<String, String>();
	private final Config config;
	/**
	 * Unprefixed sources; the config's copies are overwritten on each rebuild, so keeping these
	 * stops prefixes from stacking.
	 */
	private String baseFragmentShader, baseVertexShader;
	/**
	 * False after any constant change; the rebuild waits for the next shader creation, and shaders
	 * already made keep their old sources.
	 */
	private boolean constantsCompiled;

    public ShaderProviderEx(Config config)
    {
    	this.config = config;
    	baseFragmentShader = config.fragmentShader;
    	baseVertexShader = config.vertexShader;
    }
    
    @Deprecated public ShaderProviderEx()
    {
    	this(DefaultShader.getDefaultVertexShader(), DefaultShader.getDefaultFragmentShader());
    }
    
    public ShaderProviderEx(String vertexShader, String fragmentShader)
    {
        this(new Config(vertexShader, fragmentShader));
    }
   
	public ShaderProviderEx(FileHandle vertexShader, FileHandle fragmentShader)
	{
		this(vertexShader.readString(), fragmentShader.readString());
	}
	
	public ShaderProviderEx(String shaderName)
	{
		// Both files are looked up under the app's shader path with the .vertex.glsl and
		// .fragment.glsl suffixes.
		this(Gdx.files.internal(VaxApp.getPathProvider().getShaderPath() + shaderName + ".vertex.glsl"), Gdx.files.internal(VaxApp.getPathProvider().getShaderPath() + shaderName + ".fragment.glsl"));
	}
	
	public void setUniformSetter(UniformSetter uniformSetter)
	{
		this.uniformSetter = uniformSetter;
	}

	public Config getConfig()
	{
		return config;
	}

	public void putShaderConstant(String name, String value)
	{
		// The name is written after const as it is, so it carries the GLSL type: name "float
		// SCALE" with value "2.0" yields const float SCALE = 2.0;.
		shaderConstantMap.put(name, value);
		constantsCompiled = false;
	}

	public void removeShaderConstant(String name)
	{
		shaderConstantMap.remove(name);
		constantsCompiled = false;
	}

	// prepends the constant declarations to both base shader sources
	protected void compileShaderConstants()
	{
		shaderConstantsBuilder.setLength(0);
		shaderConstantsBuilder.append("#ifdef GL_ES\nprecision mediump float;\n#endif\n");
		// Declarations follow HashMap order, which is unspecified.
		for(Map.Entry<String, String> entry : shaderConstantMap.entrySet())
			shaderConstantsBuilder.append("const ").append(entry.getKey()).append(" = ").append(entry.getValue()).append(";\n");
		// The prefix length is kept so the builder can be cut back to it after the vertex source,
		// then reused for the fragment source.
		int len = shaderConstantsBuilder.length();
		config.vertexShader = shaderConstantsBuilder.append(baseVertexShader).toString();
		shaderConstantsBuilder.setLength(len);
		config.fragmentShader = shaderConstantsBuilder.append(baseFragmentShader).toString();
		constantsCompiled = true;
	}

	@Override
	protected Shader createShader(Renderable renderable)
	{
		if(!constantsCompiled)
			compileShaderConstants();
		DefaultShader ds = new DefaultShader(renderable, config)
		{
			@Override
			public void init()
			{
				super.init();
				if(uniformSetter != null)
					uniformSetter.setUniforms(this);
			}
			
			// binds the material attributes; blended materials don't write depth
			@Override
			protected void bindMaterial(Attributes attributes)
			{
				super.bindMaterial(attributes);
				if(GfxUtils.isBlended(attributes))
					context.setDepthMask(false);
			}
						
			@Override
			public void render(Renderable renderable)
			{
				super.render(renderable);
				// Restores the depth writes that bindMaterial turned off for this blended
				// renderable.
				if(GfxUtils.isBlended(renderable.material))
					context.setDepthMask(true);
			}
		};
		// Uniforms are registered here, before the provider initialises the shader, since init
		// resolves the registered uniforms; each returned id goes back to the setter.
		if(uniformSetter != null)
		{
			String[] uniformNames = uniformSetter.provideUniformNames();
			if(uniformNames != null)
			{
				for(String uniformName : uniformNames)
					uniformSetter.handleRegisteredUniforms(ds.register(uniformName));
			}
		}
		return ds;
	}
}

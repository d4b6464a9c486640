package vax.engine3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Throws with the compile log when the program fails to compile, instead of returning an unusable
 * program; the failed program's GL handles are freed first.
 */
public class ShaderProgramEx extends ShaderProgram
{
	public ShaderProgramEx(FileHandle vertexShader, FileHandle fragmentShader)
	{
		super(vertexShader, fragmentShader);
		if(!isCompiled())
		{
			dispose();
			throw new RuntimeException(getLog());
		}
	}
	
	public ShaderProgramEx(String vertexShader, String fragmentShader)
	{
		super(vertexShader, fragmentShader);
		if(!isCompiled())
		{
			dispose();
			throw new RuntimeException(getLog());
		}
	}
	
	/**
	 * Loads name.vertex.glsl and name.fragment.glsl from internal files; the name includes any
	 * path.
	 */
	public ShaderProgramEx(String shaderNameWithPath)
	{
		this(Gdx.files.internal(shaderNameWithPath + ".vertex.glsl"), Gdx.files.internal(shaderNameWithPath + ".fragment.glsl"));
	}	
}

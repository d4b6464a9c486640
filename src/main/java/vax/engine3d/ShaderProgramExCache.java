package vax.engine3d;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;

public interface ShaderProgramExCache extends Disposable
{
	/** adds the specified shader, if not present
	 * @throws IllegalArgumentException always when already present */
	ShaderProgram add(String name);
	
	/** gets the shader; {@link Auto} adds it if not present
	 * @throws IllegalArgumentException only for {@link Manual} */
	ShaderProgram get(String name);
	
	/** removes the shader
	 * @return the shader itself */
	ShaderProgram remove(String name);
	
	/**
	 * Names go to ShaderProgramEx(String), so each one is a path prefix for a .vertex.glsl and
	 * .fragment.glsl pair.
	 */
	abstract class Base implements ShaderProgramExCache
	{
		protected final HashMap<String, ShaderProgramEx> cacheMap = new HashMap<String, ShaderProgramEx>();
		
		@Override
		public ShaderProgram add(String name)
		{
			if(cacheMap.containsKey(name))
				throw new IllegalArgumentException("'" + name + "' already present in cache");
			// A compile failure throws before put, so nothing is cached under that name.
			ShaderProgramEx sp = new ShaderProgramEx(name);
			cacheMap.put(name, sp);
			return sp;
		}
		
		@Override
		public ShaderProgram remove(String name)
		{
			// Unknown names throw. A removed program is no longer disposed by the cache, so the
			// caller owns it.
			if(!cacheMap.containsKey(name))
				throw new IllegalArgumentException("'" + name + "' not present in cache");
			return cacheMap.remove(name);
		}
		
		@Override
		public void dispose()
		{
			// Programs already handed out become unusable after this.
			for(ShaderProgramEx sp : cacheMap.values())
				sp.dispose();
			cacheMap.clear();
		}
	}
		
	// just gets the shader
	public static class Manual extends Base
	{
		@Override
		public ShaderProgram get(String name)
		{
			ShaderProgramEx sp = cacheMap.get(name);
			if(sp == null)
				throw new IllegalArgumentException("'" + name + "' not present in cache");
			return sp;
		}
	}
	
	// when gets, if not found adds the ShaderProgramEx
	public static class Auto extends Base
	{
		@Override
		public ShaderProgram get(String name)
		{
			ShaderProgramEx sp = cacheMap.get(name);
			if(sp == null)
			{
				// A compile failure throws here too and leaves the cache unchanged.
				sp = new ShaderProgramEx(name);
				cacheMap.put(name, sp);
			}
			return sp;
		}
	}
}

/*
 * An iterator of Renderable items that declares nothing further.
 */
package vax.engine3d;

import java.util.Iterator;

import vax.util.Renderable;

public interface RenderableProviderEx extends Iterator<Renderable>
{
}

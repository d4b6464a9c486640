/*
 * Factory interface that produces a level of type T through generate().
 */
package vax.engine3d;

public interface GameLevelGenerator<T extends GameLevel>
{
    T generate();
}

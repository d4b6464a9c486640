/*
 * An attribute holding a float sort position and an offset flag, registered under the alias
 * "sorting" so it can sit among other attributes. Instances are ordered by sort position, but only
 * against others that have the same offset flag. Equality and hashing use both fields, and copy
 * duplicates both.
 */
package vax.engine3d;

import com.badlogic.gdx.graphics.g3d.Attribute;

public class SortingAttribute extends Attribute
{
    public static final String ALIAS = "sorting";
    /**
     * This registers once at class load, so every instance shares this type value.
     */
    public static final long TYPE = register (ALIAS);
    
    public static final float FAR = 1000f;
    /**
     * This works out to 1,000,000.
     */
    public static final float VERY_FAR = FAR * FAR;
    
    private float sortPosition;
    
    private boolean offset;
    
    public SortingAttribute (float sortPosition)
    {
        this (sortPosition, false);
    }
    
    public SortingAttribute (float sortPosition, boolean offset)
    {
        super (TYPE);
        this.sortPosition = sortPosition;
        this.offset = offset;
    }
    
    public void setSortPosition (float sortPosition)
    {
        this.sortPosition = sortPosition;
    }
    
    public float getSortPosition ()
    {
        return sortPosition;
    }
    
    public boolean isOffset ()
    {
        return offset;
    }
    
    public void setOffset (boolean offset)
    {
        this.offset = offset;
    }
    
    @Override
    public int compareTo (Attribute o)
    {
        // Any attribute that is not a SortingAttribute fails this cast with a ClassCastException.
        SortingAttribute sa = (SortingAttribute) o;
        if (sa.offset != offset)
        {
            throw new UnsupportedOperationException ("can't compare SortingAttribute with offset with one without it");
        }
        else
        {
            // Float.compare places NaN above all values and -0.0 below 0.0, which agrees with
            // equals.
            return Float.compare (sortPosition, sa.sortPosition);
        }
    }
    
    @Override
    public Attribute copy ()
    {
        return new SortingAttribute (sortPosition, offset);
    }
    
    @Override
    public boolean equals (Object other)
    {
        boolean result = false;
        if (other != null)
        {
            if (other == this)
            {
                result = true;
            }
            else if (other instanceof SortingAttribute)
            {
                SortingAttribute sa = (SortingAttribute) other;
                // Using Float.compare rather than == makes NaN positions equal each other and
                // keeps 0.0 distinct from -0.0, matching hashCode.
                if (Float.compare (sa.sortPosition, sortPosition) == 0 && sa.offset == offset)
                {
                    result = true;
                }
            }
        }
        return result;
    }
    
    @Override
    protected boolean equals (Attribute other)
    {
        // Routes the attribute-typed check through the Object overload, so both paths apply the
        // same rule.
        return equals ((Object) other);
    }
    
    @Override
    public int hashCode ()
    {
        // floatToIntBits gives identical bits for positions that Float.compare treats as equal.
        // Adding 31 separates the two offset states.
        return Float.floatToIntBits (sortPosition) + (offset ? 31 : 0);
    }
    
    @Override
    public String toString ()
    {
        return "sortPosition: " + sortPosition + " , offset: " + offset;
    }
}

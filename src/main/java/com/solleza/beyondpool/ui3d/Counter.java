/*
 * Abstract counter holding a star count that starts at zero and a fixed reset value; subclasses
 * define increment, fullness and reset through the protected accessors.
 */
package com.solleza.beyondpool.ui3d;

/**
 * This is a simple counter.
 * 
 */
public abstract class Counter {

    private Integer numberOfStars;
    private int valueReset;
    
    public Counter(int valueReset) {
        this.valueReset = valueReset;
        this.numberOfStars = 0;
    }
    
    abstract void increment();    
    
    abstract boolean isFull();
    
    abstract void reset();
        
    protected void setNumberOfStars(int numberOfStars) {
        this.numberOfStars = numberOfStars;
    }
    
    protected int getNumberOfStars() {
        return numberOfStars;
    }
    
    protected int getValueReset() {
        return valueReset;
    }
}

package com.veltenia.animation;

public interface Ticker {
    
    /** 
     * Method called to represent a time step in an animation.
     * @return the next required time in milliseconds 
     */
    long nextTime();
}

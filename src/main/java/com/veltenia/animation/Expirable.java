package com.veltenia.animation;

public interface Expirable {
    
    /**
     * This method can be called to discover whether or not the object is 
     * eligible for disposal.
     * @return true if this object has completed its work. 
     */
    boolean isDone();
}

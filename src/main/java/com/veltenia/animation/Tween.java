package com.veltenia.animation;

import com.veltenia.util.SineTable;

/**
 * Value generator which tweens between two integer end points over a 
 * user-specified period of time, using an easing function.
 * It also provides a method to determine when the tween has finished.
 */
public final class Tween {
    
    /** Easing algorithm to use. */
    
    private int easing;
    
    /** Duration (in milliseconds). */
    
    private int duration;
    
    /** Start value. */
    
    private int start;
    
    /** End value. */
    
    private int end;
    
    /** Start time in milliseconds. */
    
    private long startTime;
    
    public Tween(int easing, int duration, int start, int end) {
        this.easing = easing;
        this.duration = duration;
        this.start = start;
        this.end = end;
        this.restart();
    }
    
    public Tween(int easing, int duration) {
        this(easing, duration, 0, 100);
    }
    
    public final void configure(int easing, int duration, int start, int end) {
        this.easing = easing;
        this.duration = duration;
        this.start = start;
        this.end = end;
        this.restart();
    }
    
    public final void restart() {
        setStartTime(System.currentTimeMillis());
    }
    
    public final void setStartTime(long time) {
        this.startTime = time;
    }
    
    public final int valueAt(long time) {
        int result = 0;
        int current = (int)Math.min(time - startTime, duration); 
        
        switch (easing) {
        case 0: // linear
            result = start + (end - start) * current / duration;
            break;
        case 1: // sine, table values are scaled by 1000
            result = start + (end - start) *
                SineTable.sin(90 * current / duration) / 1000;
            break;
        case 2: // constant
            result = start;
            break;
        case 3: // quadratic
            result = start + (end - start) * current * current / 
                (duration * duration);
            break;
        }
        return result;
    }

    public final int value() {
        return valueAt(System.currentTimeMillis());
    }

    public final boolean isFinished() {
        if (System.currentTimeMillis() >= startTime + duration) {
            return true;
        }
        return false;
    }
    
    public final int getDuration() {
        return duration;
    }
}

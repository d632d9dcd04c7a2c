/*
 * Plays tweens back to back: start() gives each a start time after the previous one's duration,
 * and value() reads whichever tween covers the current time.
 */
package com.veltenia.animation;

public final class TweenSequence {
    Tween[] tweens;
    private long startTime;
    private long elapsed;

    public TweenSequence(Tween[] tweens) {
        this.tweens = tweens;
    }
    
    public final int value() {
        return this.tweens[currentIndex()].value();
    }
    
    public final void start() {
        this.elapsed = 0;
        this.startTime = System.currentTimeMillis();
        for (int i = 0; i < tweens.length; ++i) {
            tweens[i].setStartTime(startTime + elapsed);
            elapsed += tweens[i].getDuration();
        }
    }
    
    private int currentIndex() {
        long now = System.currentTimeMillis();
        
        // With start 1000, durations 200 and 300, and now 1350, subtracting gives 1150 then 850,
        // so index 1 is chosen.
        for (int i = 0; i < tweens.length; ++i) {
            now -= tweens[i].getDuration();
            if (now <= this.startTime) {
                return i;
            }
        }
        // Past the total duration the last tween stays current.
        return tweens.length - 1;
    }
}

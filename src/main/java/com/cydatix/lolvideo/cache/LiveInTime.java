/*
 * Holds a value with an optional deadline; once it passes, get clears the value and returns null
 * from then on.
 */
package com.cydatix.lolvideo.cache;

public class LiveInTime<T> {

    private long invalidTime;
    private T cache;

    public LiveInTime( T cache ) {
        this(cache, -1L);
    }

    /**
     * timeToLive [ms]
     */
    public LiveInTime( T cache, long timeToLive ) {
        this.cache = cache;
        // A negative TTL gives -1, meaning no expiry.
        this.invalidTime = timeToLive < 0 ? -1 : System.currentTimeMillis() + timeToLive;
    }

    public T get() {
        // invalidTime of -1 means the value never expires
        if(invalidTime >= 0 && invalidTime < System.currentTimeMillis())
            this.cache = null;
        return this.cache;
    }
}

/*
 * Handler that holds its owner only through a weak reference, so queued messages do not keep the
 * owner reachable.
 */
package com.solrefen.installation;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class StaticInnerHandlerWrapper<T> extends Handler {

    private final WeakReference<T> mOuterInstanceRef;

    public StaticInnerHandlerWrapper(final T outerInstance) {
        // Binds to the calling thread's Looper.
        this(outerInstance, Looper.myLooper());
    }

    public StaticInnerHandlerWrapper(final T outerInstance, final Looper looper) {
        super(looper);
        if (outerInstance == null) {
            throw new NullPointerException("outerInstance is null");
        }
        mOuterInstanceRef = new WeakReference<T>(outerInstance);
    }
    /**
     * Returns null once the owner has been garbage-collected, so callers must check.
     */
    public T getOuterInstance() {
        return mOuterInstanceRef.get();
    }

}

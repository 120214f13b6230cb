/*
 * Keeps an object only through a WeakReference, so it can be garbage-collected while wrapped;
 * callers check for that with isEmpty or get.
 */
package com.aldevio.avid.library.torrobex.weakreference;

import java.lang.ref.WeakReference;

public class ObjectWrapper<T> {
    private WeakReference<T> weakReference;

    public ObjectWrapper(T paramT)
    {
        this.weakReference = new WeakReference(paramT);
    }

    /**
     * Returns true only when the referent is still live, the argument is non-null, and the
     * referent's equals accepts it.
     */
    public boolean contains(Object paramObject)
    {
        Object localObject = get();
        boolean found;
        if (localObject != null) {
            if (paramObject != null) {
                if (localObject.equals(paramObject)) {
                    found = true;

                } else
                    found = false;

            } else
                found = false;
        } else
            found = false;
        return found;
    }

    public T get() {
        return this.weakReference.get();
    }

    public boolean isEmpty() {
        return this.get() == null;
    }

    /**
     * Passing null leaves the wrapper empty.
     */
    public void set(T paramT) {
        this.weakReference = new WeakReference(paramT);
    }
}

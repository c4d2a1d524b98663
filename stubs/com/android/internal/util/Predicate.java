// Stand-in for the Android platform's com.android.internal.util.Predicate, which Android 9 removed
// and Fresco 1.3.0 still implements.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

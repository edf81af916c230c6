/*
 * Wraps a comparator and swaps its arguments, so a sort using it runs in the opposite order.
 */
package com.evvovik.statusaver.comparator;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Reverses the order of the comparator it wraps.
 */
class ReverseComparator implements Comparator, Serializable {

    private final Comparator delegate;

    ReverseComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    @SuppressWarnings("unchecked")
    public int compare(Object a, Object b) {
        // For example, a delegate that orders 1 before 2 now orders 2 before 1.
        return delegate.compare(b, a);
    }
}

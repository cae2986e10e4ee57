// Stand-in for a StartApp SDK internal (not served here): the bit array that com.startapp.a.a.a.a_2 fills.
package com.startapp.a.a.a;

import java.util.BitSet;

/** A bit array of a fixed size; bits are read with BitSet.get(int). */
public class b_2 extends BitSet {
    private static final long serialVersionUID = 1L;

    private final int size;

    public b_2(int size) {
        super(size);
        this.size = size;
    }

    /** The size given at construction. */
    public int a() {
        return size;
    }

    /** Sets the bit at the given position. */
    public void a(long position) {
        set((int) position);
    }
}

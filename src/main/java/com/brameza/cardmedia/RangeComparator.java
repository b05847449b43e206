/*
 * Orders long[] byte ranges by their start offset (element 0), so readFocusedJson can write
 * entries in file order.
 */
package com.brameza.cardmedia;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class RangeComparator implements Comparator {
    @Override
    public final int compare(Object left, Object right) {
        return ComparisonsKt.compareValues(((long[]) left)[0], ((long[]) right)[0]);
    }
}

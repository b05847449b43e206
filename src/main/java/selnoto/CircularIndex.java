/*
 * Maps arbitrary integers onto positions 0..size-1 of a ring; size must be nonzero or the modulo
 * throws.
 */
package selnoto;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class CircularIndex {

   private final int size;

   public CircularIndex(int size) {
      this.size = size;
   }

   public final int wrap(int index) {
      // Java's remainder keeps the sign, so with size 5, -7 % 5 = -2 and adding size gives 3.
      int remainder = index % this.size;
      if (remainder >= 0) {
         return remainder;
      }

      return remainder + this.size;
   }

   public final int getSize() {
      return this.size;
   }

   public final boolean isInRange(int pos, int idx, int quota) {
      // With size 5, pos 3, quota 4: end is 2, so the window wraps and idx 3..5 or 0..2 counts as
      // inside.
      int end = this.wrap(pos + quota);
      if (pos < end) {
         return pos <= idx && idx <= end;
      } else {
         if (pos <= idx && idx <= this.size || 0 <= idx && idx <= end) {
            return true;
         }

         return false;
      }
   }

   /**
    * With size 5, pos 3, count 4 this yields [3, 4, 0, 1].
    */
   public final List<Integer> getWrappedIndices(int pos, int count) {
      IntRange range = RangesKt.until(0, count);
      ArrayList<Integer> indices = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
      IntIterator iterator = range.iterator();

      while (iterator.hasNext()) {
         indices.add(this.wrap(iterator.nextInt() + pos));
      }

      return indices;
   }
}

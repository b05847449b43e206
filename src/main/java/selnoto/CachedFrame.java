package selnoto;

import K5.a_2;

import java.io.Closeable;

/**
 * A cached frame item.
 *
 * @property index The index of the frame.
 * @property bitmap The bitmap of the frame.
 */

public final class CachedFrame implements Closeable {

   private int index;

   private final a_2 bitmap;

   public CachedFrame(int index, a_2 bitmap) {
      this.index = index;
      this.bitmap = bitmap;
   }

   public final int getIndex() {
      return this.index;
   }

   public final a_2 getBitmap() {
      return this.bitmap;
   }

   /**
    * Closing a frame also closes its bitmap, so the bitmap from getBitmap must not be used
    * afterwards.
    */
   @Override
   public void close() {
      a_2 frameBitmap = this.bitmap;
      frameBitmap.close();
   }
}

package selnoto;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

import java.io.Closeable;

/**
 * A cached frame item.
 *
 * @property index The index of the frame.
 * @property bitmap The bitmap of the frame.
 */

public final class CachedFrame implements Closeable {

   private int index;

   private final CloseableReference<Bitmap> bitmap;

   public CachedFrame(int index, CloseableReference<Bitmap> bitmap) {
      this.index = index;
      this.bitmap = bitmap;
   }

   public final int getIndex() {
      return this.index;
   }

   public final CloseableReference<Bitmap> getBitmap() {
      return this.bitmap;
   }

   /**
    * Closing a frame also closes its bitmap, so the bitmap from getBitmap must not be used
    * afterwards.
    */
   @Override
   public void close() {
      this.bitmap.close();
   }
}

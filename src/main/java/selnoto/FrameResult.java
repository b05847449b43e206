/*
 * Pairs a bitmap reference with how it was obtained; AnimationCacheTuner counts each type to size
 * caches.
 */
package selnoto;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;

public final class FrameResult {

   private final CloseableReference<Bitmap> bitmap;

   private final FrameResultType type;

   public FrameResult(CloseableReference<Bitmap> bitmap, FrameResultType type) {
      this.bitmap = bitmap;
      this.type = type;
   }

   public final CloseableReference<Bitmap> getBitmap() {
      return this.bitmap;
   }

   public final FrameResultType getType() {
      return this.type;
   }

   /**
    * NEAREST above 25% or MISSING above 10% of a window shrinks caches.
    */
   public static enum FrameResultType {
      SUCCESS,
      NEAREST,
      MISSING;
   }
}

package selnoto;

import K5.a_2;

public final class FrameResult {

   private final a_2 bitmap;

   private final FrameResultType type;

   public FrameResult(a_2 bitmap, FrameResultType type) {
      this.bitmap = bitmap;
      this.type = type;
   }

   public final a_2 getBitmap() {
      return this.bitmap;
   }

   public final FrameResultType getType() {
      return this.type;
   }

   /**
    * AnimationCacheTuner counts each type, and the NEAREST and MISSING shares decide whether cache
    * budgets shrink.
    */
   public static enum FrameResultType {
      SUCCESS,
      NEAREST,
      MISSING;
   }
}

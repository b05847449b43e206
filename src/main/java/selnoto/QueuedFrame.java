/*
 * Immutable pairing of a frame loader with the time it was inserted; neither field can change
 * after construction.
 */
package selnoto;

import java.util.Date;

final class QueuedFrame {

   private final FrameLoader frameLoader;

   private final Date insertedTime;

   public QueuedFrame(FrameLoader frameLoader, Date insertedTime) {
      this.frameLoader = frameLoader;
      this.insertedTime = insertedTime;
   }

   public final FrameLoader getFrameLoader() {
      return this.frameLoader;
   }

   public final Date getInsertedTime() {
      return this.insertedTime;
   }
}

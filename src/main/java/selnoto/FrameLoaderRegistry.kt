/*
 * Keeps one process-wide map from key to frame loader and its queue time. On request, it releases
 * and removes the entries older than a cutoff.
 */
package selnoto

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * Frame loaders queued for release; AnimationCacheTuner evicts those queued too long ago.
 */
class FrameLoaderRegistry private constructor() {
  companion object {
    private val queued = ConcurrentHashMap<String, QueuedFrame>()

    /** Queues the loader under the key with the current time, replacing one queued under it before. */
    fun enqueue(key: String, frameLoader: FrameLoader) {
      queued[key] = QueuedFrame(frameLoader, Date(System.currentTimeMillis()))
    }

    /** Drops each loader queued before the cutoff and releases it. */
    fun evictOlderThan(cutoff: Date) {
      // before() is strict, so a loader queued exactly at the cutoff stays; release runs inside
      // the predicate and only for entries being removed.
      queued.entries.removeIf { (_, frame) ->
        frame.insertedTime.before(cutoff).also { old -> if (old) frame.frameLoader.release() }
      }
    }
  }
}

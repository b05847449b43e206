/*
 * Tests the frame cache parts: the tuner that resizes CacheableAnimation caches every 2 s from
 * recorded frame results, the registry's eviction every 10 s, circular index arithmetic, and
 * CachedFrame closing. The tuner runs on a looper thread it starts when first loaded. worker()
 * finds that looper, and the tests advance its clock to run the tuner's tasks.
 */
package selnoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import animation.CacheableAnimation;
import com.facebook.common.references.CloseableReference;
import java.time.Duration;
import java.util.Arrays;
import kotlin.jvm.functions.Function0;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import selnoto.FrameResult.FrameResultType;

@RunWith(RobolectricTestRunner.class)
public class FrameCacheTest {

  /** Loads the tuner and returns its worker looper after its first adjust and evict runs. */
  private static ShadowLooper worker() {
    // Reading INSTANCE loads the tuner, which starts its worker thread and posts its first tasks.
    assertTrue(AnimationCacheTuner.INSTANCE != null);
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      // The looper is found by its thread name, so renaming the thread breaks this lookup.
      if (looper.getThread().getName().equals("FrescoAnimationWorker")) {
        // Runs the tasks due now, the first adjust and evict, so that later windows start clean.
        shadowOf(looper).idle();
        return shadowOf(looper);
      }
    }
    throw new AssertionError("no worker looper");
  }

  /** Records one window of results, then lets the tuner's next 2 s adjust run. */
  private static void window(
      ShadowLooper worker, Anim anim, int success, FrameResultType badType, int bad) {
    for (int i = 0; i < success + bad; i++) {
      // The first success results succeed; the rest are of badType.
      FrameResultType type = i < success ? FrameResultType.SUCCESS : badType;
      AnimationCacheTuner.INSTANCE.recordFrameResult(anim, new FrameResult(null, type));
    }
    // Advancing the looper clock by 2 s runs the next adjust, which judges the results recorded
    // since the last one.
    worker.idleFor(Duration.ofSeconds(2));
  }

  // After each test Robolectric empties the worker looper's queue (the thread lives on), so the
  // tuner's self-reposting tasks run in one test per sandbox only; this one uses the default.
  @Test
  public void tunerShrinksToHalfItsMaximumThenGrowsUpToIt() {
    ShadowLooper worker = worker();
    // The step is a fifth of the maximum, truncated: 10 / 5 = 2, and 12 / 5 = 2.4 gives 2. Sizes
    // stay between half the maximum and the maximum.
    Anim a = new Anim(10, 6); // budget 2
    Anim b = new Anim(12, 12); // budget 2, truncated from 2.4
    // Shrinking needs MISSING above a tenth, or NEAREST above a quarter, of a window's results; an
    // exactly equal share does not count.
    window(worker, a, 9, FrameResultType.MISSING, 1); // a tenth is not over a tenth
    window(worker, b, 3, FrameResultType.NEAREST, 1); // a quarter is not over a quarter
    assertEquals(6, a.size);
    assertEquals(12, b.size);
    // One NEAREST in three is a third, which is over a quarter, so b drops by its step: 12 - 2 =
    // 10.
    window(worker, b, 2, FrameResultType.NEAREST, 1);
    assertEquals(10, b.size);
    assertEquals(6, a.size); // not seen in that window
    // Two MISSING in ten is a fifth, which is over a tenth; 6 - 2 = 4 is below 5, half of 10, so
    // the size is clamped to 5.
    window(worker, a, 8, FrameResultType.MISSING, 2);
    assertEquals(5, a.size); // 6 - 2 is under half of 10
    window(worker, a, 49, FrameResultType.NEAREST, 1); // 98 % is not over 98 %
    assertEquals(5, a.size);
    // All 50 succeed, which is over 98 %, so a grows by its step: 5 + 2 = 7.
    window(worker, a, 50, FrameResultType.MISSING, 0);
    assertEquals(7, a.size);
    // Two more full windows take a to 9, then to 11, which is clamped to 10.
    window(worker, a, 50, FrameResultType.MISSING, 0);
    window(worker, a, 50, FrameResultType.MISSING, 0);
    assertEquals(10, a.size); // 9 + 2 is over the maximum
    // b had no results after it reached 10, so it stays.
    assertEquals(10, b.size);
  }

  // instrumentedPackages makes Robolectric's clock answer System.currentTimeMillis() in selnoto,
  // and gives this test its own sandbox, hence its own tuner.
  @Test
  @Config(instrumentedPackages = "selnoto")
  public void evictionReleasesAndDropsLoadersQueuedOverTenSecondsBefore() {
    ShadowLooper worker = worker(); // evicts now, then every 10 s
    Loader old = new Loader();
    Loader recent = new Loader();
    FrameLoaderRegistry.Companion.enqueue("old", old);
    // At the 10 s run the cutoff is 10 s back, at time 0, and old was queued at 0, which is not
    // before it.
    worker.idleFor(Duration.ofSeconds(15)); // queued exactly 10 s before the run at 10 s
    assertEquals(0, old.released);
    FrameLoaderRegistry.Companion.enqueue("recent", recent);
    // At 20 s the cutoff is 10 s, so old, queued at 0, is released and dropped, while recent,
    // queued at 15 s, stays.
    worker.idleFor(Duration.ofSeconds(5));
    assertEquals(1, old.released);
    assertEquals(0, recent.released);
    // At 30 s the cutoff is 20 s, so recent goes, and old, already removed, is not released twice.
    worker.idleFor(Duration.ofSeconds(10));
    assertEquals(1, old.released);
    assertEquals(1, recent.released);
  }

  @Test
  public void circularIndexWrapsAcrossTheEnd() {
    CircularIndex index = new CircularIndex(10);
    // On size 10, -3 wraps to 7 and 13 wraps to 3.
    assertEquals(7, index.wrap(-3));
    assertEquals(3, index.wrap(13));
    // From 8 with 4, the window runs to 8 + 4 = 12, which wraps to 2, so 1 and 2 are inside and 5
    // is not.
    assertTrue(index.isInRange(8, 1, 4));
    assertTrue(index.isInRange(8, 2, 4)); // the end is inclusive
    assertFalse(index.isInRange(8, 5, 4));
    // The list holds 4 indices, starting at 8 and wrapping after 9.
    assertEquals(Arrays.asList(8, 9, 0, 1), index.getWrappedIndices(8, 4));
  }

  @Test
  public void closingACachedFrameReleasesItsBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    // The releaser recycles the bitmap when the reference is closed.
    CloseableReference<Bitmap> reference = CloseableReference.of(bitmap, Bitmap::recycle);
    // Closing the frame closes its reference, which invalidates it and runs the releaser.
    new CachedFrame(0, reference).close();
    assertFalse(reference.isValid());
    assertTrue(bitmap.isRecycled());
  }

  /**
   * The fields are volatile because the tuner writes the size on its worker thread while the test
   * reads it on its own thread.
   */
  private static final class Anim implements CacheableAnimation {
    final int max;
    volatile int size;

    Anim(int max, int size) {
      this.max = max;
      this.size = size;
    }

    @Override public int getMaxCacheSize() { return max; }
    @Override public int getCacheSize() { return size; }
    @Override public void setCacheSize(int cacheSize) { size = cacheSize; }
  }

  /**
   * Counts release calls; the other loader operations do nothing.
   */
  private static final class Loader implements FrameLoader {
    volatile int released;

    @Override public void release() { released++; }
    @Override public void loadFrame(int frameIndex, int generation, Function0 loadFn) {}
    @Override public FrameResult fetchFrame(int frameIndex, int width, int height) { return null; }
    @Override public void clear() {}
    @Override public void removeFrame(int frameIndex) {}
  }
}

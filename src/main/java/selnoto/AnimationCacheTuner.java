/*
 * Resizes animation frame caches from how well recent frames were served. Renderers call
 * recordFrameResult per frame, which bumps one of three shared counters and registers a step of
 * 20% of that animation's maximum cache size. Every two seconds runAdjust, on a dedicated handler
 * thread, reads and resets the counters, shrinks or grows each registered cache by its step, and
 * forgets the registrations. Every ten seconds runEvict passes a cutoff ten seconds in the past to
 * FrameLoaderRegistry. Both tasks are posted when the class loads and repost themselves each run.
 */
package selnoto;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import animation.CacheableAnimation;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.RangesKt;

/**
 * Automatically recompute the effective size of the cache for each animation.
 *
 * The tuner provides "rewards" and "punishments" to the bounded caches.
 */

public final class AnimationCacheTuner {

   public static final AnimationCacheTuner INSTANCE = new AnimationCacheTuner();

   private static final AtomicInteger successCount = new AtomicInteger(0);

   private static final AtomicInteger nearestCount = new AtomicInteger(0);

   private static final AtomicInteger missingCount = new AtomicInteger(0);

   /**
    * Maps each animation seen in the current window to its step size; cleared after each window
    * that saw frames.
    */
   private static final ConcurrentHashMap<CacheableAnimation, Integer> animationBudgets = new ConcurrentHashMap<>();

   private static final Lazy<Handler> handlerLazy = LazyKt.lazy(AnimationCacheTuner::createHandler);

   private static final Runnable adjustTask = AnimationCacheTuner::runAdjust;

   private static final Runnable evictTask = AnimationCacheTuner::runEvict;

   private AnimationCacheTuner() {
   }

   private static final void runAdjust() {
      // getAndSet(0) makes each two-second window count from zero.
      float successes = successCount.getAndSet(0);
      float nearest = nearestCount.getAndSet(0);
      float missing = missingCount.getAndSet(0);
      float total = successes + nearest + missing;
      // A window with no reports leaves sizes and registrations untouched.
      if (total > 0.0F) {
         float successRatio = successes / total;
         float nearestRatio = nearest / total;
         float missingRatio = missing / total;
         // Too many approximate or missing frames shrink the budgets, an almost perfect hit rate grows them.
         if (nearestRatio > 0.25F || missingRatio > 0.1F) {
            for (Map.Entry<CacheableAnimation, Integer> entry : animationBudgets.entrySet()) {
               CacheableAnimation key = entry.getKey();
               int budget = entry.getValue();
               INSTANCE.applyCacheDelta(key, -budget);
            }
         } else if (successRatio > 0.98F) {
            for (Map.Entry<CacheableAnimation, Integer> entry : animationBudgets.entrySet()) {
               CacheableAnimation key = entry.getKey();
               int budget = entry.getValue();
               INSTANCE.applyCacheDelta(key, budget);
            }
         }

         animationBudgets.clear();
      }

      INSTANCE.scheduleAdjust();
   }

   private static final void runEvict() {
      long cutoff = System.currentTimeMillis() - 10000L;
      FrameLoaderRegistry.Companion.evictOlderThan(new Date(cutoff));
      INSTANCE.scheduleEvict();
   }

   private final Handler getHandler() {
      return handlerLazy.getValue();
   }

   private static final Handler createHandler() {
      // One looper thread runs both tasks one after another, so adjust and evict never overlap.
      HandlerThread thread = new HandlerThread("FrescoAnimationWorker");
      thread.start();
      return new Handler(thread.getLooper());
   }

   private final boolean scheduleEvict() {
      return this.getHandler().postDelayed(evictTask, 10000L);
   }

   private final boolean scheduleAdjust() {
      return this.getHandler().postDelayed(adjustTask, 2000L);
   }

   private final void applyCacheDelta(CacheableAnimation animation, int delta) {
      // Size stays between half the maximum (at least 1) and the maximum: with max 100 and step
      // 20, 100 shrinks to 80, 60, then clamps at 50.
      int minSize = (int)RangesKt.coerceAtLeast(animation.getMaxCacheSize() * 0.5F, 1.0F);
      int newSize = RangesKt.coerceIn(animation.getCacheSize() + delta, minSize, animation.getMaxCacheSize());
      if (newSize != animation.getCacheSize()) {
         animation.setCacheSize(newSize);
      }
   }

   public final void recordFrameResult(CacheableAnimation animation, FrameResult frameResult) {
      if (!animationBudgets.containsKey(animation)) {
         // Truncated toward zero, so max 12 gives a step of 2 and max 4 gives 0, which leaves that
         // cache unchanged.
         animationBudgets.put(animation, (int)(animation.getMaxCacheSize() * 0.2F));
      }

      switch (frameResult.getType()) {
         case SUCCESS:
            successCount.incrementAndGet();
            return;
         case NEAREST:
            nearestCount.incrementAndGet();
            return;
         case MISSING:
            missingCount.incrementAndGet();
            return;
      }
   }

   static {
      // Sits after the field initializers, so the handler and both tasks exist when first posted.
      INSTANCE.getHandler().post(adjustTask);
      INSTANCE.getHandler().post(evictTask);
   }
}

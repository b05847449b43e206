/*
 * Lets a caller read an animation's cache ceiling and current size, and set a new size.
 */
package animation;

/**
 * An animation whose frame cache size AnimationCacheTuner adjusts, between half its maximum (at
 * least 1) and its maximum.
 */
public interface CacheableAnimation {

   int getMaxCacheSize();

   int getCacheSize();

   void setCacheSize(int cacheSize);
}

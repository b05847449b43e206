package app.context;

import animation.CacheableAnimation;

/**
 * Interface for context provider
 */
public interface ContextProvider
    {
    /**
     * Gets context from provider.
     * @return context of provider.
     */
     CacheableAnimation getContext();
    }

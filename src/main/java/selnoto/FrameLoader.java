/*
 * Contract for frame loaders: request loads by index and generation, fetch results at a given
 * size, remove one frame or clear all.
 */
package selnoto;

import kotlin.jvm.functions.Function0;

public interface FrameLoader {

    void loadFrame(int frameIndex, int generation, Function0 loadFn);

    FrameResult fetchFrame(int frameIndex, int intrinsicWidth, int intrinsicHeight);

    void clear();

    void removeFrame(int frameIndex);

    void release();

    abstract class FrameLoaderDefaults {

        public static void onAttach(FrameLoader loader) {
        }
    }
}

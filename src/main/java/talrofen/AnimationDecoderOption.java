/*
 * Defines four boolean Glide request options that the animation decoders read to refuse one format
 * each. Each key carries the class path, so it cannot clash with other options in an Options map.
 */
package talrofen;

import com.bumptech.glide.load.Option;

/**
 * Glide options that switch off one animated format each; every flag is false by default.
 */
public final class AnimationDecoderOption {

   /**
    * Option.memory keeps the flag out of Glide's disk cache key, so setting it does not create
    * separate disk cache entries.
    */
   public static final Option<Boolean> DISABLE_ANIMATION_GIF_DECODER =
      Option.memory("talrofen.AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER", false);

   public static final Option<Boolean> DISABLE_ANIMATION_WEBP_DECODER =
      Option.memory("talrofen.AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER", false);

   public static final Option<Boolean> DISABLE_ANIMATION_APNG_DECODER =
      Option.memory("talrofen.AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER", false);

   public static final Option<Boolean> DISABLE_ANIMATION_AVIF_DECODER =
      Option.memory("talrofen.AnimationDecoderOption.DISABLE_ANIMATION_AVIF_DECODER", false);

   private AnimationDecoderOption() {
   }
}

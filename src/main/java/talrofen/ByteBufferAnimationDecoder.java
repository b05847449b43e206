/*
 * Glide decoder that turns an in-memory buffer into an animated-image frame sequence decoder.
 * handles probes signatures in WebP, APNG, GIF, AVIF order, skipping any format switched off in
 * Options. decode probes the same order but ignores those options, picks the first match, and
 * wraps it in a Resource whose size is the buffer limit and whose recycle stops the decoder. No
 * match makes decode return null.
 */
package talrofen;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.apng.decode.APNGParser;
import com.github.penfeizhou.animation.avif.decode.AVIFDecoder;
import com.github.penfeizhou.animation.avif.decode.AVIFParser;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.gif.decode.GifDecoder;
import com.github.penfeizhou.animation.gif.decode.GifParser;
import com.github.penfeizhou.animation.io.ByteBufferReader;
import com.github.penfeizhou.animation.loader.ByteBufferLoader;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;
import com.github.penfeizhou.animation.webp.decode.WebPParser;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferAnimationDecoder implements ResourceDecoder<ByteBuffer, FrameSeqDecoder> {

   @Override
   public boolean handles(ByteBuffer source, Options options) {
      return canDecode(source, options);
   }

   @Override
   public Resource<FrameSeqDecoder> decode(ByteBuffer source, int width, int height, Options options) {
      // Rewinds to position 0 on every request, so the decoder reads from the start whatever
      // position earlier reads left.
      ByteBufferLoader loader = new ByteBufferLoader() {
         @Override
         public ByteBuffer getByteBuffer() {
            ((Buffer) source).position(0);
            return source;
         }
      };
      FrameSeqDecoder decoder;
      // Each probe gets its own reader; the first signature that matches wins, so a buffer
      // matching several formats decodes as the earliest.
      if (WebPParser.isAWebP(new ByteBufferReader(source))) {
         decoder = new WebPDecoder(loader, null);
      } else if (APNGParser.isAPNG(new ByteBufferReader(source))) {
         decoder = new APNGDecoder(loader, null);
      } else if (GifParser.isGif(new ByteBufferReader(source))) {
         decoder = new GifDecoder(loader, null);
      } else {
         if (!AVIFParser.isAVIF(new ByteBufferReader(source))) {
            return null;
         }

         decoder = new AVIFDecoder(loader, null);
      }

      // Reports buffer limit as the resource size, e.g. a 10240-byte file counts as 10240 bytes in
      // Glide's accounting.
      return new DecodedAnimationResource(decoder, source.limit());
   }

   public boolean canDecode(ByteBuffer source, Options options) {
      // && short-circuits, so a disabled format's signature is never probed.
      if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER) && WebPParser.isAWebP(new ByteBufferReader(source))) {
         return true;
      } else if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER) && APNGParser.isAPNG(new ByteBufferReader(source))) {
         return true;
      } else if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER) && GifParser.isGif(new ByteBufferReader(source))) {
         return true;
      } else {
         return !options.get(AnimationDecoderOption.DISABLE_ANIMATION_AVIF_DECODER) && AVIFParser.isAVIF(new ByteBufferReader(source));
      }
   }

   private static class DecodedAnimationResource implements Resource<FrameSeqDecoder> {

      private final FrameSeqDecoder decoder;

      private final int size;

      DecodedAnimationResource(FrameSeqDecoder decoder, int size) {
         this.decoder = decoder;
         this.size = size;
      }

      @Override
      public Class<FrameSeqDecoder> getResourceClass() {
         return FrameSeqDecoder.class;
      }

      @Override
      public FrameSeqDecoder get() {
         return this.decoder;
      }

      @Override
      public int getSize() {
         return this.size;
      }

      @Override
      public void recycle() {
         this.decoder.stop();
      }
   }
}

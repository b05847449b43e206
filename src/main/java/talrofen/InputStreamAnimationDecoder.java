/*
 * Adapts input streams to a byte-buffer decoder. handles probes the stream itself for the same
 * four signatures under the same option switches. decode reads the whole stream into a byte array,
 * wraps it in a ByteBuffer and passes it, with the requested width, height and options, to the
 * wrapped decoder, whose result it returns. If reading fails decode returns null and nothing is
 * delegated.
 */
package talrofen;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.github.penfeizhou.animation.apng.decode.APNGParser;
import com.github.penfeizhou.animation.avif.decode.AVIFParser;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.gif.decode.GifParser;
import com.github.penfeizhou.animation.io.StreamReader;
import com.github.penfeizhou.animation.webp.decode.WebPParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class InputStreamAnimationDecoder implements ResourceDecoder<InputStream, FrameSeqDecoder> {

   private final ResourceDecoder<ByteBuffer, FrameSeqDecoder> decoder;

   public InputStreamAnimationDecoder(ResourceDecoder<ByteBuffer, FrameSeqDecoder> decoder) {
      this.decoder = decoder;
   }

   private static byte[] readAllBytes(InputStream source) {
      // Starts at 16 KiB and grows as needed; reads also go in 16 KiB chunks.
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);

      try {
         byte[] data = new byte[16384];
         int read;
         while ((read = source.read(data)) != -1) {
            outputStream.write(data, 0, read);
         }

         outputStream.flush();
      } catch (IOException e) {
         // Any read error discards what was read so far and signals failure with null.
         return null;
      }

      return outputStream.toByteArray();
   }

   @Override
   public boolean handles(InputStream source, Options options) {
      return canDecode(source, options);
   }

   @Override
   public Resource<FrameSeqDecoder> decode(InputStream source, int width, int height, Options options) throws IOException {
      byte[] array = readAllBytes(source);
      if (array == null) {
         return null;
      } else {
         // The buffer wraps the array without copying, starting at position 0 with limit equal to
         // the byte count.
         ByteBuffer buffer = ByteBuffer.wrap(array);
         return this.decoder.decode(buffer, width, height, options);
      }
   }

   public boolean canDecode(InputStream source, Options options) {
      // Each probe builds a new StreamReader over the same stream; the first enabled format that
      // matches returns true.
      if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER) && WebPParser.isAWebP(new StreamReader(source))) {
         return true;
      } else if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER) && APNGParser.isAPNG(new StreamReader(source))) {
         return true;
      } else if (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER) && GifParser.isGif(new StreamReader(source))) {
         return true;
      } else {
         return !options.get(AnimationDecoderOption.DISABLE_ANIMATION_AVIF_DECODER) && AVIFParser.isAVIF(new StreamReader(source));
      }
   }
}

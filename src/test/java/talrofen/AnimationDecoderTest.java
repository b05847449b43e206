/*
 * Checks the animation decoders against minimal header bytes for WebP, APNG, GIF and AVIF. The
 * buffer decoder's probe must accept each format unless that format's own disable flag is set. The
 * stream decoder must yield the matching FrameSeqDecoder subclass in a Glide resource whose
 * recycle stops playback.
 */
package talrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.github.penfeizhou.animation.apng.decode.APNGDecoder;
import com.github.penfeizhou.animation.avif.decode.AVIFDecoder;
import com.github.penfeizhou.animation.decode.FrameSeqDecoder;
import com.github.penfeizhou.animation.gif.decode.GifDecoder;
import com.github.penfeizhou.animation.webp.decode.WebPDecoder;
import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimationDecoderTest {

  // Latin-1 text, one byte per char; each sequence carries only what its format's probe checks.
  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }

  // RIFF/WEBP with a VP8X chunk (10-byte payload) whose animation flag (0x02) is set.
  private static final byte[] WEBP = bytes("RIFF\26\0\0\0WEBPVP8X\12\0\0\0\2\0\0\0\0\0\0\0\0\0");
  // PNG signature and an acTL chunk (1 frame, endless, zero CRC): the probe looks for acTL only.
  private static final byte[] APNG = bytes("\211PNG\r\n\32\n\0\0\0\10acTL\0\0\0\1\0\0\0\0\0\0\0\0");
  private static final byte[] GIF = bytes("GIF89a");
  // A 16-byte ftyp box with major brand 'avif'.
  private static final byte[] AVIF = bytes("\0\0\0\20ftypavif\0\0\0\0");
  // An HEIF still image's ftyp box: none of the four formats.
  private static final byte[] NONE = bytes("\0\0\0\20ftypheic\0\0\0\0");

  /**
   * FORMATS, DECODERS and FLAGS are parallel arrays, so one index names the same format in each;
   * the format != flag check relies on that order.
   */
  private static final byte[][] FORMATS = {WEBP, APNG, GIF, AVIF};
  private static final Class<?>[] DECODERS = {WebPDecoder.class, APNGDecoder.class, GifDecoder.class, AVIFDecoder.class};
  /**
   * Java forbids generic array creation, so a raw Option array is assigned to the typed field.
   */
  private static final Option<Boolean>[] FLAGS = new Option[] {
      AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER, AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER,
      AnimationDecoderOption.DISABLE_ANIMATION_GIF_DECODER, AnimationDecoderOption.DISABLE_ANIMATION_AVIF_DECODER};

  @Test
  public void handlesEachFormatUnlessItsOwnFlagIsSet() {
    // One decoder serves every check, since the options come with each handles call.
    ByteBufferAnimationDecoder decoder = new ByteBufferAnimationDecoder();
    for (int format = 0; format < FORMATS.length; format++) {
      // With default options, where every flag is false, each format is accepted.
      assertTrue("format " + format, decoder.handles(ByteBuffer.wrap(FORMATS[format]), new Options()));
      for (int flag = 0; flag < FLAGS.length; flag++) {
        Options options = new Options().set(FLAGS[flag], true);
        // Only the flag at the format's own index refuses it; the other three flags leave it
        // accepted.
        assertEquals("format " + format + ", flag " + flag,
            format != flag, decoder.handles(ByteBuffer.wrap(FORMATS[format]), options));
      }
    }
    // A file type the probe does not know is refused even with no flags set.
    assertFalse(decoder.handles(ByteBuffer.wrap(NONE), new Options()));
  }

  @Test
  public void decodesStreamIntoTheFormatsDecoderThatRecycleStops() throws Exception {
    // The stream decoder delegates to the buffer decoder it is given.
    InputStreamAnimationDecoder decoder = new InputStreamAnimationDecoder(new ByteBufferAnimationDecoder());
    for (int format = 0; format < FORMATS.length; format++) {
      Resource<FrameSeqDecoder> resource =
          decoder.decode(new ByteArrayInputStream(FORMATS[format]), 0, 0, new Options());
      assertSame(DECODERS[format], resource.get().getClass());
      assertSame(FrameSeqDecoder.class, resource.getResourceClass());
      // The resource size is the input's byte count.
      assertEquals(FORMATS[format].length, resource.getSize());
    }
    // recycle() is the same for every format. The worker loopers are paused, so start() stays
    // INITIALIZING (running) instead of failing on these header-only bytes and stopping by itself.
    Resource<FrameSeqDecoder> resource = decoder.decode(new ByteArrayInputStream(WEBP), 0, 0, new Options());
    // Every looper but the main one is taken as a decoder worker.
    List<Looper> workers = new ArrayList<>(ShadowLooper.getAllLoopers());
    workers.remove(Looper.getMainLooper());
    workers.forEach(looper -> shadowOf(looper).pause());
    resource.get().start();
    assertTrue(resource.get().isRunning());
    // Recycling the resource stops the decoder.
    resource.recycle();
    assertFalse(resource.get().isRunning());
    // Unpausing leaves the loopers free to run later work.
    workers.forEach(looper -> shadowOf(looper).unPause());
    // A stream of no known format decodes to null rather than throwing.
    assertNull(decoder.decode(new ByteArrayInputStream(NONE), 0, 0, new Options()));
  }
}

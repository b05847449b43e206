package org.aomedia.avif.android;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for libavif's Android decoder, whose work is done in an Android native library that the
 * JVM can't load. It holds only the check that the AVIF parser calls, done here in Java: the data
 * opens with an ISO-BMFF 'ftyp' box whose major or compatible brand is 'avif' or 'avis'.
 */
public class AvifDecoder {

  private static final int FTYP = 0x66747970;
  private static final int AVIF = 0x61766966;
  private static final int AVIS = 0x61766973;

  public static boolean isAvifImage(ByteBuffer buffer) {
    ByteBuffer encoded = buffer.duplicate().order(ByteOrder.BIG_ENDIAN);
    int start = encoded.position();
    if (encoded.remaining() < 16 || encoded.getInt(start + 4) != FTYP) {
      return false;
    }
    long boxSize = encoded.getInt(start) & 0xFFFFFFFFL;
    if (boxSize < 16 || boxSize > encoded.remaining()) {
      return false;
    }
    // Bytes 8-11 hold the major brand, 12-15 the minor version, the rest compatible brands.
    for (int offset = 8; offset + 4 <= boxSize; offset += 4) {
      int brand = encoded.getInt(start + offset);
      if (offset != 12 && (brand == AVIF || brand == AVIS)) {
        return true;
      }
    }
    return false;
  }
}

package talrofen;

import X4.h_2;
import X4.j_2;

import Z4.v_2;

import com.github.penfeizhou.animation.io.d_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import talrofen.a_2;

import p8.m_2;

public class InputStreamAnimationDecoder implements j_2 {

   private final j_2 decoder;

   public InputStreamAnimationDecoder(j_2 decoder) {
      this.decoder = decoder;
   }

   /**
    * Reads the stream to its end in 16 KiB chunks; any IOException yields null instead of partial
    * data.
    */
   private static byte[] readAllBytes(InputStream source) {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);

      try {
         byte[] data = new byte[16384];

         while (true) {
            int read;
            while ((read = source.read(data)) != -1) {
               outputStream.write(data, 0, read);
            }

            outputStream.flush();
            break;
         }
      } catch (IOException e) {
         return null;
      }

      return outputStream.toByteArray();
   }

   @Override
   public boolean a(Object source, h_2 options) {
      return canDecode((InputStream) source, options);
   }

   @Override
   public v_2 b(Object source, int width, int height, h_2 options) throws IOException {
      return decode((InputStream) source, width, height, options);
   }

   public v_2 decode(InputStream source, int width, int height, h_2 options) throws IOException {
      // The whole stream is held in memory, then handed to the wrapped decoder as a ByteBuffer; a
      // read failure yields null.
      byte[] array = readAllBytes(source);
      if (array == null) {
         return null;
      } else {
         ByteBuffer buffer = ByteBuffer.wrap(array);
         return this.decoder.b(buffer, width, height, options);
      }
   }

   public boolean canDecode(InputStream source, h_2 options) {
      // The flag rules and probe order are the same as in the ByteBuffer decoder, and each probe
      // wraps the same stream.
      if (!(Boolean)options.c(a_2.b) && m_2.a(new d_2(source))) {
         return true;
      } else if (!(Boolean)options.c(a_2.c) && d8.d_2.a(new d_2(source))) {
         return true;
      } else if (!(Boolean)options.c(a_2.a) && k8.h_2.b(new d_2(source))) {
         return true;
      } else {
         return !(Boolean)options.c(a_2.e) && g8.c_2.a(new d_2(source));
      }
   }
}

package talrofen;

import X4.h_2;
import X4.j_2;

import Z4.v_2;

import d8.d_2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import k8.g_2;

import talrofen.a_2;

import p8.l_2;
import p8.m_2;

public class ByteBufferAnimationDecoder implements j_2 {

   @Override
   public boolean a(Object source, h_2 options) {
      return canDecode((ByteBuffer) source, options);
   }

   @Override
   public v_2 b(Object source, int width, int height, h_2 options) {
      return decode((ByteBuffer) source, width, height, options);
   }

   public v_2 decode(ByteBuffer source, int width, int height, h_2 options) {
      n8.a_2 loader = new n8.a_2() {
         @Override
         public ByteBuffer b() {
            ((Buffer) source).position(0);
            return source;
         }
      };
      com.github.penfeizhou.animation.decode.b_2 decoder;
      // Formats are probed in a fixed order and the first match wins; no match returns null.
      if (m_2.a(new com.github.penfeizhou.animation.io.a_2(source))) {
         decoder = new l_2(loader, null);
      } else if (d_2.a(new com.github.penfeizhou.animation.io.a_2(source))) {
         decoder = new d8.b_2(loader, null);
      } else if (k8.h_2.b(new com.github.penfeizhou.animation.io.a_2(source))) {
         decoder = new g_2(loader, null);
      } else {
         if (!g8.c_2.a(new com.github.penfeizhou.animation.io.a_2(source))) {
            return null;
         }

         decoder = new g8.a_2(loader, null);
      }

      // The reported size is the encoded byte count from the limit, not the decoded frame memory.
      return new DecodedAnimationResource(decoder, source.limit());
   }

   public boolean canDecode(ByteBuffer source, h_2 options) {
      // A format is offered only while its option flag is false, and the order matches decode.
      if (!(Boolean)options.c(a_2.b) && m_2.a(new com.github.penfeizhou.animation.io.a_2(source))) {
         return true;
      } else if (!(Boolean)options.c(a_2.c) && d_2.a(new com.github.penfeizhou.animation.io.a_2(source))) {
         return true;
      } else if (!(Boolean)options.c(a_2.a) && k8.h_2.b(new com.github.penfeizhou.animation.io.a_2(source))) {
         return true;
      } else {
         return !(Boolean)options.c(a_2.e) && g8.c_2.a(new com.github.penfeizhou.animation.io.a_2(source));
      }
   }

   private static class DecodedAnimationResource implements v_2 {

      private final com.github.penfeizhou.animation.decode.b_2 decoder;

      private final int size;

      DecodedAnimationResource(com.github.penfeizhou.animation.decode.b_2 decoder, int size) {
         this.decoder = decoder;
         this.size = size;
      }

      @Override
      public Class b() {
         return com.github.penfeizhou.animation.decode.b_2.class;
      }

      @Override
      public com.github.penfeizhou.animation.decode.b_2 get() {
         return this.decoder;
      }

      @Override
      public int a() {
         return this.size;
      }

      @Override
      public void recycle() {
         this.decoder.U();
      }
   }
}

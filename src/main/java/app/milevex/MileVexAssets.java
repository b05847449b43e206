/*
 * Builds a fixed catalog of bundled static files (an HTML frame, scripts and WOFF fonts) and a
 * fixed list of HTTP response headers to serve with them. The static initializer fills both once,
 * when the class loads. The headers become an ordered list of name/value pairs. The assets become
 * a map from request path to an AssetEntry holding the bundled resource location, its expected
 * SHA-256 digest and its content type. Callers reach the data through the singleton and its two
 * getters, which return the same shared collections on every call.
 */
package app.milevex;

import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Final with a private constructor, so the single instance below is the only one. Its state is
 * entirely static and immutable after class initialization.
 */
public final class MileVexAssets {
   /**
    * This initializer runs before the static block below. It works only because the constructor
    * reads neither headers nor assets. If the constructor ever used them, it would see null.
    */
   public static final MileVexAssets instance = new MileVexAssets();
   // Response header name/value pairs
   private static final List<Pair<String, String>> headers;
   // Request path -> bundled asset with its SHA-256 and content type
   private static final Map<String, AssetEntry> assets;

   static {
      // Tells browsers not to guess a MIME type, so each asset is handled strictly by the content
      // type recorded in its AssetEntry.
      Pair contentTypeOptions = TuplesKt.to("X-Content-Type-Options", "nosniff");
      // max-age 31536000 is 365 days × 86400 seconds. With immutable, browsers keep a copy for
      // that whole year without revalidating. Changing a file's bytes under an existing path may
      // therefore never reach cached clients, so changed content needs a new request path.
      Pair cacheControl = TuplesKt.to("Cache-Control", "public, max-age=31536000, immutable");
      // Browsers send no Referer header when these assets load further resources or navigate.
      Pair referrerPolicy = TuplesKt.to("Referrer-Policy", "no-referrer");
      // Every fetch type defaults to nothing, and each source kind is then reopened mostly to the
      // same origin. The frame-ancestors list is the only set of origins allowed to embed these
      // responses. The sandbox directive restricts the document to scripts, same-origin access and
      // forms, although form-action 'none' still blocks form submission.
      Pair contentSecurityPolicy = TuplesKt.to(
         "Content-Security-Policy",
         "default-src 'none'; script-src 'self' 'unsafe-inline' 'unsafe-eval' 'wasm-unsafe-eval'; style-src 'self' 'unsafe-inline'; connect-src 'self'; img-src 'self' data: blob:; media-src 'self' data: blob:; font-src 'self' data:; frame-src 'none'; object-src 'none'; base-uri 'self'; form-action 'none'; frame-ancestors https://cards.example https://www.cards.example https://studio.example https://www.studio.example https://partner.example; sandbox allow-scripts allow-same-origin allow-forms"
      );
      // An empty allowlist () turns each listed browser feature off for the document and for every
      // frame inside it.
      Pair permissionsPolicy = TuplesKt.to(
         "Permissions-Policy",
         "camera=(), microphone=(), geolocation=(), payment=(), usb=(), clipboard-read=(), clipboard-write=()"
      );
      // Browsers refuse to load these responses into cross-origin pages as no-cors subresources,
      // such as script, image or font tags.
      Pair resourcePolicy = TuplesKt.to("Cross-Origin-Resource-Policy", "same-origin");
      // Order here is the order of the six pairs. Any caller that writes them out in sequence will
      // emit them in this order.
      headers = CollectionsKt.listOf(contentTypeOptions, cacheControl, referrerPolicy, contentSecurityPolicy, permissionsPolicy, resourcePolicy);
      // Each key is the resource location with its leading card-shell folder replaced by a slash.
      // For example, /frame/v8.html maps to card-shell/frame/v8.html. New entries should keep that
      // pairing and one of the three content types used here.
      Pair[] assetPairs = new Pair[]{
         TuplesKt.to(
            "/frame/v8.html",
            new AssetEntry(
               "card-shell/frame/v8.html", "b9fc113435fabc0583184762133855c873601655525e1c26d735ca29494227ba", "text/html"
            )
         ),
         TuplesKt.to(
            "/vendor/jquery-3.7.1.min.js",
            new AssetEntry(
               "card-shell/vendor/jquery-3.7.1.min.js",
               "fc9a93dd241f6b045cbff0481cf4e1901becd0e12fb45166a8f17f95823f0b1a",
               "text/javascript"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_AMS-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_AMS-Regular.woff",
               "3de784d07b9fa8f104c10928a878ee879cf3305cae5195cba663c9c2bb0195eb",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Calligraphic-Bold.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Calligraphic-Bold.woff",
               "af04542b29eaac04550a140c5f1760a649783989426f2540855bf4157819367d",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Calligraphic-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Calligraphic-Regular.woff",
               "26683bf201fb258a2237d9754616de9d4ecf4cc1cd39dd1902476df7d75f1d16",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Fraktur-Bold.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Fraktur-Bold.woff",
               "721921bab0d001ebff0206c24cb5de6ca136467bf1843a7aa32030ba061d1e92",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Fraktur-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Fraktur-Regular.woff",
               "870673df72e70f87c91a5a317d558c2c3b54392264ad79bbadc6d424ae8765fe",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Bold.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Bold.woff",
               "88b98cad3688915e50da55553ff6ad185e0dce134b47f176e91b100f8a9b175c",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Italic.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Italic.woff",
               "355254db9ca10a09a3b5f0929d74eb4670f44fbe864c07526a06213e0a0caf6c",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Main-Regular.woff",
               "1cb1c39ea642f26a4dfed230b4aea1c3c218689421f6e9c0a7c1811693c4fa07",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-BoldItalic.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-BoldItalic.woff",
               "8ea8dbb1b02e6f730f55b4cb5d413b785b9f5c39807d0a0fa7da206a0824a457",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-Italic.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-Italic.woff",
               "a009bea404f7a500ded48f8b9ad9cf16e12504b3195dd9e25975289b8256b0f0",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Math-Regular.woff",
               "c01d3321e89b403c4b811aa153c4e618eda3421f92d8a072a02c8d190782a191",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Bold.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Bold.woff",
               "32792104b5ef69eded905b6d1598ed05d8087684d38e7a94d52e3c38ba16f47e",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Italic.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Italic.woff",
               "fc6ddf5df402b263cfb158aed8e89972542c34b719cd87b1db30461985f7bd5b",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_SansSerif-Regular.woff",
               "b418136e3b384baaadecb70bd3c48a8da9825210130b2897db808c44efc883cb",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Script-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Script-Regular.woff",
               "af96f67d7accf5fd2a4a682d0b9f8b339f8ea6fe34c310c1694c8ba7f6ddc96f",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size1-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size1-Regular.woff",
               "c49810b53ecc0d87d8028762c518924197dd9d3f905b08f99ea241301085b9cb",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size2-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size2-Regular.woff",
               "30e889b58cbc51adfbb038ab1a96dc4025aa3542a3cff7712fc55ece510675e2",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size3-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size3-Regular.woff",
               "5cda41563a095bd70c78e2dda13d0f8cb922c71c90fffd0a0044c65173a66e83",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size4-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Size4-Regular.woff",
               "3bc6ecaae7ecf6f8d7f8ea07bddbaca8601e2cb6e89d6aef58e78d9f6d8a398f",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Typewriter-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Typewriter-Regular.woff",
               "c56da8d69f1a0208b8e0703656c3264b6dd748bd452524c82b0385b60f6a68c1",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Vector-Bold.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Vector-Bold.woff",
               "36e0d72d8a7afc696a3e7a5c7369807634640de9b02257bca447bdf126221a27",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Vector-Regular.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Vector-Regular.woff",
               "72bc573386dd1d48c5bbd286302ca9e3400c5eb0f298e7cfbf945b9d08fc688f",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Zero.woff",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Zero.woff",
               "481e39042508ae313a60618af1e37146ab93e9324c98e4c78b8f17fe55d41e0b",
               "font/woff"
            )
         ),
         TuplesKt.to(
            "/vendor/mathjax-3.2.2/tex-chtml-full.js",
            new AssetEntry(
               "card-shell/vendor/mathjax-3.2.2/tex-chtml-full.js",
               "91b005503c5d1f0958bf4d73ada1a3be33596b2c4ab5da22277f1b0d3149b5a4",
               "text/javascript"
            )
         )
      };
      // Kotlin's mapOf keeps insertion order. If a request path were listed twice, the later pair
      // would silently replace the earlier one, so keys must stay unique.
      assets = MapsKt.mapOf(assetPairs);
   }

   /**
    * Private so that no other code can create a second instance.
    */
   private MileVexAssets() {
   }

   /**
    * Returns the shared map built at class load. A path absent from it gives null from get, so
    * callers must handle unknown paths themselves. The map is shared across all callers, so it
    * must not be modified.
    */
   public final Map<String, AssetEntry> getAssets() {
      return assets;
   }

   /**
    * Returns the same header list to every caller. Any caller that attaches these headers applies
    * the full set of six to each asset regardless of content type.
    */
   public final List<Pair<String, String>> getHeaders() {
      return headers;
   }

   /**
    * Immutable value holder pairing one bundled resource with the metadata needed to serve and
    * check it. The constructor does no validation, so each argument is taken exactly as given.
    */
   public static final class AssetEntry {
      /**
       * Location of the file within the bundled resources, written without a leading slash and
       * always under the card-shell folder in the catalog above.
       */
      private final String asset;
      /**
       * Expected SHA-256 of the file's bytes as 64 lowercase hexadecimal digits. Editing a bundled
       * file without updating this value makes the two disagree.
       */
      private final String sha256;
      /**
       * MIME type for the response. With nosniff set, this is the only type browsers will honor
       * for the file.
       */
      private final String contentType;

      /**
       * Arguments are stored in the order resource location, digest, content type. Swapping them
       * compiles silently, since all three are strings.
       */
      public AssetEntry(String asset, String sha256, String contentType) {
         this.asset = asset;
         this.sha256 = sha256;
         this.contentType = contentType;
      }

      /**
       * Returns the resource location as stored, without resolving it or checking that the file
       * exists.
       */
      public final String getAsset() {
         return asset;
      }

      /**
       * Returns one of text/html, text/javascript or font/woff for every entry in the catalog.
       */
      public final String getContentType() {
         return contentType;
      }

      /**
       * Returns the hexadecimal digest string as stored. Callers comparing it against computed
       * bytes must hex-encode their digest in lowercase to match.
       */
      public final String getSha256() {
         return sha256;
      }
   }
}

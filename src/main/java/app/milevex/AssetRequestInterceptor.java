/*
 * Serves bundled app assets in answer to web requests instead of letting them go to the network.
 * Callers register origins with allowOrigin, give the application's AssetManager to initialize,
 * then pass each request to shouldInterceptRequest, which yields a response or null. A response is
 * built only for a GET whose scheme and authority exactly match a registered origin, whose path is
 * a key in the MileVexAssets map, and whose asset bytes hash to the recorded SHA-256. All state is
 * static and shared across threads through concurrent collections and a volatile manager field.
 */
package app.milevex;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class AssetRequestInterceptor {

   public static final AssetRequestInterceptor INSTANCE = new AssetRequestInterceptor();

   private static final ConcurrentHashMap.KeySetView allowedOrigins = ConcurrentHashMap.newKeySet();

   /**
    * Keyed by asset name and stores failures as well as successes, so each asset is hashed at most
    * once unless two threads race on the first lookup.
    */
   private static final ConcurrentHashMap<String, Boolean> digestCache = new ConcurrentHashMap<>();

   private static final Regex originPattern = new Regex("^https://[a-z0-9.-]+(:[0-9]{1,5})?$");

   private static volatile AssetManager assetManager = null;

   private AssetRequestInterceptor() {
   }

   /** Only lower-case https origins (with an optional port) are accepted. */
   public static final boolean allowOrigin(String origin) {
      String lowerCase = origin.toLowerCase(Locale.ROOT);
      if (Intrinsics.areEqual(lowerCase, origin) && originPattern.matches(origin)) {
         allowedOrigins.add(origin);
         return true;
      }

      return false;
   }

   public static final void initialize(Context context) {
      // Only the first call stores a manager; later calls with other contexts are ignored.
      if (assetManager == null) {
         assetManager = context.getApplicationContext().getAssets();
      }

   }

   public static final WebResourceResponse shouldInterceptRequest(String method, String url) {
      // Nothing is served until at least one origin is registered, and any exception, including an
      // asset open failure, turns into null.
      try {
         return url != null && method != null && StringsKt.equals(method, "GET", true) && !allowedOrigins.isEmpty()
            ? interceptAsset(url)
            : null;
      } catch (Exception e) {
         return null;
      }
   }

   /** Assets are only served when their SHA-256 matches the expected digest; the result is cached per asset. */
   private final boolean verifyAssetHash(MileVexAssets.AssetEntry entry, AssetManager manager) {
      // A cached false short-circuits too, so a mismatching asset stays refused without being read
      // again.
      Boolean cached = digestCache.get(entry.getAsset());
      if (cached != null) {
         return cached;
      }

      boolean matches = false;
      MessageDigest digest;
      InputStream stream;
      try {
         digest = MessageDigest.getInstance("SHA-256");
         stream = manager.open(entry.getAsset(), AssetManager.ACCESS_STREAMING);
      } catch (Exception e) {
         digestCache.put(entry.getAsset(), matches);
         return matches;
      }

      try (stream) {
         // Hashes in 64 KiB chunks so the whole asset never has to sit in memory.
         byte[] buffer = new byte[65536];

         while (true) {
            int read = stream.read(buffer);
            if (read < 0) {
               break;
            }

            digest.update(buffer, 0, read);
         }
      } catch (Exception e) {
         // A read or close error is cached as a mismatch.
         digestCache.put(entry.getAsset(), matches);
         return matches;
      }

      try {
         byte[] hash = digest.digest();
         // Each byte becomes two lowercase hex digits with no separator and no truncation (limit
         // -1), e.g. 0x0a gives "0a", so the recorded digest must be 64 lowercase hex characters
         // to match.
         matches = Intrinsics.areEqual(
            ArraysKt.joinToString(hash, "", "", "", -1, "...", AssetRequestInterceptor::toHex),
            entry.getSha256()
         );
      } catch (Exception e) {
         // a failure while hashing counts as a mismatch
      }

      digestCache.put(entry.getAsset(), matches);
      return matches;
   }

   private static final WebResourceResponse interceptAsset(String rawUrl) throws IOException {
      AssetManager manager = assetManager;
      if (manager == null) {
         return null;
      } else {
         Uri uri = Uri.parse(rawUrl);
         String scheme = uri.getScheme();
         if (scheme == null) {
            return null;
         } else {
            String authority = uri.getEncodedAuthority();
            if (authority == null) {
               return null;
            } else if (uri.getEncodedUserInfo() != null) {
               return null;
            } else if (!allowedOrigins.contains(scheme + "://" + authority)) {
               return null;
            } else {
               MileVexAssets assets = MileVexAssets.instance;
               Map<String, MileVexAssets.AssetEntry> map = assets.getAssets();
               String path = uri.getEncodedPath();
               if (path == null) {
                  return null;
               } else {
                  // Lookup uses the encoded path only, so query and fragment are ignored and
                  // percent-encoding must match the map key exactly.
                  MileVexAssets.AssetEntry entry = map.get(path);
                  if (entry == null) {
                     return null;
                  } else if (!INSTANCE.verifyAssetHash(entry, manager)) {
                     return null;
                  } else {
                     LinkedHashMap<String, String> headers = new LinkedHashMap<>();

                     // Shared headers go in first; the Content-Type put afterwards replaces a
                     // shared header spelled exactly "Content-Type" but not one in another letter
                     // case.
                     for (Pair<String, String> header : assets.getHeaders()) {
                        headers.put(header.getFirst(), header.getSecond());
                     }

                     headers.put("Content-Type", entry.getContentType());
                     String charset = null;
                     if (StringsKt.startsWith(entry.getContentType(), "text/", false)) {
                        charset = "utf-8";
                     }

                     // Opens the asset a second time for the body, separate from the stream used
                     // for hashing; the returned response carries that stream.
                     return new WebResourceResponse(entry.getContentType(), charset, 200, "OK", headers, manager.open(entry.getAsset(), AssetManager.ACCESS_STREAMING));
                  }
               }
            }
         }
      }
   }

   private static final CharSequence toHex(Byte value) {
      return String.format("%02x", value);
   }
}

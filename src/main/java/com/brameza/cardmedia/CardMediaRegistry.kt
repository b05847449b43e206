/*
 * Serves cached card media files to WebViews, keyed by an integer tag. A tag is registered with an
 * origin, an owner and a deck; callers then add named CardEntry records, an optional allow-list
 * and recently seen text. intercept only answers GET requests for origin/m/<98-char token>/<name>.
 * It checks that the token decodes to the tag's owner and deck, finds a file whose length and
 * SHA-256 match a known copy, and returns a full, ranged or focused-JSON response. State lives in
 * two concurrent maps, and registerOrigin must be called first or the other tag methods do
 * nothing.
 */
package com.brameza.cardmedia

import android.net.Uri
import android.util.Base64
import android.webkit.WebResourceResponse

import app.milevex.AssetRequestInterceptor

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object CardMediaRegistry {

    /**
     * Holds the per-tag state. A concurrent map lets lookups in intercept overlap with
     * registration without an outer lock.
     */
    private val tagEntries = ConcurrentHashMap<Int, TagEntry>()

    // ── Capture / prefetch ────────────────────────────────────────────

    class CardEntry(
        val files:  List<File>,
        val copies: List<FileSignature>,
        val mime:   String,
    )

    /**
     * Describes one acceptable copy of a file. sha256 must be lowercase hex, because
     * findCachedFile compares it with the output of sha256Hex.
     */
    class FileSignature(
        val length: Long,
        val sha256: String,
    )

    /**
     * Entries are keyed by the decoded file name. recentSets holds at most 8 code-point sets. A
     * null allowedNames means every registered name may be served.
     */
    class TagEntry(
        val origin:  String,
        val owner:   Long,
        val deck:    Long,
    ) {
        val entries = ConcurrentHashMap<String, CardEntry>()
        // ArrayDeque is not thread-safe, so every access to it synchronizes on the deque itself.
        val recentSets = ArrayDeque<Set<Int>>()
        // Volatile makes a replaced set visible to intercept at once; null disables the allow-list
        // check.
        @Volatile var allowedNames: Set<String>? = null

        // Builds a fresh union under the lock, so the caller can use the result after the lock is
        // released.
        fun unionRecentCodePoints(): Set<Int> {
            val out = HashSet<Int>()
            synchronized(recentSets) { for (s in recentSets) out.addAll(s) }
            return out
        }
    }

    @JvmStatic
    fun registerOrigin(tag: Int, origin: String, owner: Long, deck: Long) {
        // If origin, owner and deck are all unchanged, the existing entry is kept along with its
        // entries, recent sets and allow-list. Any difference replaces it with an empty TagEntry.
        val current = tagEntries[tag]
        if (current != null &&
            current.origin == origin &&
            current.owner == owner &&
            current.deck == deck
        ) return
        tagEntries[tag] = TagEntry(origin, owner, deck)
    }

    @JvmStatic
    fun unregister(tag: Int) {
        // Only the tag state is removed; digestCache keeps its hashes.
        tagEntries.remove(tag)
    }

    @JvmStatic
    fun setAllowedNames(tag: Int, names: List<String>): Boolean {
        val entry = tagEntries[tag] ?: return false
        // Copied into a new set, so later changes to the caller's list have no effect. An empty
        // list makes every name return 404.
        entry.allowedNames = HashSet(names)
        return true
    }

    @JvmStatic
    fun clearAll() {
        tagEntries.clear()
        // Also drops every cached digest, so files are hashed again on their next lookup.
        digestCache.clear()
    }

    @JvmStatic
    fun putEntry(tag: Int, name: String, entry: CardEntry): Boolean {
        // An unknown tag returns false and no prefetch is scheduled.
        val tagEntry = tagEntries[tag] ?: return false
        tagEntry.entries[name] = entry
        // A prefetch is scheduled on every put, including when an existing name is replaced.
        CardCharDataCache.INSTANCE.schedulePrefetch(entry)
        return true
    }

    @JvmStatic
    fun recordNonAsciiCodePoints(tag: Int, text: String) {
        // Keeps the non-ASCII code points of the last 8 recorded texts.
        val tagEntry = tagEntries[tag] ?: return
        // Empty or all-ASCII text still adds an empty set, which uses up one of the 8 slots.
        val codePoints = HashSet<Int>()
        var index = 0
        while (index < text.length) {
            // Walks the text by code point, so a surrogate pair counts once. For example, "aé😀"
            // gives {0xE9, 0x1F600}.
            val codePoint = Character.codePointAt(text, index)
            if (codePoint >= 0x80) codePoints.add(codePoint)
            index += Character.charCount(codePoint)
        }
        synchronized(tagEntry.recentSets) {
            tagEntry.recentSets.addLast(codePoints)
            // Drops the oldest sets until only the 8 newest remain.
            while (tagEntry.recentSets.size > 8) {
                tagEntry.recentSets.removeFirst()
            }
        }
    }

    // ── Streaming intercept ───────────────────────────────────────────

    @JvmStatic
    fun intercept(
        tag:     Int,
        method:  String?,
        url:     String?,
        headers: Map<String, String>?,
    ): WebResourceResponse? {
        // Runs for every request, whatever the tag or method, and a non-null answer is returned as
        // is.
        try {
            AssetRequestInterceptor.shouldInterceptRequest(method, url)
                ?.let { return it }

            // A null return lets the WebView load the request normally.
            if (tag < 0 || url == null || method?.equals("GET", true) != true) return null
            val entry = tagEntries[tag] ?: return null
            val prefix = entry.origin + "/m/"
            if (!url.startsWith(prefix)) return null
            val tail = url.substring(prefix.length)
            // The tail needs at least 100 characters: a 98-character token, a '/' at index 98, and
            // at least one name character.
            if (tail.length < 100 || tail[98] != '/') return null
            val token = tail.substring(0, 98)
            if (!TOKEN_PATTERN.matches(token)) return null
            // The name is the rest of the path without query and fragment; it must
            // be a single segment both before and after percent decoding.
            val name = tail.substring(99).substringBefore('?').substringBefore('#')
            if (name.isEmpty() || name.contains('/') || name.contains('\\')) return null
            val decoded = Uri.decode(name)
            // Rejects dot segments and names that decode to a path with an encoded slash in it.
            if (decoded.isEmpty() || decoded == "." || decoded == ".." || decoded.contains('/')) return null
            // If the token fails to decode, or decodes to a different owner or deck, the result is
            // null, not a 404.
            if (decodeToken(token) != (entry.owner to entry.deck)) return null
            // A name missing from the allow-list gets an explicit 404, so the request does not
            // fall through to normal loading.
            entry.allowedNames?.let { allow ->
                if (!allow.contains(decoded)) return notFoundResponse()
            }
            val cardEntry = entry.entries[decoded] ?: return null
            val file = findCachedFile(cardEntry) ?: return null
            // The Range header is found whatever its letter case; if there is none, range stays
            // null.
            val range = headers?.entries?.firstOrNull { it.key.equals("Range", true) }?.value
            // Only full requests are eligible. If the cache returns bytes, they are sent whole; if
            // it returns null, the file is streamed as usual.
            if (range == null && CardCharDataCache.INSTANCE.isLargeJson(cardEntry.mime, file)) {
                CardCharDataCache.INSTANCE.readFocusedJson(file, entry.unionRecentCodePoints())
                    ?.let { return bytesResponse(it, cardEntry.mime) }
            }
            return rangeResponse(file, cardEntry.mime, range)
        } catch (_: Exception) {}
        return null
    }

    /**
     * An empty 404 body, with Content-Length 0 and no Accept-Ranges header.
     */
    private fun notFoundResponse(): WebResourceResponse {
        val headers = buildHeaders("text/plain", isText = true).apply {
            remove("Accept-Ranges")
            this["Content-Length"] = "0"
        }
        return WebResourceResponse(
            "text/plain",
            "utf-8",
            404,
            "Not Found",
            headers,
            ByteArrayInputStream(ByteArray(0)),
        )
    }

    /**
     * Delivers at most remaining bytes from the wrapped stream, and reports end of stream once
     * that budget is used up.
     */
    private class LimitedInputStream(
        input: InputStream,
        private var remaining: Long,
    ) : FilterInputStream(input) {
        override fun read(): Int {
            if (remaining <= 0) return -1
            val value = super.read()
            if (value >= 0) remaining -= 1
            return value
        }

        override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
            if (remaining <= 0) return -1
            // The result of minOf is at most length, so toInt cannot overflow.
            val count = super.read(
                buffer,
                offset,
                minOf(length.toLong(), remaining).toInt(),
            )
            if (count > 0) remaining -= count.toLong()
            return count
        }
    }

    private fun rangeResponse(file: File, mime: String, range: String?): WebResourceResponse {
        val size = file.length()
        val text = isTextMime(mime)
        val headers = buildHeaders(mime, text)
        val match = range?.let { RANGE_HEADER.find(it.trim()) }
        // A missing header, a non-matching one such as a multi-range "bytes=0-1,5-6", or an empty
        // file gets the whole file with status 200.
        return if (range == null || match == null || size <= 0L) {
            headers["Content-Length"] = size.toString()
            WebResourceResponse(mime, if (text) "utf-8" else null, 200, "OK", headers, FileInputStream(file))
        } else {
            val (startText, endText) = match.destructured
            val start: Long
            val end: Long
            // Suffix form: "bytes=-500" on a 1000-byte file gives 500–999. A suffix longer than
            // the file starts at 0. "bytes=-" gives start = size, which leads to 416.
            if (startText.isEmpty()) {
                val suffix = endText.toLongOrNull() ?: 0L
                start = maxOf(0, size - suffix); end = size - 1
            } else {
                // Digits too long for a Long become Long.MAX_VALUE and end up as 416. The end is
                // clamped, so "bytes=900-5000" on 1000 bytes gives 900–999.
                start = startText.toLongOrNull() ?: Long.MAX_VALUE
                end = if (endText.isEmpty()) size - 1 else minOf(endText.toLongOrNull() ?: size - 1, size - 1)
            }
            if (start >= size || start > end) {
                headers["Content-Range"] = "bytes */$size"; headers["Content-Length"] = "0"
                WebResourceResponse(mime, if (text) "utf-8" else null, 416, "Range Not Satisfiable", headers, ByteArrayInputStream(ByteArray(0)))
            } else {
                // The bounds are inclusive, so 900–999 gives a length of 100.
                val length = end - start + 1
                val input = FileInputStream(file)
                var skipped = 0L
                // The loop stops if skip makes no progress, which prevents an endless loop.
                while (skipped < start) skipped += input.skip(start - skipped).takeIf { it > 0 } ?: break
                headers["Content-Range"] = "bytes $start-$end/$size"; headers["Content-Length"] = length.toString()
                WebResourceResponse(mime, if (text) "utf-8" else null, 206, "Partial Content", headers, LimitedInputStream(input, length))
            }
        }
    }

    /**
     * Sends an in-memory buffer whole with status 200, so Accept-Ranges is removed.
     */
    private fun bytesResponse(data: ByteArray, mime: String): WebResourceResponse {
        val headers = buildHeaders(mime, isTextMime(mime)).apply {
            remove("Accept-Ranges")
            this["Content-Length"] = data.size.toString()
        }
        return WebResourceResponse(
            mime,
            if (isTextMime(mime)) "utf-8" else null,
            200,
            "OK",
            headers,
            ByteArrayInputStream(data),
        )
    }

    /**
     * Maps path|length|mtime to a hex digest. All tags share it.
     */
    private val digestCache = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun findCachedFile(entry: CardEntry): File? {
        for (file in entry.files) {
            // A file is only considered when a sibling file with the same path plus ".ready"
            // exists. Files are tried in list order, and the first match is returned.
            if (!file.isFile || !File(file.path + ".ready").exists()) continue
            val length = file.length()
            // The cheap length check runs before hashing. An entry with no copies never serves a
            // file.
            if (entry.copies.isEmpty() || !entry.copies.any { it.length == length }) continue
            // The key includes length and mtime, so a changed file is hashed again.
            val cacheKey = file.path + "|" + length + "|" + file.lastModified()
            var digest = digestCache[cacheKey]
            if (digest == null) {
                digest = sha256Hex(file)
                // When the cache holds 20000 digests, it is emptied completely before the new one
                // is stored.
                if (digestCache.size >= 20000) digestCache.clear()
                digestCache[cacheKey] = digest
            }
            // The length and the digest must both match the same signature.
            if (entry.copies.any { it.length == length && it.sha256 == digest }) return file
        }
        return null
    }

    /**
     * Reads in 64 KiB chunks and writes each digest byte as two lowercase hex digits, giving 64
     * characters.
     */
    private fun sha256Hex(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        val bytes = digest.digest()
        return buildString(bytes.size * 2) { for (value in bytes) append("%02x".format(value)) }
    }

    private fun decodeToken(token: String): Pair<Long, Long>? {
        // Any decode or length failure yields null. The first byte is skipped,
        // the next two 8-byte groups are read big-endian.
        val raw = try {
            Base64.decode(token, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        } catch (_: IllegalArgumentException) {
            return null
        }
        // At least 17 bytes are needed; any bytes after index 16 are ignored.
        if (raw.size < 17) return null
        var offset = 0; var owner = 0L; var deck = 0L
        // The byte at index 0 is skipped. Bytes 1–8 form owner and bytes 9–16 form deck. Masking
        // with 0xFF stops negative bytes from sign-extending.
        offset++
        repeat(8) { owner = (owner shl 8) or (raw[offset++].toLong() and 0xFF) }
        repeat(8) { deck = (deck shl 8) or (raw[offset++].toLong() and 0xFF) }
        return owner to deck
    }

    /**
     * Returns a new mutable map on each call, so callers can add or remove headers freely. Text
     * types get a charset suffix.
     */
    private fun buildHeaders(mime: String, isText: Boolean): MutableMap<String, String> = mutableMapOf(
        "Cache-Control" to "no-store",
        "X-Content-Type-Options" to "nosniff",
        "Cross-Origin-Resource-Policy" to "same-origin",
        "Content-Security-Policy" to "default-src 'none'; sandbox",
        "Referrer-Policy" to "no-referrer",
        "Accept-Ranges" to "bytes",
        "Content-Type" to if (isText) "$mime; charset=utf-8" else mime,
    )

    /**
     * JSON counts as text, so it is sent with the UTF-8 charset.
     */
    private fun isTextMime(mime: String): Boolean =
        mime.startsWith("text/") || mime == "application/json"

    /**
     * Exactly 98 URL-safe base64 characters, with no padding.
     */
    private val TOKEN_PATTERN = Regex("^[A-Za-z0-9_-]{98}$")
    /**
     * Matches one range only; either bound may be empty, and the whole header must match.
     */
    private val RANGE_HEADER = Regex("^bytes=(\\d*)-(\\d*)$")
}

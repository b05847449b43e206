/*
 * Indexes a large JSON file whose top level is an object with single-character keys, and records
 * for each key the byte range of its "key":{...} entry so a subset can be cut out later without
 * parsing again. parseRanges streams the file through ByteReader and walks the entries with
 * nextNonSpace, readKeyChar, unescape and copyValue. rangesFor keeps each resulting RangeMap in a
 * small shared cache keyed by path, length and modification time. schedulePrefetch gives large
 * non-media entries to a single background thread that fills this cache ahead of time.
 * readFocusedJson then uses the cached ranges to join the requested entries into a new, smaller
 * JSON object.
 */
package com.brameza.cardmedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class CardCharDataCache {
    /**
     * Shared sentinel for "no usable index". readFocusedJson compares against it by identity, so
     * parse failures and empty objects must return this exact instance, not a new empty RangeMap.
     */
    private static final RangeMap EMPTY = new RangeMap(MapsKt.emptyMap());
    /**
     * Holds parsed indexes and also failures, stored as EMPTY, so a bad file is not parsed again
     * until its length or modification time changes.
     */
    private static final ConcurrentHashMap<String, RangeMap> cache = new ConcurrentHashMap<>();
    public static final CardCharDataCache INSTANCE = new CardCharDataCache();
    /**
     * With one worker thread, prefetch tasks run one at a time in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public final Thread newThread(Runnable runnable) {
            return CardCharDataCache.newDaemonThread(runnable);
        }
    });

    /**
     * Buffered single-byte reader that counts the bytes it has handed out; parseRanges uses this
     * count as file offsets because reading starts at byte zero.
     */
    private static final class ByteReader implements AutoCloseable {
        private final byte[] buffer;
        private int bufferLimit;
        private int bufferPos;
        private final FileInputStream input;
        private long offset;

        public ByteReader(File file) throws FileNotFoundException {
            Intrinsics.checkNotNullParameter(file, "file");
            this.input = new FileInputStream(file);
            this.buffer = new byte[65536];
        }

        @Override
        public void close() throws IOException {
            this.input.close();
        }

        public final long getOffset() {
            return this.offset;
        }

        /**
         * Returns the next byte as 0..255, or -1 at end of stream. The buffer is refilled only
         * after every buffered byte has been consumed.
         */
        public final int readByte() throws IOException {
            int pos = this.bufferPos;
            if (pos == this.bufferLimit) {
                int read = this.input.read(this.buffer);
                this.bufferLimit = read;
                this.bufferPos = 0;
                // Setting the limit back to 0 keeps pos equal to limit, so the next call tries to
                // refill instead of indexing past the data.
                if (read <= 0) {
                    this.bufferLimit = 0;
                    return -1;
                }
            }
            // The count grows only for bytes actually returned, so after the byte at position n
            // has been read the offset is n + 1.
            this.offset++;
            byte[] bytes = this.buffer;
            int index = this.bufferPos;
            this.bufferPos = index + 1;
            // Masking turns a signed byte such as 0xFF into 255, which keeps -1 free as the
            // end-of-stream marker.
            return bytes[index] & 255;
        }
    }

    private static final class MalformedDataException extends Exception {
    }

    private static final class RangeMap {
        /**
         * Maps an Integer code point to a long[]{start, end} byte range, where end is exclusive.
         */
        private final Map ranges;

        public RangeMap(Map ranges) {
            Intrinsics.checkNotNullParameter(ranges, "ranges");
            this.ranges = ranges;
        }

        public final Map getRanges() {
            return this.ranges;
        }
    }

    private CardCharDataCache() {
    }

    private final RangeMap rangesFor(File file) {
        // Length and modification time are part of the key, so a file rewritten in place gets a
        // new entry and stale offsets are not reused.
        String key = file.getPath() + "|" + file.length() + "|" + file.lastModified();
        RangeMap rangeMap = cache.get(key);
        if (rangeMap != null) {
            return rangeMap;
        }
        try {
            rangeMap = parseRanges(file);
        } catch (Exception unused) {
            rangeMap = EMPTY;
        }
        // Once four or more entries are held, all of them are dropped before the new one is added;
        // a fifth distinct file therefore leaves the cache at size 1.
        if (cache.size() >= 4) {
            cache.clear();
        }
        cache.put(key, rangeMap);
        return rangeMap;
    }

    /**
     * Called right after the opening quote has been read; it reads raw bytes up to the closing
     * quote and returns the single code point they spell.
     */
    private final int readKeyChar(ByteReader byteReader) throws MalformedDataException, IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(8);
        while (true) {
            int current = byteReader.readByte();
            // A key that reaches 17 raw bytes, or a file that ends inside the key, is rejected.
            if (current < 0 || byteArrayOutputStream.size() > 16) {
                throw new MalformedDataException();
            }
            if (current == 34) {
                break;
            }
            // A backslash is copied together with the byte after it, so an escaped quote does not
            // end the key; decoding is left to unescape.
            if (current == 92) {
                byteArrayOutputStream.write(current);
                int escaped = byteReader.readByte();
                if (escaped < 0) {
                    throw new MalformedDataException();
                }
                byteArrayOutputStream.write(escaped);
            } else {
                byteArrayOutputStream.write(current);
            }
        }
        String raw = byteArrayOutputStream.toString("UTF-8");
        Intrinsics.checkNotNullExpressionValue(raw, "toString(...)");
        String unescaped = unescape(raw);
        if (unescaped.length() == 0 || unescaped.codePointCount(0, unescaped.length()) != 1) {
            throw new MalformedDataException();
        }
        return unescaped.codePointAt(0);
    }

    /**
     * Runs on the executor thread. Every exception is swallowed because filling the cache is the
     * only effect.
     */
    private static final void warmRanges(CardMediaRegistry.CardEntry cardEntry) {
        try {
            File cachedFile = CardMediaRegistry.findCachedFile(cardEntry);
            if (cachedFile != null) {
                if (INSTANCE.isLargeJson(cardEntry.getMime(), cachedFile)) {
                    INSTANCE.rangesFor(cachedFile);
                }
            }
        } catch (Exception unused) {
        }
    }

    // Maps each single-character key of the top-level JSON object to the byte range of its entry.
    private final RangeMap parseRanges(File file) throws MalformedDataException, IOException {
        HashMap<Integer, long[]> map = new HashMap<>();
        try (ByteReader reader = new ByteReader(file)) {
            if (nextNonSpace(reader) != 123) {
                throw new MalformedDataException();
            }
            boolean first = true;
            while (true) {
                int token = nextNonSpace(reader);
                // A closing brace is accepted here only right after the opening one, so {} gives
                // an empty map, while a trailing comma before the brace is rejected.
                if (token == 125 && first) {
                    break;
                }
                if (token != 34) {
                    throw new MalformedDataException();
                }
                // getOffset already counts the quote just read, so subtracting 1 makes the range
                // start at the quote itself; in a file beginning {"x": the range starts at 1.
                long offset = reader.getOffset() - 1;
                int keyChar = this.readKeyChar(reader);
                if (nextNonSpace(reader) != 58) {
                    throw new MalformedDataException();
                }
                if (nextNonSpace(reader) != 123) {
                    throw new MalformedDataException();
                }
                // Only the first entry is checked for the expected fields.
                ByteArrayOutputStream byteArrayOutputStream = first ? new ByteArrayOutputStream() : null;
                // nextNonSpace already consumed the opening brace, so it is written back to make
                // the copied text a complete object.
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.write(123);
                }
                this.copyValue(reader, byteArrayOutputStream);
                if (byteArrayOutputStream != null) {
                    String json = byteArrayOutputStream.toString("UTF-8");
                    Intrinsics.checkNotNull(json);
                    // This is a plain substring search, so the two names may appear anywhere in
                    // the first entry, nested or not.
                    if (!StringsKt.contains(json, "\"strokes\"", false) || !StringsKt.contains(json, "\"medians\"", false)) {
                        throw new MalformedDataException();
                    }
                }
                // The end offset is exclusive: a key quote at 1 and a closing brace at 40 give {1,
                // 41}. A repeated key fails the whole parse.
                if (map.put(keyChar, new long[]{offset, reader.getOffset()}) != null) {
                    throw new MalformedDataException();
                }
                int separator = nextNonSpace(reader);
                if (separator == 125) {
                    break;
                }
                if (separator != 44) {
                    throw new MalformedDataException();
                }
                first = false;
            }
        }
        // Returning the shared EMPTY keeps the identity check in readFocusedJson valid for an
        // empty object.
        if (map.isEmpty()) {
            return EMPTY;
        }
        return new RangeMap(map);
    }

    /**
     * End of stream comes back as -1, which no caller accepts as a valid token, so it ends parsing
     * as malformed.
     */
    private static final int nextNonSpace(ByteReader byteReader) throws IOException {
        while (true) {
            int value = byteReader.readByte();
            if (value != 32 && value != 10 && value != 13 && value != 9) {
                return value;
            }
        }
    }

    // Skips the rest of a JSON value by tracking nesting depth and strings; copies the bytes if a stream is given.
    private final void copyValue(ByteReader byteReader, ByteArrayOutputStream byteArrayOutputStream) throws MalformedDataException, IOException {
        // Depth starts at 1 because the caller has already consumed the opening bracket. The loop
        // ends right after the matching closing bracket.
        int depth = 1;
        boolean inString = false;
        boolean escaped = false;
        while (depth > 0) {
            int value = byteReader.readByte();
            if (value >= 0) {
                // Copying stops at 1 MiB, but scanning goes on so the end of the value is still
                // found.
                if (byteArrayOutputStream != null && byteArrayOutputStream.size() < 1048576) {
                    byteArrayOutputStream.write(value);
                }
                // Brackets inside strings are ignored. escaped marks a pending backslash, so \"
                // does not end the string and \\ does not escape the quote that follows.
                if (inString) {
                    if (escaped) {
                        escaped = false;
                    } else if (value == 92) {
                        escaped = true;
                    } else if (value == 34) {
                        inString = false;
                    }
                } else if (value == 34) {
                    inString = true;
                } else if (value != 91 && value != 123) {
                    if (value == 93 || value == 125) {
                        depth--;
                    }
                } else {
                    depth++;
                }
            } else {
                throw new MalformedDataException();
            }
        }
    }

    private final String unescape(String str) throws MalformedDataException {
        if (!StringsKt.contains(str, '\\', false)) {
            return str;
        }
        StringBuilder builder = new StringBuilder();
        int index = 0;
        while (index < str.length()) {
            char ch = str.charAt(index);
            if (ch != '\\') {
                builder.append(ch);
                index++;
            } else {
                int nextIndex = index + 1;
                if (nextIndex >= str.length()) {
                    throw new MalformedDataException();
                }
                char next = str.charAt(nextIndex);
                if (next == '\"' || next == '/' || next == '\\') {
                    builder.append(next);
                    index += 2;
                } else {
                    if (next != 'u') {
                        throw new MalformedDataException();
                    }
                    int end = index + 6;
                    if (end > str.length()) {
                        throw new MalformedDataException();
                    }
                    String hex = str.substring(index + 2, end);
                    Intrinsics.checkNotNullExpressionValue(hex, "substring(...)");
                    Integer code = StringsKt.toIntOrNull(hex, 16);
                    if (code == null) {
                        throw new MalformedDataException();
                    }
                    builder.append((char) code.intValue());
                    index = end;
                }
            }
        }
        String string = builder.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    /**
     * A daemon thread never keeps the process alive for a queued prefetch, and the lowest priority
     * makes it yield to other work.
     */
    private static final Thread newDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "card-char-data");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }

    /**
     * True only when the mime is exactly "application/json" and the file is at least 1048576
     * bytes.
     */
    public final boolean isLargeJson(String mime, File file) {
        Intrinsics.checkNotNullParameter(mime, "mime");
        Intrinsics.checkNotNullParameter(file, "file");
        return Intrinsics.areEqual(mime, "application/json") && file.length() >= 1048576;
    }

    /**
     * Schedules at most one background warm-up per call. The first copy of at least 1 MiB decides;
     * media mime types are skipped, and the JSON and size checks on the cached file happen later
     * in warmRanges.
     */
    public final void schedulePrefetch(final CardMediaRegistry.CardEntry entry) {
        Intrinsics.checkNotNullParameter(entry, "entry");
        List copies = entry.getCopies();
        if (copies == null || !copies.isEmpty()) {
            Iterator it = copies.iterator();
            while (it.hasNext()) {
                if (((CardMediaRegistry.FileSignature) it.next()).getLength() >= 1048576) {
                    if (new Regex("^(?:image|audio|video)/").containsMatchIn(entry.getMime())) {
                        return;
                    }
                    executor.execute(new Runnable() {
                        @Override
                        public final void run() {
                            CardCharDataCache.warmRanges(entry);
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * Builds a JSON object from only the entries whose key code points are in focus, copied byte
     * for byte from the file. Returns null when focus is empty, the file has no usable index, or
     * no key matches.
     */
    public final byte[] readFocusedJson(File file, Set focus) throws IOException {
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(focus, "focus");
        if (focus.isEmpty()) {
            return null;
        }
        // This may parse the file on the caller's thread if no prefetch has filled the cache yet.
        RangeMap ranges = rangesFor(file);
        if (ranges == EMPTY) {
            return null;
        }
        Iterable iterable = (Iterable) focus;
        Collection focusedRanges = new ArrayList();
        for (Object codePoint : iterable) {
            long[] range = (long[]) ranges.getRanges().get(Integer.valueOf(((Number) codePoint).intValue()));
            if (range != null) {
                focusedRanges.add(range);
            }
        }
        // Sorting by start offset makes the output follow file order, whatever order the set
        // iterates in.
        List sorted = CollectionsKt.sortedWith((Iterable) focusedRanges, new RangeComparator());
        if (sorted.isEmpty()) {
            return null;
        }
        Iterator it = sorted.iterator();
        int capacity = 0;
        while (it.hasNext()) {
            long[] range = (long[]) it.next();
            // Adds each range length plus one byte for a comma; the extra 2 below is for the
            // braces.
            capacity += (int) (range[1] - range[0]) + 1;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(capacity + 2);
        byteArrayOutputStream.write(123);
        try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
            Iterator rangeIterator = sorted.iterator();
            boolean needsComma = false;
            while (rangeIterator.hasNext()) {
                long[] range = (long[]) rangeIterator.next();
                // A comma goes before every entry except the first, giving for example
                // {"a":{...},"b":{...}}.
                if (needsComma) {
                    byteArrayOutputStream.write(44);
                }
                long end = range[1];
                long start = range[0];
                byte[] bytes = new byte[(int) (end - start)];
                input.seek(start);
                // readFully throws EOFException if the file holds fewer bytes than the recorded
                // range.
                input.readFully(bytes);
                byteArrayOutputStream.write(bytes);
                needsComma = true;
            }
        }
        byteArrayOutputStream.write(125);
        return byteArrayOutputStream.toByteArray();
    }
}

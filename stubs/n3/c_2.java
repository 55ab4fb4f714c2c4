/*
 * Stand-in for the obfuscated HTTP client's utilities: hands on to okhttp3.internal.Util.
 */
package n3;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.internal.Util;

public final class c_2 {
    public static final Charset i = StandardCharsets.UTF_8;

    /** Throws ArrayIndexOutOfBoundsException when offset and count don't fit size. */
    public static void d(long size, long offset, long count) {
        Util.checkOffsetAndCount(size, offset, count);
    }
}

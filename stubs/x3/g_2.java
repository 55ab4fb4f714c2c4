/*
 * Stand-in for the obfuscated I/O library's byte string: hands on to okio.ByteString.
 */
package x3;

import okio.ByteString;

public final class g_2 {
    public final ByteString byteString;

    private g_2(ByteString byteString) {
        this.byteString = byteString;
    }

    /** The string's UTF-8 bytes. */
    public static g_2 f(String string) {
        return new g_2(ByteString.encodeUtf8(string));
    }
}

/*
 * Stand-in for the obfuscated I/O library's buffered source: hands on to okio.BufferedSource.
 */
package x3;

import java.io.InputStream;

import okio.BufferedSource;

public final class h_2 {
    private final BufferedSource source;

    public h_2(BufferedSource source) {
        this.source = source;
    }

    /** The source as an InputStream. */
    public InputStream H() {
        return source.inputStream();
    }
}

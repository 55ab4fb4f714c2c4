/*
 * Stand-in for the obfuscated HTTP client's response body: hands on to an okhttp3.ResponseBody.
 */
package m3;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.ResponseBody;
import x3.h_2;

public final class f0_2 {
    private final ResponseBody body;

    f0_2(ResponseBody body) {
        this.body = body;
    }

    /** The body's source. */
    public h_2 z() {
        return new h_2(body.source());
    }

    /** The body as a string. */
    public String G() {
        try {
            return body.string();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

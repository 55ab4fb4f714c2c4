/*
 * Stand-in for the obfuscated HTTP client's request body, shared by a0_2, b0_2 and v: holds an
 * okhttp3.RequestBody.
 */
package m3;

import okhttp3.RequestBody;

public abstract class c0_2 {
    final RequestBody body;

    c0_2(RequestBody body) {
        this.body = body;
    }

    static okhttp3.MediaType mediaType(u_2 type) {
        return type == null ? null : type.mediaType;
    }
}

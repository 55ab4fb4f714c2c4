/*
 * Stand-in for the obfuscated HTTP client's request body of bytes.
 */
package m3;

import okhttp3.RequestBody;

public final class a0_2 extends c0_2 {
    public a0_2(u_2 type, int byteCount, byte[] content, int offset) {
        super(RequestBody.create(content, mediaType(type), offset, byteCount));
    }
}

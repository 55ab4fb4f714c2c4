/*
 * Stand-in for the obfuscated HTTP client's request body of a file.
 */
package m3;

import java.io.File;

import okhttp3.RequestBody;

public final class b0_2 extends c0_2 {
    public b0_2(u_2 type, File file) {
        super(RequestBody.create(file, mediaType(type)));
    }
}

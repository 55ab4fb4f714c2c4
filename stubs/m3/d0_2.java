/*
 * Stand-in for the obfuscated HTTP client's response: an okhttp3.Response's code and body.
 */
package m3;

import okhttp3.Response;

public final class d0_2 {
    /** The status code. */
    public final int f;
    /** The body. */
    public final f0_2 j;

    d0_2(Response response) {
        f = response.code();
        j = response.body() == null ? null : new f0_2(response.body());
    }
}

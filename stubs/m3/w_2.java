/*
 * Stand-in for the obfuscated HTTP client: hands on to an okhttp3.OkHttpClient.
 */
package m3;

import okhttp3.OkHttpClient;

public class w_2 {
    private final OkHttpClient client;
    /** The dispatcher. */
    public final m_2 d;

    public w_2(b_2 builder) {
        client = builder.builder.build();
        d = new m_2(client.dispatcher());
    }

    /** A new call of the request. */
    public e a(z_2 request) {
        return new y_2(client.newCall(request.request));
    }

    /** The client's builder. */
    public static final class b_2 {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    }
}

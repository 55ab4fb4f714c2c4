/*
 * Stand-in for the obfuscated HTTP client's request: hands on to an okhttp3.Request.
 */
package m3;

import okhttp3.HttpUrl;
import okhttp3.Request;

public final class z_2 {
    /** The URL. */
    public final HttpUrl a;
    final Request request;

    z_2(Request request) {
        this.request = request;
        a = request.url();
    }

    /** The request's builder. */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();
        /** The headers. */
        public final r_2.a_2 c = new r_2.a_2();

        public a_2 d(String url) {
            builder.url(url);
            return this;
        }

        public a_2 c(String method, c0_2 body) {
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        public z_2 a() {
            return new z_2(builder.headers(c.build()).build());
        }
    }
}

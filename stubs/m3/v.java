/*
 * Stand-in for the obfuscated HTTP client's multipart body: hands on to okhttp3.MultipartBody.
 */
package m3;

import java.util.List;

import okhttp3.MultipartBody;
import x3.g_2;

public final class v extends c0_2 {
    public static final u_2 e = u_2.a("multipart/mixed");
    public static final u_2 f = u_2.a("multipart/form-data");

    public v(g_2 boundary, u_2 type, List<a_2> parts) {
        super(build(boundary, type, parts));
    }

    private static MultipartBody build(g_2 boundary, u_2 type, List<a_2> parts) {
        MultipartBody.Builder builder = new MultipartBody.Builder(boundary.byteString.utf8()).setType(type.mediaType);
        for (a_2 part : parts) {
            builder.addPart(part.part);
        }
        return builder.build();
    }

    /** One part of the body. */
    public static final class a_2 {
        final MultipartBody.Part part;

        private a_2(MultipartBody.Part part) {
            this.part = part;
        }

        public static a_2 a(String name, String filename, c0_2 body) {
            return new a_2(MultipartBody.Part.createFormData(name, filename, body.body));
        }
    }
}

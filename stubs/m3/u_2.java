/*
 * Stand-in for the obfuscated HTTP client's media type: hands on to okhttp3.MediaType.
 */
package m3;

import okhttp3.MediaType;

public final class u_2 {
    final MediaType mediaType;
    /** The type, "multipart" for multipart/form-data. */
    public final String b;

    private u_2(MediaType mediaType) {
        this.mediaType = mediaType;
        b = mediaType.type();
    }

    public static u_2 a(String mediaType) {
        return new u_2(MediaType.get(mediaType));
    }

    @Override
    public String toString() {
        return mediaType.toString();
    }
}

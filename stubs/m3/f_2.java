/*
 * Stand-in for the obfuscated HTTP client's callback (okhttp3.Callback), called by y_2.
 */
package m3;

import java.io.IOException;

public interface f_2 {
    void onFailure(e call, IOException e);

    void onResponse(e call, d0_2 response) throws IOException;
}

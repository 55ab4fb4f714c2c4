/*
 * Stand-in for the obfuscated HTTP client's real call: hands on to an okhttp3.Call.
 */
package m3;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class y_2 implements e {
    final Call call;

    y_2(Call call) {
        this.call = call;
    }

    @Override
    public z_2 k() {
        return new z_2(call.request());
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    /** Enqueues the call; the callback hears it with this call and the response, closed after. */
    public void a(f_2 callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException exception) {
                callback.onFailure(y_2.this, exception);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    callback.onResponse(y_2.this, new d0_2(r));
                }
            }
        });
    }

    /** A call waiting in the dispatcher's queue. */
    public static class a_2 {
        public final y_2 this$0;

        a_2(y_2 call) {
            this$0 = call;
        }
    }
}

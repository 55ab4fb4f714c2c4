/*
 * Stand-in for the obfuscated HTTP client's headers: its builder makes okhttp3.Headers.
 */
package m3;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public final class r_2 {
    public static final class a_2 {
        /** Names and values, one after the other. */
        public final List<String> a = new ArrayList<>(20);

        /** Checks the pair and removes the earlier values of that name. */
        public a_2 d(String name, String value) {
            Headers.of(name, value);
            for (int i = a.size() - 2; i >= 0; i -= 2) {
                if (name.equalsIgnoreCase(a.get(i))) {
                    a.remove(i + 1);
                    a.remove(i);
                }
            }
            return this;
        }

        Headers build() {
            return Headers.of(a.toArray(new String[0]));
        }
    }
}

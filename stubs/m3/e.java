/*
 * Stand-in for the obfuscated HTTP client's call type (a build of OkHttp that no registry
 * serves); y_2 implements it over a real okhttp3.Call.
 */
package m3;

public interface e {
    /** The call's request. */
    z_2 k();

    void cancel();
}

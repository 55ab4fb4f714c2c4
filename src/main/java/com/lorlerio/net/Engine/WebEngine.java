/*
 * Reports to the page in MainActivity's WebView: each method runs one JavaScript call there,
 * posted to the UI thread, with string arguments quoted as JSON.
 */
package com.lorlerio.net.Engine;

import android.app.Activity;
import android.webkit.WebView;

import com.lorlerio.net.R;

import org.json.JSONObject;

public class WebEngine {
    private final Activity activity;

    public WebEngine(Activity activity) {
        this.activity = activity;
    }

    public void log(String message) {
        run("console.log", message);
    }

    public void sendCallback(boolean success) {
        run("sendCallback", success);
    }

    public void androidPlayerTimeUpdate() {
        run("androidPlayerTimeUpdate");
    }

    public void tracksDetected() {
        run("tracksDetected");
    }

    public void streamEnded() {
        run("streamEnded");
    }

    public void buffering(int percent, long positionMs) {
        run("buffering", percent, positionMs);
    }

    public void playerError(int code, String name, String message) {
        run("playerError", code, name, message);
    }

    public void vout() {
        run("vout");
    }

    public void isPlayingChanged(boolean isPlaying) {
        run("isPlayingChanged", isPlaying);
    }

    /** Calls the page's function with the arguments; a string is quoted, null stays null. */
    private void run(String function, Object... arguments) {
        StringBuilder script = new StringBuilder(function).append('(');
        for (int i = 0; i < arguments.length; i++) {
            Object argument = arguments[i];
            script.append(i == 0 ? "" : ",")
                    .append(argument instanceof String ? JSONObject.quote((String) argument) : argument);
        }
        String call = script.append(')').toString();
        activity.runOnUiThread(() -> ((WebView) activity.findViewById(R.id.webView)).evaluateJavascript(call, null));
    }
}

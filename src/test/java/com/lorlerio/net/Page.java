package com.lorlerio.net;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** The page's side in tests: MainActivity's interfaces, called from a bridge thread, and the scripts it hears. */
public final class Page {
    public final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    public final WebView webView = activity.findViewById(R.id.webView);

    /** WebView's JavaScript bridge: a looper thread of its own that lives as long as the page. */
    private final HandlerThread bridge = new HandlerThread("JavaBridge");

    public Page() {
        Scripts.all.clear();
        bridge.start();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name) {
        return (T) shadowOf(webView).getJavascriptInterface(name);
    }

    /** Runs the call on the bridge thread, as the page calls an interface, then idles the UI thread. */
    public <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Handler(bridge.getLooper()).post(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } finally {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void run(Runnable call) throws Exception {
        call(() -> {
            call.run();
            return null;
        });
    }

    /** Every script that reached the page, in order; the tests read it on the UI thread. */
    public static List<String> scripts() {
        return new ArrayList<>(Scripts.all);
    }

    /** Lets the clock run, 10 ms a step, until the condition holds, or the time is up. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Waits until the page has heard the script. */
    public static boolean await(String script, long millis) throws InterruptedException {
        return until(() -> Scripts.all.contains(script), millis);
    }

    public static int count(String script) {
        return Collections.frequency(scripts(), script);
    }

    /** Records each script as well as the last one. Use with @Config(shadows = Page.Scripts.class). */
    @Implements(WebView.class)
    public static class Scripts extends ShadowWebView {
        static final List<String> all = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            all.add(script);
            super.evaluateJavascript(script, callback);
        }
    }
}

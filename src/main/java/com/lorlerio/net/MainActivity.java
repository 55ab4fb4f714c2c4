/*
 * The app's one screen: the service's page in a transparent WebView over the PlayerView, with
 * Device and Exo given to the page as its JavaScript interfaces.
 */
package com.lorlerio.net;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.players.Exo;

public class MainActivity extends Activity {
    /** Set by Device.setReturnMode: while true the back key reloads the page. */
    public static boolean reload;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new Device(this), "Device");
        webView.addJavascriptInterface(new Exo(this, findViewById(R.id.playerView)), "Exo");
        webView.loadUrl(getString(R.string.page_url));
    }

    @Override
    public void onBackPressed() {
        if (reload) {
            webView.reload();
        } else {
            super.onBackPressed();
        }
    }
}

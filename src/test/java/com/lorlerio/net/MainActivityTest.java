package com.lorlerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.players.Exo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startGivesThePageDeviceAndExoAndBackFollowsReturnMode() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(activity.getString(R.string.page_url), page.getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.playerView) instanceof PlayerView);
        assertTrue(page.getJavascriptInterface("Exo") instanceof Exo);

        Device device = (Device) page.getJavascriptInterface("Device");
        device.setReturnMode(true);
        pressBack(activity);
        assertEquals(1, page.getReloadInvocations());
        assertFalse(activity.isFinishing());

        device.setReturnMode(false);
        pressBack(activity);
        assertEquals(1, page.getReloadInvocations());
        assertTrue(activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

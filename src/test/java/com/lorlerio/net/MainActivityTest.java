package com.lorlerio.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.google.android.exoplayer2.ui.PlayerView;
import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.players.Exo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startGivesThePageDeviceAndExoAndBackFollowsReturnMode() throws Exception {
        Page page = new Page();
        ShadowWebView webView = shadowOf(page.webView);
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());
        assertEquals(page.activity.getString(R.string.page_url), webView.getLastLoadedUrl());
        assertTrue(page.activity.findViewById(R.id.playerView) instanceof PlayerView);
        assertTrue(page.get("Exo") instanceof Exo);

        Device device = page.get("Device");
        page.run(() -> device.setReturnMode(true));
        pressBack(page.activity);
        assertEquals(1, webView.getReloadInvocations());
        assertFalse(page.activity.isFinishing());

        page.run(() -> device.setReturnMode(false));
        pressBack(page.activity);
        assertEquals(1, webView.getReloadInvocations());
        assertTrue(page.activity.isFinishing());
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}

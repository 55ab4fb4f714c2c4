package com.lorlerio.net.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlerio.net.Page;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class WebEngineTest {
    @Test
    public void callsFromAnyThreadReachThePageOnTheUiThreadWithStringsQuoted() throws Exception {
        Page page = new Page();
        WebEngine engine = new WebEngine(page.activity);
        Thread player = new Thread(() -> {
            engine.log("say \"hi\"\n</script>");
            engine.log(null);
            engine.playerError(2004, "ERROR_CODE_IO_BAD_HTTP_STATUS", "it's \\ bad");
            engine.buffering(40, 1500L);
            engine.sendCallback(true);
        });
        player.start();
        player.join();
        assertTrue(Page.scripts().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("console.log(\"say \\\"hi\\\"\\n<\\/script>\")", "console.log(null)",
                "playerError(2004,\"ERROR_CODE_IO_BAD_HTTP_STATUS\",\"it's \\\\ bad\")", "buffering(40,1500)",
                "sendCallback(true)"), Page.scripts());
    }
}

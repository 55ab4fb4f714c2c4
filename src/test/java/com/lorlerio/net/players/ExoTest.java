package com.lorlerio.net.players;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.Page;
import com.lorlerio.net.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Exo as the page drives it, playing a WAV that a server on this machine serves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class ExoTest {
    private final MockWebServer server = new MockWebServer();
    private Page page;
    private Exo exo;
    private PlayerView playerView;

    @Before
    public void start() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/tone.wav": return new MockResponse().setBody(wav(3)).setHeader("Content-Type", "audio/wav");
                    // Two bitrates of one audio stream: one track group with two tracks.
                    case "/live.m3u8": return new MockResponse().setBody("#EXTM3U\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\nlow.m3u8\n"
                            + "#EXT-X-STREAM-INF:BANDWIDTH=128000,CODECS=\"mp4a.40.2\"\nhigh.m3u8\n");
                    case "/low.m3u8": case "/high.m3u8": return new MockResponse().setBody("#EXTM3U\n"
                            + "#EXT-X-TARGETDURATION:3\n#EXTINF:3,\nsegment.aac\n#EXT-X-ENDLIST\n");
                    default: return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start();
        page = new Page();
        exo = page.get("Exo");
        playerView = page.activity.findViewById(R.id.playerView);
    }

    @After
    public void stop() throws Exception {
        page.run(exo::destroy);
        server.shutdown();
    }

    private Player play(long seconds) throws Exception {
        int ended = Page.count("streamEnded()");
        page.run(() -> exo.initPlayer(server.url("/tone.wav").toString(), seconds));
        assertTrue(Page.until(() -> Page.count("streamEnded()") > ended, 10_000));
        return playerView.getPlayer();
    }

    /** The WAV plays in an instant here: a repeat mode set on the player keeps it playing through the next start. */
    private Player playRepeating(String mode) throws Exception {
        Player player = play(0);
        page.run(() -> exo.setRepeatMode(mode));
        page.run(() -> exo.initPlayer(server.url("/tone.wav").toString(), 1));
        assertEquals(1000, player.getCurrentPosition());
        assertTrue(Page.await("androidPlayerTimeUpdate()", 10_000));
        return player;
    }

    @Test
    public void initPlayerPlaysAndThePageHearsEachEventOnce() throws Exception {
        Player player = playRepeating("one");
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        assertTrue(Page.scripts().containsAll(List.of("isPlayingChanged(true)", "tracksDetected()")));
        page.run(() -> exo.setRepeatMode("off"));
        assertTrue(Page.until(() -> Page.count("streamEnded()") == 2, 10_000));

        page.run(() -> exo.initPlayer(server.url("/missing.wav").toString(), 0));
        String error = "playerError(2004,\"ERROR_CODE_IO_BAD_HTTP_STATUS\",\"Source error\")";
        assertTrue(Page.await(error, 10_000));
        assertEquals(1, Page.count(error));
        assertEquals(2, Page.count("streamEnded()"));
    }

    @Test
    public void transportControlsTheRunningPlayer() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Player player = playRepeating("all");
        List<Thread> timers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).collect(Collectors.toList());
        assertFalse(timers.isEmpty());
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(page.call(exo::isPlaying));
        assertEquals(Player.STATE_READY, (int) page.call(exo::getSate));
        page.call(exo::getDuration);
        assertEquals(3L, (long) page.call(exo::getDuration));

        page.run(() -> exo.setVolume(0.5f));
        assertEquals(0.5f, player.getVolume(), 0);
        assertTrue(Page.until(() -> exo.getVolume() == 0.5f, 10_000));

        page.run(exo::pause);
        assertFalse(player.getPlayWhenReady());
        assertTrue(Page.until(() -> !exo.isPlaying(), 10_000));
        page.run(() -> exo.seekTo(2));
        assertEquals(2000, player.getCurrentPosition());
        assertTrue(Page.until(() -> Page.scripts().stream().anyMatch(s -> s.matches("buffering\\(\\d+,2000\\)")), 10_000));
        page.call(exo::getPosition);
        assertEquals(2L, (long) page.call(exo::getPosition));
        page.run(exo::play);
        assertTrue(player.getPlayWhenReady());

        page.run(exo::destroy);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertTrue(Page.until(() -> timers.stream().noneMatch(Thread::isAlive), 10_000));
    }

    @Test
    public void tracksAreListedAndSelected() throws Exception {
        Player player = play(0);
        JSONArray tracks = new JSONArray(page.call(exo::getTracks));
        JSONObject audio = tracks.getJSONObject(0);
        assertEquals(1, tracks.length());
        assertEquals(0, audio.getInt("group_index"));
        assertEquals("AUDIO", audio.getString("type"));
        assertEquals(0, audio.getInt("track_index"));
        assertTrue(audio.getBoolean("is_selected"));
        assertFalse(audio.getBoolean("is_supported"));
        assertEquals(audio.toString(), page.call(() -> exo.getSelectedTrack("AUDIO")));
        assertEquals("", page.call(() -> exo.getSelectedTrack("VIDEO")));

        page.run(() -> exo.selectTrack("AUDIO", 0, 0));
        Tracks.Group group = player.getCurrentTracks().getGroups().get(0);
        assertTrue(player.getTrackSelectionParameters().overrides.containsKey(group.getMediaTrackGroup()));

        page.run(exo::disableTextTrack);
        assertTrue(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        page.run(() -> exo.selectTrack("TEXT", 0, 0));
        assertFalse(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        page.run(() -> exo.selectTrack("TEXT", -1, 0));
        assertTrue(player.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));

        page.run(() -> exo.initPlayer(server.url("/live.m3u8").toString(), 0));
        assertTrue(Page.until(() -> exo.getTracks().contains("AUDIO"), 10_000));
        tracks = new JSONArray(page.call(exo::getTracks));
        List<Integer> audioTracks = new ArrayList<>();
        for (int i = 0; i < tracks.length(); i++) {
            if (tracks.getJSONObject(i).getString("type").equals("AUDIO")) {
                audioTracks.add(tracks.getJSONObject(i).getInt("track_index"));
            }
        }
        assertEquals(List.of(0, 1), audioTracks);
    }

    @Test
    public void isAudioFormatSupportedAsksTheDecoders() {
        ShadowMediaCodecList.addCodec(codec("aac.decoder", false, "audio/mp4a-latm"));
        ShadowMediaCodecList.addCodec(codec("opus.encoder", true, "audio/opus"));
        assertTrue(Exo.isAudioFormatSupported("AUDIO/MP4A-LATM"));
        assertFalse(Exo.isAudioFormatSupported("audio/opus"));
        assertFalse(Exo.isAudioFormatSupported(null));
    }

    @Test
    public void layoutFollowsThePage() throws Exception {
        play(0);
        String[] words = {"zoom", "original", "fixed_width", "fixed_height", "fill"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_ZOOM, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH, AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL};
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            page.run(() -> exo.setAspectRatio(word));
            assertEquals(word, modes[i], playerView.getResizeMode());
        }

        page.run(exo::setPlayerFullScreen);
        Device device = page.get("Device");
        assertEquals(device.getScreenWidth(), playerView.getLayoutParams().width);
        assertEquals(device.getScreenHeight(), playerView.getLayoutParams().height);

        page.run(() -> exo.setViewPositions(10, 20, 300, 200));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
    }

    private static MediaCodecInfo codec(String name, boolean encoder, String type) {
        return MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat(type, 44100, 2)).setIsEncoder(encoder).build())
                .build();
    }

    /** A WAV of silence: 16-bit mono PCM at 8 kHz. */
    private static Buffer wav(int seconds) {
        int rate = 8000;
        int size = rate * 2 * seconds;
        return new Buffer().writeUtf8("RIFF").writeIntLe(36 + size).writeUtf8("WAVEfmt ")
                .writeIntLe(16).writeShortLe(1).writeShortLe(1).writeIntLe(rate).writeIntLe(rate * 2)
                .writeShortLe(2).writeShortLe(16).writeUtf8("data").writeIntLe(size).write(new byte[size]);
    }
}

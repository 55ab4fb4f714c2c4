/*
 * Wraps an ExoPlayer shown in a given PlayerView and exposes play, pause, seek, track, volume,
 * layout and resize controls, most of which post their work to the activity's UI thread with
 * runOnUiThread. initPlayer must come first: startPlayback builds the player once, loads the URL
 * at a start position in seconds, attaches a listener that forwards end, buffering, error, track,
 * first-frame and playing-state events to a new WebEngine, and starts a one-second timer. Each
 * timer tick calls updatePlayerData, which caches duration, position, volume and state so the
 * getters can answer from fields. Tracks are kept both as the library's Tracks and as a JSONArray
 * built by detectTracks, and both number groups in the same order.
 */
package com.lorlerio.net.players;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.ext.ffmpeg.FfmpegLibrary;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlerio.net.Engine.Device;
import com.lorlerio.net.Engine.WebEngine;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class Exo {
    Activity activity;
    private PlayerView exoPlayerView;
    private ExoPlayer exoPlayer;
    /**
     * Latest Tracks from onTracksChanged; selectTrack finds groups by their position in it, and it
     * stays null until the first tracks callback.
     */
    private Tracks tracksList;
    /**
     * Position and duration are whole seconds, milliseconds divided by 1000 and truncated, so
     * 90500 ms is stored as 90.
     */
    private long playerPosition = 0;
    private long playerDuration = 0;
    /**
     * Copied from getPlayWhenReady on each tick, so it holds the requested play state rather than
     * whether frames are actually advancing.
     */
    private boolean isVideoPlaying = false;
    private Timer timer = null;
    private TimerTask task = null;
    /**
     * ExoPlayer playback state as last cached by updatePlayerData; it stays 0 until the first tick
     * after a player is built.
     */
    private int state = 0;
    /**
     * JSON view of the tracks, one object per track, rebuilt from scratch by every detectTracks
     * call; null before the first one.
     */
    private JSONArray tracks;
    /**
     * Starts at full volume and changes only when a tick caches the player's volume, so a
     * setVolume call shows up here only after the next tick.
     */
    private float volume = 1;

    public Exo(final Activity activity, final PlayerView exoPlayerView) {
        this.activity = activity;
        this.exoPlayerView = exoPlayerView;
    }

    /**
     * Builds one JSONObject per track, carrying its group's group_index and type; group_index
     * follows the getGroups order, which is the same numbering selectTrack walks to find a group.
     */
    private void detectTracks(Tracks tracks) {
        this.tracks = new JSONArray();

        final UnmodifiableIterator<Tracks.Group> groupIterator = tracks.getGroups().listIterator();
        int group_index = 0;

        while (groupIterator.hasNext()) {
            final Tracks.Group group = groupIterator.next();
            final int type = group.getType();
            JSONObject track_group = new JSONObject();
            try {
                track_group.put("group_index", group_index);
                String typeTrack = "UNKNOWN";
                // Only audio, video and text are named; any other track type is reported as
                // "UNKNOWN".
                if (type == C.TRACK_TYPE_AUDIO) typeTrack = "AUDIO";
                if (type == C.TRACK_TYPE_VIDEO) typeTrack = "VIDEO";
                if (type == C.TRACK_TYPE_TEXT) typeTrack = "TEXT";
                track_group.put("type", typeTrack);
            } catch (Exception e) {
                WebEngine engine = new WebEngine(activity);
                engine.log(e.getMessage());
            }

            // Each track after the first is written into a fresh copy of the group's keys, once
            // the previous track's object has been appended.
            for (int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                final boolean isSelected = group.isTrackSelected(trackIndex);
                final Format trackFormat = group.getTrackFormat(trackIndex);
                Log.i("TAG", "detectTracks: "+trackFormat.sampleMimeType+" "+isAudioFormatSupported(trackFormat.sampleMimeType));
                try {
                    if (trackIndex > 0) {
                        this.tracks.put(track_group);
                        track_group = new JSONObject(track_group, new String[]{"group_index", "type"});
                    }
                    track_group.put("index", group_index);
                    track_group.put("track_index", trackIndex);
                    track_group.put("is_selected", isSelected);
                    track_group.put("id", trackFormat.id);
                    track_group.put("width", trackFormat.width);
                    track_group.put("height", trackFormat.height);

                    if (type == C.TRACK_TYPE_VIDEO) {
                        // Video names append the frame size, so label "HD" at 1280x720 gives
                        // "HD(1280x720)"; a null label is concatenated as the text "null".
                        track_group.put("name", trackFormat.label + "(" + trackFormat.width + "x" + trackFormat.height + ")");
                    } else {
                        track_group.put("name", trackFormat.label);
                    }

                    // The decoder check runs for audio and video groups but not text, so text
                    // entries carry no is_supported key.
                    if(type!=C.TRACK_TYPE_TEXT){
                        track_group.put("is_supported", isAudioFormatSupported(trackFormat.sampleMimeType));
                    }
                } catch (Exception e) {
                    WebEngine engine = new WebEngine(activity);
                    engine.log(e.getMessage());
                }
            }
            ++group_index;
            try {
                // The group's last track is appended here, and the web side is told once per group
                // here and once more by onTracksChanged.
                this.tracks.put(track_group);
                WebEngine engine = new WebEngine(activity);
                engine.tracksDetected();
            } catch (Exception e) {
                WebEngine engine = new WebEngine(activity);
                engine.log(e.getMessage());
            }

        }
    }

    /**
     * Walks the device codec list and returns true at the first decoder whose supported types
     * match the given MIME type, ignoring case; encoders are skipped, and a null MIME type never
     * matches, so it returns false.
     */
    public static boolean isAudioFormatSupported(final String sampleMimeType) {
        // The search covers every codec on the device, not just the regular set.
        final MediaCodecList codecsList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        final MediaCodecInfo[] codecInfos = codecsList.getCodecInfos();
        boolean found = false;
        for (final MediaCodecInfo codec : codecInfos) {
            if (codec.isEncoder()) {
                continue;
            }
            final String[] types = codec.getSupportedTypes();
            for (final String type : types) {
                if (type.equalsIgnoreCase(sampleMimeType)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clearing the field after release makes pause, play, seekTo, setAspectRatio and readDuration
     * skip their work through their null checks; the one-second tick stops with the player.
     */
    private void releasePlayer() {
        try {
            this.exoPlayer.release();
            this.exoPlayer = null;
            this.timer.cancel();
        } catch (final Exception e) {
            Log.i("TAG", "destroy: " + e.getMessage());
        }
    }

    private void disableTextTrackSelection() {
        try {
            this.exoPlayer.setTrackSelectionParameters(this.exoPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void readDuration() {
        if (this.exoPlayer != null) {
            // getDuration returns C.TIME_UNSET while the length is unknown; that negative value
            // stays negative after the division and is clamped by getDuration.
            this.playerDuration = this.exoPlayer.getDuration() / 1000;
        }
    }

    private void readPosition() {
        try {
            this.playerPosition = this.exoPlayer.getCurrentPosition() / 1000;
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }
    /**
     * Runs on the UI thread via initPlayer; the position argument is in seconds.
     */
    private void startPlayback(final String url, final long position) {
        final boolean newPlayer = this.exoPlayer == null;
        try {
            // The player and its factories are built only once; later calls reuse the same player
            // and just replace its media item.
            if (this.exoPlayer == null) {
                final DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.activity);
                // Allows extension renderers such as the FFmpeg one checked in initPlayer; they
                // are ordered after the built-in renderers of the same type.
                renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
                // Keeps MediaCodec in synchronous buffer queueing mode.
                renderersFactory.forceDisableMediaCodecAsynchronousQueueing();

                // Cross-protocol redirects let a stream that redirects between http and https keep
                // loading instead of failing.
                DefaultHttpDataSource.Factory dataSourceFactory=new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);

                // The default data source serves local schemes such as file and content itself and
                // sends network URIs to the HTTP factory above.
                DefaultDataSource.Factory factory = new DefaultDataSource.Factory(activity.getApplicationContext(), dataSourceFactory);

                // Create a MediaSourceFactory with the DefaultDataSource.Factory
                DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(factory);

                // Build the ExoPlayer with the RenderersFactory and MediaSourceFactory
                this.exoPlayer = new ExoPlayer.Builder(activity, renderersFactory).setMediaSourceFactory(mediaSourceFactory).build();

            }
            this.exoPlayerView.setPlayer(this.exoPlayer);
            WebEngine engine = new WebEngine(activity);
            engine.log(url);
            final MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

            // Seconds become milliseconds here, so a position of 90 starts playback at 90000 ms.
            this.exoPlayer.setMediaItem(mediaItem, position * 1000);
            this.exoPlayer.prepare();
            this.exoPlayer.play();
            new WebEngine(activity).log("PLAYING");
        } catch (Exception e) {
            System.out.println(e);
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
        // The listener is added once, to the player that this call built.
        if (newPlayer && this.exoPlayer != null) this.exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_ENDED) {
                    WebEngine webEngine = new WebEngine(activity);
                    webEngine.streamEnded();
                }
                if(state==Player.STATE_BUFFERING){
                    WebEngine webEngine = new WebEngine(activity);
                    // Unlike the cached fields, this reports the position in milliseconds, along
                    // with the buffered percentage from 0 to 100.
                    webEngine.buffering(exoPlayer.getBufferedPercentage(),exoPlayer.getCurrentPosition());
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                WebEngine webEngine = new WebEngine(activity);
                webEngine.playerError(error.errorCode, error.getErrorCodeName(), error.getMessage());
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                // Stored before detectTracks runs, so selectTrack's group lookup and the JSON from
                // getTracks come from the same snapshot.
                tracksList = tracks;
                detectTracks(tracks);
                WebEngine engine = new WebEngine(activity);
                engine.tracksDetected();
            }

            @Override
            public void onRenderedFirstFrame() {
                WebEngine engine = new WebEngine(activity);
                engine.vout();
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                WebEngine webEngine = new WebEngine(activity);
                webEngine.isPlayingChanged(isPlaying);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @SuppressLint("SwitchIntDef")
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @SuppressLint("UnsafeOptInUsageError")
            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);

            }
        });
        try {
            // Restarts the one-second tick for every playback start; a failure here is only
            // printed, so playback goes on without time updates.
            timeUpdater();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private void pausePlayback() {
        try {
            this.exoPlayer.pause();
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void resumePlayback() {
        try {
            this.exoPlayer.play();
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void seekPlayer(final long position) {
        try {
            // Seconds to milliseconds, as in startPlayback.
            this.exoPlayer.seekTo(position * 1000);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    /**
     * Makes the same change as disableTextTrackSelection; selectTrack uses this one when asked for
     * text track -1.
     */
    private void disableTextSelection() {
        try {
            this.exoPlayer.setTrackSelectionParameters(this.exoPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyZoomResize() {
        try {
            // Zoom keeps the aspect ratio and crops the video so that it fills the view.
            this.exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyFitResize() {
        try {
            // Fit keeps the aspect ratio and letterboxes; setAspectRatio maps "original" to this
            // mode.
            this.exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyFixedWidthResize() {
        try {
            this.exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyFixedHeightResize() {
        try {
            this.exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyFillResize() {
        try {
            // Fill stretches the video to the view and ignores its aspect ratio.
            this.exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    private void applyFullScreenLayout() {
        try {
            // New params sized to the screen from Device; because they are fresh, any margins set
            // earlier by applyViewPositions are dropped.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(new Device(this.activity).getScreenWidth(), new Device(this.activity).getScreenHeight());
            this.exoPlayerView.setLayoutParams(params);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    /**
     * Sizes the view and places it with left and top margins inside its parent, which must accept
     * FrameLayout.LayoutParams.
     */
    private void applyViewPositions(final int width, final int height, final int x, final int y) {
        try {
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            this.exoPlayerView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    /**
     * The notice carries no values, so the web side has to read the cached numbers back through
     * the getters.
     */
    private void sendTimeUpdate() {
        try {
            WebEngine engine = new WebEngine(activity);
            engine.androidPlayerTimeUpdate();
        } catch (Exception e) {
            System.out.println(e);
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }
    /**
     * Cancels any previous timer so that only one tick runs; the new one fires at once and then
     * every 1000 ms on the Timer's own thread.
     */
    private void timeUpdater() {
        if (this.timer != null) {
            this.timer.cancel();
            this.task = null;
        }
        this.timer = new Timer();
        this.task = new PositionUpdateTask(this);
        this.timer.scheduleAtFixedRate(this.task, 0L, 1000L);
    }

    /**
     * Package-private so PositionUpdateTask can call it; it caches values on every tick while a
     * player exists, and sends time updates only while the player is playing.
     */
    final void updatePlayerData() {
        if (exoPlayer != null) {
            playerDuration = exoPlayer.getDuration() / 1000;
            playerPosition = exoPlayer.getCurrentPosition() / 1000;
            volume = exoPlayer.getVolume();
            state = exoPlayer.getPlaybackState();
            isVideoPlaying = exoPlayer.getPlayWhenReady();
            if (exoPlayer.isPlaying()) activity.runOnUiThread(this::sendTimeUpdate);
        }
    }

    /**
     * Release is posted to the UI thread, so the player may still exist for a moment after this
     * returns.
     */
    @JavascriptInterface
    public void destroy() {
        try {
            if (this.exoPlayer != null) {
                activity.runOnUiThread(this::releasePlayer);
            }
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    @JavascriptInterface
    public void disableTextTrack() {
        activity.runOnUiThread(this::disableTextTrackSelection);
    }

    /**
     * runOnUiThread runs at once on the UI thread but only posts from any other thread, so an
     * off-thread call returns the value cached earlier; an unknown duration is clamped to 0.
     */
    @JavascriptInterface
    public long getDuration() {
        activity.runOnUiThread(this::readDuration);
        if (playerDuration < 0) {
            playerDuration = 0;
        }
        return this.playerDuration;
    }

    /**
     * Same posting rule as getDuration; the result is whole seconds, never below 0.
     */
    @JavascriptInterface
    public long getPosition() {
        if (exoPlayer != null) {
            activity.runOnUiThread(this::readPosition);
        }
        if (playerPosition < 0) {
            playerPosition = 0;
        }
        return this.playerPosition;
    }

    /**
     * Returns the state cached by the last tick, not a live value.
     */
    @JavascriptInterface
    public int getSate() {
        return state;
    }

    /**
     * Returns the JSON of the first track whose type is "AUDIO", "VIDEO", "TEXT" or "UNKNOWN" as
     * given and whose stored is_selected is true, or an empty string if none matches.
     */
    @JavascriptInterface
    public String getSelectedTrack(String type) {
        for (int i = 0; i < tracks.length(); i++) {
            try {
                JSONObject object = tracks.getJSONObject(i);
                if (object.getString("type").equals(type) && object.getBoolean("is_selected")) {
                    return object.toString();
                }
            } catch (Exception e) {
                WebEngine engine = new WebEngine(activity);
                engine.log(e.getMessage());
            }
        }
        return "";
    }

    /**
     * Depends on detectTracks having run at least once.
     */
    @JavascriptInterface
    public String getTracks() {
        return tracks.toString();
    }

    @JavascriptInterface
    public float getVolume() {
        return volume;
    }


    @JavascriptInterface
    public void initPlayer(final String url, final long position) {
        // Only logs whether the FFmpeg extension is present; playback goes ahead either way.
        Log.d("Check", String.valueOf(FfmpegLibrary.isAvailable()));
        WebEngine engine = new WebEngine(activity);
        engine.log("PLAYING");
        // Player construction and every call on it happen on the UI thread.
        activity.runOnUiThread(()->{
            startPlayback(url,position);
        });

    }

    @JavascriptInterface
    public boolean isPlaying() {
        return this.isVideoPlaying;
    }

    @JavascriptInterface
    public void pause() {
        if (this.exoPlayer != null) {
            activity.runOnUiThread(this::pausePlayback);
        }
    }

    @JavascriptInterface
    public void play() {
        if (this.exoPlayer != null) {
            activity.runOnUiThread(this::resumePlayback);
        }
    }

    @JavascriptInterface
    public void seekTo(final long position) {
        if (this.exoPlayer != null) {
            activity.runOnUiThread(() -> {
                seekPlayer(position);
            });
        }
    }

    /**
     * group is a group_index from getTracks and track an index within that group; text track -1
     * turns subtitles off instead of selecting a track.
     */
    @JavascriptInterface
    public void selectTrack(final String type, final int track, final int group) {
        if (track == -1 && type.equals("TEXT")) {
            activity.runOnUiThread(this::disableTextSelection);
            return;
        }
        Tracks.Group selectedGroup = null;
        // The group is looked up on the calling thread against tracksList; only the player calls
        // are posted to the UI thread.
        final UnmodifiableIterator<Tracks.Group> groups = this.tracksList.getGroups().listIterator();
        int i = 0;
        while (groups.hasNext()) {
            final Tracks.Group tempGroup = groups.next();
            if (i == group) {
                selectedGroup = tempGroup;
                break;
            }
            ++i;
        }
        if (selectedGroup != null) {
            final Tracks.Group finalSelectedGroup = selectedGroup;
            activity.runOnUiThread(() -> {
                try {
                    if (type.equals("TEXT")) {
                        // Text is enabled again first, because an override for a disabled track
                        // type would have no effect.
                        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build());
                    }
                    // setOverrideForType replaces any earlier override for the same track type, so
                    // each selection supersedes the last one of its kind.
                    exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon().setOverrideForType(new TrackSelectionOverride(finalSelectedGroup.getMediaTrackGroup(), track)).build());
                } catch (Exception e) {
                    WebEngine engine = new WebEngine(activity);
                    engine.log(e.getMessage());
                }
            });
        } else {
            // When the index matches no group the call only prints and changes nothing.
            System.out.println("Enable to find Group");
        }
    }

    /**
     * Accepts "zoom", "original", "fixed_width", "fixed_height" and "fill"; any other value, or no
     * player, leaves the resize mode as it is.
     */
    @JavascriptInterface
    public void setAspectRatio(final String ratio) {
        if (this.exoPlayer != null) {
            if (ratio.equals("zoom")) {
                activity.runOnUiThread(this::applyZoomResize);
            }
            if (ratio.equals("original")) {
                activity.runOnUiThread(this::applyFitResize);
            }
            if (ratio.equals("fixed_width")) {
                activity.runOnUiThread(this::applyFixedWidthResize);
            }
            if (ratio.equals("fixed_height")) {
                activity.runOnUiThread(this::applyFixedHeightResize);
            }
            if (ratio.equals("fill")) {
                activity.runOnUiThread(this::applyFillResize);
            }
        }
    }

    @JavascriptInterface
    public void setPlayerFullScreen() {
        activity.runOnUiThread(this::applyFullScreenLayout);
    }

    /**
     * Posted to the UI thread like the other setters; values other than "one", "off" and "all"
     * leave the repeat mode unchanged.
     */
    @JavascriptInterface
    public void setRepeatMode(String type) {
        activity.runOnUiThread(() -> applyRepeatMode(type));
    }

    private void applyRepeatMode(String type) {
        try {
            if (type.equals("one")) {
                this.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            }
            if (type.equals("off")) {
                this.exoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
            }
            if (type.equals("all")) {
                this.exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
        } catch (Exception e) {
            WebEngine engine = new WebEngine(activity);
            engine.log(e.getMessage());
        }
    }

    @JavascriptInterface
    public void setViewPositions(int x, int y, int width, int height) {
        activity.runOnUiThread((() -> {
            applyViewPositions(width,height,x,y);
        }));
    }

    /**
     * The value is passed straight to ExoPlayer, which takes 0 for silent through 1 for full
     * volume.
     */
    @JavascriptInterface
    public void setVolume(float value) {
        activity.runOnUiThread(() -> {
            try {
                exoPlayer.setVolume(value);
            } catch (Exception e) {
                WebEngine engine = new WebEngine(activity);
                engine.log(e.getMessage());
            }
        });
    }
}

package androidx.media3.common;

import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;

import java.util.List;

/**
 * Companion of Player.Listener's default methods for listeners that forward to it: each method
 * does what the default of the callback named beside it does, which in media3 1.4.1 is nothing.
 */
public final class D {
    private D() {}

    /** Default of Player.Listener.onAudioAttributesChanged. */
    public static void a(Player.Listener listener, AudioAttributes audioAttributes) {
    }

    /** Default of Player.Listener.onAudioSessionIdChanged. */
    public static void b(Player.Listener listener, int audioSessionId) {
    }

    /** Default of Player.Listener.onAvailableCommandsChanged. */
    public static void c(Player.Listener listener, Player.Commands availableCommands) {
    }

    /** Default of Player.Listener.onCues. */
    public static void d(Player.Listener listener, CueGroup cueGroup) {
    }

    /** Default of Player.Listener.onCues. */
    public static void e(Player.Listener listener, List<Cue> cues) {
    }

    /** Default of Player.Listener.onDeviceInfoChanged. */
    public static void f(Player.Listener listener, DeviceInfo deviceInfo) {
    }

    /** Default of Player.Listener.onDeviceVolumeChanged. */
    public static void g(Player.Listener listener, int volume, boolean muted) {
    }

    /** Default of Player.Listener.onEvents. */
    public static void h(Player.Listener listener, Player player, Player.Events events) {
    }

    /** Default of Player.Listener.onIsLoadingChanged. */
    public static void i(Player.Listener listener, boolean isLoading) {
    }

    /** Default of Player.Listener.onIsPlayingChanged. */
    public static void j(Player.Listener listener, boolean isPlaying) {
    }

    /** Default of Player.Listener.onLoadingChanged. */
    public static void k(Player.Listener listener, boolean isLoading) {
    }

    /** Default of Player.Listener.onMaxSeekToPreviousPositionChanged. */
    public static void l(Player.Listener listener, long maxSeekToPreviousPositionMs) {
    }

    /** Default of Player.Listener.onMediaItemTransition. */
    public static void m(Player.Listener listener, MediaItem mediaItem, int reason) {
    }

    /** Default of Player.Listener.onMediaMetadataChanged. */
    public static void n(Player.Listener listener, MediaMetadata mediaMetadata) {
    }

    /** Default of Player.Listener.onMetadata. */
    public static void o(Player.Listener listener, Metadata metadata) {
    }

    /** Default of Player.Listener.onPlayWhenReadyChanged. */
    public static void p(Player.Listener listener, boolean playWhenReady, int reason) {
    }

    /** Default of Player.Listener.onPlaybackParametersChanged. */
    public static void q(Player.Listener listener, PlaybackParameters playbackParameters) {
    }

    /** Default of Player.Listener.onPlaybackSuppressionReasonChanged. */
    public static void s(Player.Listener listener, int playbackSuppressionReason) {
    }

    /** Default of Player.Listener.onPlayerError. */
    public static void t(Player.Listener listener, PlaybackException error) {
    }

    /** Default of Player.Listener.onPlayerErrorChanged. */
    public static void u(Player.Listener listener, PlaybackException error) {
    }

    /** Default of Player.Listener.onPlayerStateChanged. */
    public static void v(Player.Listener listener, boolean playWhenReady, int playbackState) {
    }

    /** Default of Player.Listener.onPlaylistMetadataChanged. */
    public static void w(Player.Listener listener, MediaMetadata mediaMetadata) {
    }

    /** Default of Player.Listener.onPositionDiscontinuity. */
    public static void x(Player.Listener listener, int reason) {
    }

    /** Default of Player.Listener.onPositionDiscontinuity. */
    public static void y(Player.Listener listener, Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    /** Default of Player.Listener.onRenderedFirstFrame. */
    public static void z(Player.Listener listener) {
    }

    /** Default of Player.Listener.onRepeatModeChanged. */
    public static void A(Player.Listener listener, int repeatMode) {
    }

    /** Default of Player.Listener.onSeekBackIncrementChanged. */
    public static void B(Player.Listener listener, long seekBackIncrementMs) {
    }

    /** Default of Player.Listener.onSeekForwardIncrementChanged. */
    public static void C(Player.Listener listener, long seekForwardIncrementMs) {
    }

    /** Default of Player.Listener.onShuffleModeEnabledChanged. */
    public static void D(Player.Listener listener, boolean shuffleModeEnabled) {
    }

    /** Default of Player.Listener.onSkipSilenceEnabledChanged. */
    public static void E(Player.Listener listener, boolean skipSilenceEnabled) {
    }

    /** Default of Player.Listener.onSurfaceSizeChanged. */
    public static void F(Player.Listener listener, int width, int height) {
    }

    /** Default of Player.Listener.onTimelineChanged. */
    public static void G(Player.Listener listener, Timeline timeline, int reason) {
    }

    /** Default of Player.Listener.onTrackSelectionParametersChanged. */
    public static void H(Player.Listener listener, TrackSelectionParameters parameters) {
    }

    /** Default of Player.Listener.onTracksChanged. */
    public static void I(Player.Listener listener, Tracks tracks) {
    }

    /** Default of Player.Listener.onVideoSizeChanged. */
    public static void J(Player.Listener listener, VideoSize videoSize) {
    }

    /** Default of Player.Listener.onVolumeChanged. */
    public static void K(Player.Listener listener, float volume) {
    }
}

package media.respawn.app.ui.video

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.LayoutBoundsHolder
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

/**
 * Owns every player a screen plays, one per slot key.
 */
internal class VideoHost(limit: Int) {
    /** The bounds of the viewport the videos play in. */
    val viewport = LayoutBoundsHolder()

    internal val slots = VideoSlots(limit)
    private val playbacks = mutableStateMapOf<String, Playback>()

    /**
     * The playhead of every released slot that did not loop, with the URL it
     * was playing. It is reused only when the slot opens that same URL again.
     */
    private val positions = mutableMapOf<String, Pair<String, Long>>()

    /** Whether the data saver and reduced motion are on. */
    internal var dataSaver by mutableStateOf(false)
    internal var motionReduced by mutableStateOf(false)

    /** The slot whose player is playing, if any. */
    val playing: String?
        get() = playbacks.entries.firstOrNull { it.value.playing }?.key

    /** How many players the host holds. */
    val players: Int
        get() = playbacks.size

    internal fun playbackOf(key: String): Playback? = playbacks[key]

    fun playerOf(key: String): ExoPlayer? = playbacks[key]?.player

    /**
     * Reconciles players against what is wanted: releases those no longer
     * wanted, opens the new ones, and plays or pauses the rest.
     */
    internal fun sync(
        context: Context,
        wanted: Map<String, VideoSpec>,
        paused: Set<String>,
    ) {
        val plan = planSync(
            current = playbacks.mapValues { it.value.spec },
            wanted = wanted,
        )
        // Releases run before opens, so a slot reopened in the same pass finds the playhead its
        // release just saved.
        plan.release.forEach(::release)
        plan.open.forEach { (key, spec) ->
            playbacks[key] = open(context, key, spec)
        }
        // Only wanted keys are touched, so players opened above get their play state here too.
        wanted.keys.forEach { key ->
            // A wanted player plays unless its slot is paused.
            playbacks[key]?.player?.playWhenReady = key !in paused
        }
    }

    /** Releases every player the host still holds. */
    internal fun releaseAll() {
        // Copied first, because release removes keys from the map being walked.
        playbacks.keys.toList().forEach(::release)
    }

    /**
     * Releases a slot's player and, unless it loops, remembers where it was
     * playing.
     */
    private fun release(key: String) {
        // An unknown key is a no-op, so releasing a slot twice is harmless.
        val playback = playbacks.remove(key) ?: return
        // A clip that would start over is not worth the note.
        if (!playback.spec.loop) positions[key] = playback.spec.url to playback.player.currentPosition
        // The position is read above, before the player is released.
        playback.player.release()
    }

    /** Creates and prepares a player for one slot. */
    private fun open(context: Context, key: String, spec: VideoSpec): Playback {
        val builder = ExoPlayer.Builder(context)
            .setMediaSourceFactory(VideoCache.mediaSources(context))
        if (spec.sound) {
            // A video with sound takes audio focus and stops when the output
            // becomes noisy.
            builder.setAudioAttributes(MovieAudio, true)
                .setHandleAudioBecomingNoisy(true)
        }
        val player = builder.build()

        // Built before the listener so every callback writes into the same object that goes into
        // playbacks.
        val playback = Playback(spec = spec, player = player)
        if (!spec.sound) {
            // A video without sound is muted and has its audio track disabled.
            player.volume = 0f
            // Disabling the track also keeps the audio from being decoded at all, not just
            // silenced.
            player.trackSelectionParameters = player.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true)
                .build()
        }
        // A non-looping clip stops in STATE_ENDED, which sets ended below.
        player.repeatMode = if (spec.loop) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF

        player.addListener(
            object : Player.Listener {
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    playback.playing = isPlaying
                }

                override fun onRenderedFirstFrame() {
                    playback.rendered = true
                }

                override fun onPlaybackStateChanged(state: Int) {
                    // Cleared again on any other state, such as after a replay.
                    playback.ended = state == Player.STATE_ENDED
                }

                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    // A size of zero means it is not known yet; the guard avoids dividing by zero
                    // and keeps the last aspect.
                    if (videoSize.width > 0 && videoSize.height > 0) {
                        // For example, 1440 × 1080 with a pixel ratio of 4/3 gives 1.78.
                        playback.aspect =
                            videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    Log.w(TAG, "Video ${key} at ${spec.url} did not play: ${error.errorCodeName}", error)
                    // The player is not released here; the slot stays failed until its URL
                    // changes.
                    slots.fail(key, spec.url)
                }
            },
        )
        val item = MediaItem.fromUri(spec.url)
        // Resume where the slot left off, but only for the same URL.
        val start = positions.remove(key)?.takeIf { (url, _) -> url == spec.url }?.second
        // The start position is in milliseconds, as is currentPosition.
        if (start != null) player.setMediaItem(item, start) else player.setMediaItem(item)
        player.prepare()
        return playback
    }

    private companion object {
        const val TAG = "VideoHost"

        /** A video with a sound track is a film. */
        val MovieAudio = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
    }
}

package media.respawn.app.ui.video

import android.content.Context
import android.util.Log
import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutBoundsHolder
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.roundToInt
import media.respawn.app.ui.components.rememberReducedMotion

/**
 * Owns every player a screen plays, one per slot key.
 */
class VideoHost(limit: Int) {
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

/** Default number of players a screen's [VideoHost] keeps. */
const val MEDIA_PLAYERS = 2

/** Reconciliation: release what changed or left [current], acquire what changed or entered [wanted]. Idempotent. */
internal fun planSync(current: Map<String, VideoSpec>, wanted: Map<String, VideoSpec>): SyncPlan = SyncPlan(
    release = current.filterTo(linkedMapOf()) { (key, spec) -> wanted[key] != spec }.keys,
    open = wanted.filterTo(linkedMapOf()) { (key, spec) -> current[key] != spec }
)

/**
 * Creates the screen's video host, releases its players when the screen stops or the host leaves
 * composition, and keeps the current data-saver and reduced-motion preferences in it.
 */
@Composable
fun rememberVideoHost(limit: Int = MEDIA_PLAYERS): VideoHost {
    // A new limit makes a new host, and the effects keyed on the old host release it.
    val host = remember(limit) { VideoHost(limit) }
    LifecycleStartEffect(host) {
        host.slots.screenStarted = true
        onStopOrDispose {
            host.slots.screenStarted = false
            host.releaseAll()
        }
    }
    val dataSaver = rememberDataSaver()
    val reducedMotion = rememberReducedMotion()
    // The latest preferences are copied into the host after every composition.
    SideEffect {
        host.dataSaver = dataSaver
        host.motionReduced = reducedMotion
    }
    FollowActive(host)
    // This releases players when the host leaves composition without the screen stopping.
    DisposableEffect(host) {
        onDispose { host.releaseAll() }
    }
    return host
}

/**
 * Keeps the host's players in step with the slots: the active keys that have a spec, and which of
 * them are paused.
 */
@Composable
private fun FollowActive(host: VideoHost) {
    val context = LocalContext.current
    val slots = host.slots
    // Active keys without a spec get no player.
    val wanted = slots.active.mapNotNull { key -> slots.specOf(key)?.let { spec -> key to spec } }.toMap()
    val paused = wanted.keys.filterTo(HashSet()) { slots.isPaused(it) }
    // This reruns whenever the wanted specs or the paused set change by equality; teardown is left
    // to releaseAll.
    DisposableEffect(host, wanted, paused) {
        host.sync(context, wanted, paused)
        onDispose { }
    }
}

@Composable
fun WithVideoHost(content: @Composable (Modifier)  -> Unit) {
    val host = rememberVideoHost()
    CompositionLocalProvider(LocalVideoHost provides host) { content(Modifier.layoutBounds(host.viewport)) }
}

val LocalVideoHost: ProvidableCompositionLocal<VideoHost> =
    staticCompositionLocalOf { error("A video is shown outside of a screen's VideoHost") }

/**
 * A TextureView bound to [player], keyed to it so a different player gets a fresh view. The view stays
 * invisible while [shown] is false.
 */
@Composable
fun VideoSurface(player: ExoPlayer, shown: Boolean, modifier: Modifier) {
    // A new player gets a new TextureView, because the factory binds only once.
    key(player) {
        AndroidView(
            factory = {
                TextureView(it).apply { player.setVideoTextureView(this) }
            }, modifier = modifier,
            onRelease = { player.clearVideoTextureView(it) },
            update = { it.alpha = if (shown) 1f else 0f }
        )
    }
}

/**
 * Sizes the content to [aspect] inside a bounded box and centres it: fitted inside the box, or filling
 * it and running past one side when [crop]. Without a positive aspect or bounds it is measured as is.
 */
fun Modifier.videoFit(aspect: Float?, crop: Boolean): Modifier = layout { measurable, constraints ->
    val (w, h) = constraints.maxWidth to constraints.maxHeight
    if (aspect != null && aspect > 0f && w != Constraints.Infinity && h != Constraints.Infinity) {
        // The content is wider than the box when aspect > w/h. Fitting then binds the width, and
        // cropping binds the height. In a 1000x500 box at aspect 1.78, fitting gives 889x500 and
        // cropping gives 1000x563.
        val heightBound = (aspect > w.toFloat() / h) == crop   // exactly one side reaches the bound
        val sizeW = if (heightBound) (h * aspect).roundToInt() else w
        val sizeH = if (heightBound) h else (w / aspect).roundToInt()
        val surface = measurable.measure(Constraints.fixed(sizeW, sizeH))
        // The layout always takes the full box size, so a cropped surface gets a negative offset
        // and overhangs evenly on both sides, e.g. y = -31.
        layout(w, h) { surface.place((w - sizeW) / 2, (h - sizeH) / 2) }
    } else {
        val surface = measurable.measure(constraints)
        layout(surface.width, surface.height) { surface.place(0, 0) }
    }
}

val VideoPlaying = SemanticsPropertyKey<String>("VideoPlaying")

var SemanticsPropertyReceiver.videoPlaying by VideoPlaying

/*
 * Draws a video block in one of three ways: a corner badge in frame mode, a static play button and
 * duration when there is no host, or a live player whose state comes from the host's slots. For
 * live videos, rememberVideoWatch creates a watch and stores the window size in it, and the
 * videoWatch modifier sets its on-screen flag from layout bounds. Once the video has stayed
 * visible and eligible for the delay, the slots are asked to show a player under a per-instance
 * id. Playback, pause and failure are read back under that same id to choose the overlay, and
 * videos played with sound add a seek bar and mute toggle.
 */
package media.respawn.app.ui.video

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onLayoutRectChanged
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.delay
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.OverlayScrim
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.shared.api.models.MediaVideo

/** True when the content is shown from an offline copy; videos then get no [VideoHost]. */
val LocalOfflineCopy = staticCompositionLocalOf { false }

// Frames narrower than this get the small play button.
private val SmallFrame = 160.dp

// How long a video has to stay on screen before its player is requested.
private const val VISIBLE_MS = 250L

/**
 * Interval between reads of the player position while SoundControls is playing.
 */
private const val PROGRESS_TICK_MS = 250L
/**
 * Passed as both the throttle and the debounce interval of the layout-rect callback in videoWatch.
 */
private const val LAYOUT_THROTTLE_MS = 100L

/**
 * For example, a 120.dp frame gets a 32.dp button and a 200.dp frame gets a 60.dp one.
 */
private fun playButtonSize(frameWidth: Dp): Dp =
    if (frameWidth < SmallFrame) 32.dp else 60.dp

/**
 * Paints a [MediaVideo]: a badge when it is shown as a frame, a static overlay when
 * there is no [VideoHost], and a live player otherwise.
 */
@Composable
fun MediaVideoOverlay(
    video: MediaVideo,
    place: VideoPlace,
    crop: Boolean,
    modifier: Modifier = Modifier,
    current: Boolean = true,
) {
    val offline = LocalOfflineCopy.current
    val host = if (offline || LocalInspectionMode.current) null else LocalVideoHost.current
    // Offline copies and previews get no host, so the video is drawn at rest.
    val mode = videoModeOf(
        video, place, offline,
        host?.dataSaver == true, host?.motionReduced == true,
    )

    // Frame mode is checked first, so a frame shows only the badge and never gets a player, even
    // when a host exists.
    if (mode == VideoMode.Frame) {
        Box(modifier) { VideoBadge(Modifier.align(Alignment.TopStart)) }
    } else if (host == null) {
        VideoAtRest(video, mode, modifier)
    } else {
        LiveVideo(host, video, mode, place, crop, current, modifier)
    }
}

/**
 * Overlay with no player, used when there is no host: it shows the same marks a live video shows
 * before it starts.
 */
@Composable
private fun VideoAtRest(v: MediaVideo, mode: VideoMode, modifier: Modifier) {
    BoxWithConstraints(modifier, contentAlignment = Alignment.Center) {
        when (mode) {
            // The first branch matches Loop(true) by equality, so the `is VideoMode.Loop` branch
            // below only gets the other Loop values.
            VideoMode.Frame, VideoMode.Loop(true) -> VideoBadge(Modifier.align(Alignment.TopStart))
            is VideoMode.Loop -> PlayButton(playButtonSize(maxWidth))
            VideoMode.WithSound -> {
                PlayButton(playButtonSize(maxWidth))
                DurationPlate(v.durationMs.toLong(), Modifier.align(Alignment.BottomEnd).padding(8.dp))
            }
        }
    }
}

/**
 * Chooses the overlay from the state the host keeps under this instance's id: surface, spinner,
 * play button, failure notice and sound controls.
 */
@Composable
private fun LiveVideo(
    host: VideoHost,
    v: MediaVideo,
    mode: VideoMode,
    place: VideoPlace,
    crop: Boolean,
    current: Boolean,
    modifier: Modifier,
) {
    val slots = host.slots
    // The id is saved, so it stays the same after state restore and slot lookups keep matching.
    // Each call site draws its own id, so two overlays of the same video get separate slots.
    val id = rememberSaveable { UUID.randomUUID().toString() }
    val audible = mode == VideoMode.WithSound
    // Sound and looping are opposites: a video with sound plays once, and any other video loops
    // muted.
    val spec = remember(v.url, audible) { VideoSpec(v.url, sound = audible, loop = !audible) }

    // Autoplay is requested only for Loop(true), and a video whose current is false is never
    // shown.
    val watch = rememberVideoWatch(host, id, spec, auto = mode == VideoMode.Loop(true), eligible = current)

    val p = host.playbackOf(id)
    val paused = slots.isPaused(id)
    // Playback exists but is paused or ended, so it counts as not playing and gets the play or
    // replay label.
    val playing = p != null && !paused && !p.ended
    val failed = slots.isFailed(id)
    // Only Body videos can be toggled by tapping the whole frame. Autoplay loops and failed videos
    // cannot be toggled at all.
    val canToggle = place == VideoPlace.Body && mode != VideoMode.Loop(true) && !failed

    val label = stringResource(
        if (p?.ended == true) R.string.video_replay
        else if (playing) R.string.video_pause else R.string.video_play,
    )
    // Keyed on p, so the lambda holds the current playback. An ended video seeks to 0 instead of
    // toggling the slot.
    val toggle = remember(p, slots, id) { { if (p?.ended == true) p.player.seekTo(0) else slots.toggle(id) } }

    val tap = if (canToggle) Modifier.clickable(
        onClickLabel = label,
        role = Role.Button,
        onClick = toggle,
    ) else Modifier

    BoxWithConstraints(
        modifier.videoWatch(watch).then(tap),
        contentAlignment = Alignment.Center,
    ) {
        if (p != null) {
            val aspect = p.aspect
            // Uses the player's aspect when it has one, else the one from the media's width and
            // height, which may be null.
            VideoSurface(
                p.player, p.rendered,
                Modifier.matchParentSize().videoFit(aspect ?: v.aspect(), crop),
            )
        }

        if (failed && mode != VideoMode.Loop(true)) {
            // A looping video shows no failure notice.
            VideoFailed()
        } else if (!failed && mode != VideoMode.Loop(true)) {
            // Spinner while a player exists but has not drawn a frame yet, unless it is paused.
            if (p != null && !p.rendered && !paused) {
                CircularProgressIndicator(
                    color = Color.White,
                    modifier = Modifier.size(32.dp),
                )
            } else if (!playing) {
                // A paused video keeps its play button.
                val size = playButtonSize(maxWidth)
                // When the whole frame is not clickable (outside Body), the play button gets its
                // own click so the video can still be started.
                if (canToggle) PlayButton(size) else PlayButton(
                    size,
                    Modifier.clickable(onClickLabel = label, role = Role.Button, onClick = toggle),
                )
            }
        }

        // A failed WithSound video shows only the failure notice, with no duration or controls.
        // Before a player exists it shows the duration plate instead.
        if (mode == VideoMode.WithSound && !failed) {
            if (p == null) DurationPlate(v.durationMs.toLong(), Modifier.align(Alignment.BottomEnd).padding(8.dp))
            else SoundControls(p, v, Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * For example, 1920 by 1080 gives about 1.78. A zero or negative side gives null.
 */
private fun MediaVideo.aspect(): Float? =
    if (width > 0 && height > 0) width.toFloat() / height else null

/**
 * Tracks whether this video is on screen and asks [VideoSlots] for a player once it
 * has stayed visible for [VISIBLE_MS]; hides it when it leaves the screen, is no
 * longer eligible, or leaves the composition.
 */
@Composable
internal fun rememberVideoWatch(
    host: VideoHost,
    key: String,
    spec: VideoSpec,
    auto: Boolean,
    eligible: Boolean,
): VideoWatch {
    // The same watch object serves both steps: this function stores the window size in it, and
    // videoWatch reads that size as its fallback viewport.
    val slots = host.slots
    val watch = remember(host) { VideoWatch(host) }
    watch.window = with(LocalWindowInfo.current) { containerSize }
    // Hides the slot when this call leaves the composition or the key changes, so no player is
    // left assigned to a gone key.
    DisposableEffect(slots, key) {
        onDispose { slots.hide(key) }
    }
    val visible = watch.onScreen && eligible
    // Any change of key restarts the effect. If visibility drops within the delay, the coroutine
    // is cancelled and show is never called, so brief pass-throughs while scrolling get no player.
    LaunchedEffect(slots, key, visible, spec, auto) {
        if (!visible) slots.hide(key) else {
            delay(VISIBLE_MS)
            slots.show(key, spec, auto)
        }
    }
    return watch
}

/**
 * Marks [watch] as on screen while this element's window bounds are playable within
 * the host's viewport, or within the whole window when the viewport is unknown.
 */
internal fun Modifier.videoWatch(watch: VideoWatch): Modifier =
    onLayoutRectChanged(LAYOUT_THROTTLE_MS, LAYOUT_THROTTLE_MS) { rects ->
        val (w, h) = watch.window
        // A host viewport, when its bounds are known, wins over the whole window.
        val viewport = watch.host.viewport.bounds?.boundsInWindow
            ?: IntRect(0, 0, w, h)
        watch.onScreen = playableIn(rects.boundsInWindow, viewport)
    }

/** Elapsed and total time, a seek slider and a mute toggle over a playing video. */
@Composable
private fun SoundControls(p: Playback, v: MediaVideo, modifier: Modifier) {
    val player = p.player
    val muted = rememberSaveable { mutableStateOf(false) }
    // Runs again when the player or the mute flag changes, so the volume always follows the flag.
    DisposableEffect(player, muted.value) {
        player.volume = if (muted.value) 0f else 1f
        onDispose { }
    }
    // At least 1 ms, so the divisions below never divide by zero. A 0 ms video acts as 1 ms long.
    val duration = v.durationMs.toLong().coerceAtLeast(1L)
    val pos = remember(player) { mutableLongStateOf(player.currentPosition) }
    // The do-while reads the position once even when paused or ended, then keeps polling every
    // tick while playing. A change in playing or ended restarts it.
    LaunchedEffect(player, p.playing, p.ended) {
        do {
            pos.longValue = player.currentPosition
            delay(PROGRESS_TICK_MS)
        } while (p.playing)
    }
    val scrub = remember { mutableStateOf<Float?>(null) }
    val seek = stringResource(R.string.video_seek)
    Row(
        modifier.fillMaxWidth().background(OverlayScrim).padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // While the user drags, the elapsed time follows the thumb. For example, 0.5 of a 90000 ms
        // video shows 0:45.
        val now = scrub.value
        Text(
            "${clock(if (now != null) (now * duration).toLong() else pos.longValue)} / ${clock(duration)}",
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.W600,
        )
        // A position past the stated duration is clamped to the end of the track.
        Slider(
            value = now ?: (pos.longValue.toFloat() / duration).coerceIn(0f, 1f),
            onValueChange = { scrub.value = it },
            onValueChangeFinished = {
                scrub.value?.let {
                    // The position is set before seeking, so the thumb stays on the released spot
                    // instead of jumping back until the next poll.
                    pos.longValue = (it * duration).toLong()
                    player.seekTo(pos.longValue)
                }
                scrub.value = null
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = .3f),
            ),
            modifier = Modifier.weight(1f).height(32.dp).semantics { contentDescription = seek },
        )
        // The label names the action, so a muted video offers sound on.
        val sound = stringResource(if (muted.value) R.string.video_sound_on else R.string.video_sound_off)
        Box(
            Modifier
                .size(40.dp)
                .clickable(onClickLabel = sound, role = Role.Button) {
                    muted.value = !muted.value
                }
                .semantics { contentDescription = sound },
            contentAlignment = Alignment.Center,
        ) {
            // No description of its own, since the enclosing box already carries the label.
            Icon(
                if (muted.value) VideoIcons.soundOff else VideoIcons.soundOn,
                null,
                modifier = Modifier.size(20.dp),
                tint = Color.White,
            )
        }
    }
}

@Composable
private fun PlayButton(size: Dp, modifier: Modifier = Modifier) {
    // Icon size is 40% of the button and the start padding is a twentieth, so a 60.dp button gets
    // a 24.dp icon shifted 3.dp.
    Box(
        modifier
            .size(size)
            .background(OverlayScrim, CircleShape)
            .border(1.dp, Color.White.copy(alpha = .2f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // Optically centered: the triangle's mass sits left of its box.
        Icon(
            RespawnIcons.playFilled,
            null,
            modifier = Modifier
                .padding(start = size / 20f)
                .size(size * .4f),
            tint = Color.White,
        )
    }
}

@Composable
private fun DurationPlate(ms: Long, modifier: Modifier) {
    Text(
        clock(ms),
        modifier = modifier
            .background(OverlayScrim, MaterialTheme.shapes.small)
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color.White,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
    )
}

/** Small badge marking a frame that stands for a video. */
@Composable
fun VideoBadge(modifier: Modifier = Modifier) {
    Row(
        modifier
            .padding(6.dp)
            .background(OverlayScrim, MaterialTheme.shapes.small)
            .padding(start = 5.dp, top = 2.dp, end = 6.dp, bottom = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(RespawnIcons.playFilled, null, modifier = Modifier.size(9.dp), tint = Color.White)
        Text(
            stringResource(R.string.video_badge),
            color = Color.White,
            fontSize = 11.sp,
            lineHeight = 14.sp,
            fontWeight = FontWeight.W600,
        )
    }
}

@Composable
private fun VideoFailed() {
    Column(
        Modifier
            .background(OverlayScrim, MaterialTheme.shapes.small)
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(RespawnIcons.alert, null, modifier = Modifier.size(20.dp), tint = Color.White)
        Text(stringResource(R.string.video_failed), color = Color.White, fontSize = 12.sp)
    }
}

/** Minute:second. */
private fun clock(ms: Long): String {
    // Integer division truncates, so 59999 ms shows 0:59. Minutes are not wrapped into hours, so
    // 3725000 ms shows 62:05.
    val s = ms / 1000
    return "%d:%02d".format(s / 60, s % 60)
}

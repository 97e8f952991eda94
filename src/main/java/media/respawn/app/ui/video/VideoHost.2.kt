package media.respawn.app.ui.video

import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.media3.exoplayer.ExoPlayer
import media.respawn.app.ui.components.rememberReducedMotion
import kotlin.math.roundToInt

/** Default number of players a screen's [VideoHost] keeps. */
const val MEDIA_PLAYERS = 2

/** Reconciliation: release what changed or left [current], acquire what changed or entered [wanted]. Idempotent. */
internal fun planSync(current: Map<String, VideoSpec>, wanted: Map<String, VideoSpec>): SyncPlan = SyncPlan(
    toRelease = current.filterTo(linkedMapOf()) { (key, spec) -> wanted[key] != spec }.keys,
    toAcquire = wanted.filterTo(linkedMapOf()) { (key, spec) -> current[key] != spec }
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

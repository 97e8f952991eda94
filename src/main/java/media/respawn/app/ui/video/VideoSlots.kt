package media.respawn.app.ui.video

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateSetOf
import androidx.compose.runtime.setValue

/**
 * Tracks every slot of a screen that wants to play, and decides which of them
 * may play at once.
 */
class VideoSlots(private val limit: Int) {
    init {
        // Zero or a negative limit throws IllegalArgumentException.
        require(limit > 0) { "A screen plays at least one video, not $limit" }
    }

    /** The slots that are on screen, in the order first shown. */
    private val visible = mutableStateListOf<String>()

    /** What each visible slot asked for. Gone when the slot hides. */
    private val specs = mutableStateMapOf<String, VideoSpec>()

    /** The slots that may play by themselves. */
    private val auto = mutableStateSetOf<String>()

    /** The slot the user started. */
    private val started = mutableStateSetOf<String>()

    /** The slots the user paused. */
    private val paused = mutableStateSetOf<String>()

    /** The slots the platform gave up on, and the URL that failed. */
    private val failed = mutableStateMapOf<String, String>()

    /** The slot the user last tapped, offered first. */
    private var preferred by mutableStateOf<String?>(null)

    private var startedScreen by mutableStateOf(false)

    /** The screen is asking for video at all. Stopping it forgets started slots. */
    var screenStarted: Boolean
        get() = startedScreen
        set(value) {
            // Cleared before the flag, so after a restart only auto slots play until the user taps
            // again.
            if (!value) started.clear()
            startedScreen = value
        }

    /**
     * The videos that may decode right now.
     *
     * Recomputed on every read.
     */
    val active: List<String>
        get() {
            if (!screenStarted) return emptyList()
            // The preferred slot goes first while it is visible, not failed and
            // still a candidate.
            val first = preferred?.takeIf { key ->
                key in visible && key !in failed && isCandidate(key)
            }
            // With a limit of 2, visible a, b, c and c preferred, this gives c, a.
            return visible
                .filter { it != first && it !in failed && it !in paused && isCandidate(it) }
                .let { rest -> listOfNotNull(first) + rest }
                .take(limit)
        }

    fun specOf(key: String): VideoSpec? = specs[key]

    fun isPaused(key: String): Boolean = key in paused

    fun isFailed(key: String): Boolean = key in failed

    /**
     * Shows [key], or changes what the slot asks for.
     *
     * Showing the same slot again does not reorder anything.
     */
    fun show(key: String, spec: VideoSpec, auto: Boolean) {
        // A failed slot gets another chance when its URL changes.
        if (failed[key].let { it != null && it != spec.url }) {
            // The same URL stays failed.
            failed.remove(key)
        }
        specs[key] = spec
        if (auto) this.auto += key else this.auto -= key
        // Only a new key is appended, so the first-shown order is kept.
        if (key !in visible) visible += key
    }

    /** A slot that left the screen asks again when it comes back. */
    fun hide(key: String) {
        // Auto, started, paused and failed entries survive a hide, so a returning slot comes back
        // as it left.
        visible.remove(key)
        specs.remove(key)
    }

    /**
     * Pauses an active video, or else starts it.
     *
     * The tapped slot is preferred from then on.
     */
    fun toggle(key: String) {
        // A slot that is not active, such as one over the limit, is started instead.
        if (key in active && key !in paused) {
            paused += key
        } else {
            paused -= key
            // Only the tapped slot stays started.
            started.retainAll { it == key }
            started += key
        }
        preferred = key
    }

    /** Called when the platform gave up on a video, so no slot waits on it. */
    fun fail(key: String, url: String) {
        // A later failure replaces the URL recorded earlier.
        failed[key] = url
    }

    private fun isCandidate(key: String): Boolean = key in auto || key in started
}

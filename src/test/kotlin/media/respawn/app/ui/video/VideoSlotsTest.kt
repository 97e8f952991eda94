/*
 * Checks that a single video player goes to the one slot that asked to autoplay, and that a tap on
 * another slot moves the player to it.
 */
package media.respawn.app.ui.video

import org.junit.Assert.assertEquals
import org.junit.Test

class VideoSlotsTest {
    @Test
    fun withOnePlayerOnlyOneVideoPlaysAndATapMovesIt() {
        // The screen is marked started before any slot is shown.
        val slots = VideoSlots(1).apply { screenStarted = true }
        slots.show("a", VideoSpec("https://cdn.example/a.mp4", sound = false, loop = true), auto = true)
        // This slot does not autoplay, so with one player it stays inactive.
        slots.show("b", VideoSpec("https://cdn.example/b.mp4", sound = true, loop = false), auto = false)
        assertEquals(listOf("a"), slots.active)

        // Toggling b takes the only player from a, so the active list holds b alone.
        slots.toggle("b")
        assertEquals(listOf("b"), slots.active)
    }
}

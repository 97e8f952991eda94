/*
 * Holds animation durations in milliseconds, rising by 50 ms from D1 (100) to D5 (300), plus three
 * cubic-Bézier easing curves.
 */
package media.respawn.app.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

object RespawnMotion {
    // durations (ms)
    const val D1 = 100
    const val D2 = 150
    const val D3 = 200
    const val D4 = 250
    const val D5 = 300
    // easings
    val standard: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    val decelerate: Easing = CubicBezierEasing(0f, 0f, 0f, 1f)
    /**
     * The second control point at (1, 1) makes the motion end at full speed.
     */
    val accelerate: Easing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
}

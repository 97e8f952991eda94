package media.respawn.app.ui.video

import androidx.compose.ui.unit.IntRect

/**
 * A post clip becomes playable once at least this much of its area sits in the viewport.
 */
private const val VISIBLE_FRACTION = 0.5f

fun playableIn(item: IntRect, viewport: IntRect): Boolean {
    // A zero-sized clip would make the area ratio divide by zero, so it never counts as playable.
    if (item.width <= 0 || item.height <= 0) return false
    val visible = item.intersect(viewport)
    if (visible.width <= 0 || visible.height <= 0) return false

    val shown = visible.width.toFloat() * visible.height.toFloat()
    val whole = item.width.toFloat() * item.height.toFloat()
    // Example: a 100×400 clip showing 100×200 gives 20000 / 40000 = 0.5, which is enough.
    if (shown / whole >= VISIBLE_FRACTION) return true

    // Otherwise a clip still counts when its visible part fills half of the viewport's height
    // and shows at least half of its own width.
    return visible.height >= viewport.height * 0.5f && visible.width >= item.width * 0.5f
}

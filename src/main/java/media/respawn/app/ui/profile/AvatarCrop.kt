package media.respawn.app.ui.profile

import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

/**
 * The crop the member made: how far the photo is zoomed, and where it sits in the square.
 *
 * The picture is panned by the offset and zoomed by [scale], both in screen pixels. [frame] is
 * the side of the square on screen, and the offsets are coerced so the picture always covers the
 * square.
 */
data class AvatarCrop(
    val width: Int,
    val height: Int,
    val frame: Float,
    val scale: Float,
    val offsetX: Float,
    val offsetY: Float,
) {
    /** The screen pixels one source pixel becomes at the smallest — the frame holds the short side. */
    private val minScale: Float get() = frame / minOf(width, height)

    /** Zoom by [factor], about a point on the screen, so that point stays over the same spot of the photograph. */
    fun zoom(factor: Float, focusX: Float, focusY: Float): AvatarCrop {
        // The zoom stays between the smallest scale that covers the frame and MAX_ZOOM times that.
        val next = (scale * factor).coerceIn(minScale, minScale * MAX_ZOOM)
        // The ratio is the zoom actually applied after coercion. With a smallest scale of 1, a
        // scale of 2 and a factor of 3, the result is 4 and the ratio is 2.
        val ratio = next / scale
        return copy(
            scale = next,
            offsetX = focusX - (focusX - offsetX) * ratio,
            offsetY = focusY - (focusY - offsetY) * ratio,
        ).clamped()
    }

    /** Drag the photograph under the square. */
    fun pan(dx: Float, dy: Float): AvatarCrop = copy(offsetX = offsetX + dx, offsetY = offsetY + dy).clamped()

    /** The square to cut, in source pixels: where the frame sits over the photograph, and how wide it is. */
    fun square(): CropSquare {
        // The frame side in source pixels: a 400 frame at scale 0.5 covers 800. It never exceeds
        // the short side.
        val side = (frame / scale).roundToInt().coerceIn(1, minOf(width, height))
        // Rounding could push the square past an edge, so it is coerced back inside the
        // photograph.
        val left = (-offsetX / scale).roundToInt().coerceIn(0, width - side)
        val top = (-offsetY / scale).roundToInt().coerceIn(0, height - side)
        return CropSquare(left, top, side)
    }

    /** Nothing outside the frame is ever shown: the photograph is held to cover it. */
    private fun clamped(): AvatarCrop = copy(
        offsetX = offsetX.coerceIn(frame - width * scale, 0f),
        offsetY = offsetY.coerceIn(frame - height * scale, 0f),
    )

    companion object {
        /** How far the member may zoom in, over the smallest the photograph can be shown at. */
        const val MAX_ZOOM: Float = 4f

        /** The photograph centred in the square, at the smallest scale that still covers it. */
        fun centered(width: Int, height: Int, frame: Float): AvatarCrop {
            // This stops minOf from giving zero, which the division needs.
            require(width > 0 && height > 0) { "An empty picture cannot be cropped" }
            val min = frame / minOf(width, height)
            return AvatarCrop(
                width, height, frame, min,
                offsetX = (frame - width * min) / 2f,
                offsetY = (frame - height * min) / 2f,
            )
        }
    }
}

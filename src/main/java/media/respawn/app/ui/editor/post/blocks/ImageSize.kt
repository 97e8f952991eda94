package media.respawn.app.ui.editor.post.blocks

import media.respawn.shared.authoring.post.ImageWidth

/**
 * The sizes an image block's settings offer. Small and medium store a pixel width: against the
 * 640px page column in the body, as dp inside a table cell. Large is the body's default width and
 * full bleeds across the page.
 */
enum class ImageSize(private val columnPx: Int, private val cellDp: Int) {
    S(320, 120),
    M(480, 200),
    L(0, 0),
    FULL(0, 0),
    ;

    /** The width this size stores, in the body or in a cell when [inCell]. */
    fun width(inCell: Boolean): ImageWidth = when (this) {
        S, M -> ImageWidth.Pixels(if (inCell) cellDp else columnPx)
        L -> ImageWidth.Default
        FULL -> ImageWidth.Full
    }

    companion object {
        /** The size that stores [width], or null when no size does (a width set elsewhere). */
        fun of(width: ImageWidth, inCell: Boolean): ImageSize? = entries.firstOrNull { it.width(inCell) == width }
    }
}

/*
 * Holds the format bar's six icons, each built by `lucide` from a name and SVG path strings. `by
 * lazy` builds a vector on its first read and returns that same instance afterward, and the
 * default synchronized mode builds it once even under concurrent first reads.
 */
package media.respawn.app.ui.editor.text

import androidx.compose.ui.graphics.vector.ImageVector

/** Stroke icons of the format bar, built on first use. */
object FormatIcons {
    val Bold: ImageVector by lazy {
        lucide("Bold", "M6 12h9a4 4 0 0 1 0 8H7a1 1 0 0 1-1-1V5a1 1 0 0 1 1-1h7a4 4 0 0 1 0 8")
    }

    val Italic: ImageVector by lazy {
        lucide("Italic", "M19 4h-9", "M14 20H5", "M15 4 9 20")
    }

    val Underline: ImageVector by lazy {
        lucide("Underline", "M6 4v6a6 6 0 0 0 12 0V4", "M4 20h16")
    }

    val Strike: ImageVector by lazy {
        lucide("Strike", "M16 4H9a3 3 0 0 0-2.83 4", "M14 12a4 4 0 0 1 0 8H6", "M4 12h16")
    }

    val Code: ImageVector by lazy {
        lucide("Code", "M16 18l6-6-6-6", "M8 6l-6 6 6 6")
    }

    val Link: ImageVector by lazy {
        // Two strings give two separate paths in one icon.
        lucide(
            "Link",
            "M10 13a5 5 0 0 0 7.54.54l3-3a5 5 0 0 0-7.07-7.07l-1.72 1.71",
            "M14 11a5 5 0 0 0-7.54-.54l-3 3a5 5 0 0 0 7.07 7.07l1.71-1.71",
        )
    }
}

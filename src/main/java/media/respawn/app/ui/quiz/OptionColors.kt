package media.respawn.app.ui.quiz

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colours of one answer option: its [container] fill, the [border] of its frame, the [mark] badge
 * that holds the option's letter or verdict, and [onMark], the content drawn on that badge.
 */
@Immutable
data class OptionColors(
    val container: Color,
    val border: Color,
    val mark: Color,
    val onMark: Color,
)

package media.respawn.app.ui.editor.text

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector
import media.respawn.shared.authoring.post.MarkType
import media.respawn.shared.authoring.post.TextMark

/** One bar button: its mark type, and either the [mark] it toggles, or null
 *  for [MarkType.LINK] (which calls the bar's `onLink`). */
internal class FormatButton(
    val type: MarkType,
    val mark: TextMark?,
    val icon: ImageVector,
    @param:StringRes val label: Int,
)

package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import media.respawn.shared.api.models.ResolvedMedia

/**
 * One poll option as the dialog is editing it. Its name is a [TextFieldState],
 * and its picture carries both the id for the server and the preview for
 * showing.
 */
class PollOptionDraft(val key: String, name: String, imageMediaId: String?, image: ResolvedMedia?) {
    /**
     * The text field edits this state directly, so the typed name is read from here.
     */
    val name = TextFieldState(name)

    /**
     * Both picture fields are Compose state, so the thumbnail redraws when they change; only this
     * module sets them.
     */
    var imageMediaId by mutableStateOf(imageMediaId)
        internal set
    var image by mutableStateOf(image)
        internal set
}

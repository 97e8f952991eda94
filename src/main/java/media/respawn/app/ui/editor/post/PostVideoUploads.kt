package media.respawn.app.ui.editor.post

import kotlinx.coroutines.flow.StateFlow
import media.respawn.app.ui.editor.common.EditorVideoUpload

/** Video uploads for the post editor: the [upload] itself, and whether the account may upload videos now. */
class PostVideoUploads(
    val upload: EditorVideoUpload,
    val allowed: StateFlow<Boolean>,
)

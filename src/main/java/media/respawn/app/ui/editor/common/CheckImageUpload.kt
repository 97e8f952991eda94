package media.respawn.app.ui.editor.common

import android.content.ContentResolver
import android.net.Uri

import androidx.compose.runtime.State

import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.checkUpload

/**
 * Checks a single picked uri with [checkUpload] against all [EditorImageType]s and hands the
 * result to the current handler.
 */
internal suspend fun checkImageUpload(
    resolver: ContentResolver?,
    uri: Uri,
    picked: State<(UploadCheck<EditorImageType>) -> Unit>,
) {
    // Captured before checking, so the handler current at the start gets the result.
    val onPicked = picked.value
    // A null resolver throws here, and the handler is never called.
    onPicked(resolver!!.checkUpload(uri, EditorImageType.entries))
}

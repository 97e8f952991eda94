package media.respawn.app.ui.editor.common

import android.content.ContentResolver
import android.net.Uri

import androidx.compose.runtime.State

import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.checkUpload

/**
 * Checks every picked uri in order with [checkUpload] against all [EditorImageType]s and hands
 * the list of results to the current handler.
 */
internal suspend fun checkGalleryUploads(
    uris: List<Uri>,
    picked: State<(List<UploadCheck<EditorImageType>>) -> Unit>,
    resolver: ContentResolver?,
) {
    // Read once, before any check runs, so later changes to the state don't redirect these
    // results.
    val onPicked = picked.value
    // An empty uri list never touches the resolver and hands over an empty list.
    onPicked(uris.map { resolver!!.checkUpload(it, EditorImageType.entries) })
}

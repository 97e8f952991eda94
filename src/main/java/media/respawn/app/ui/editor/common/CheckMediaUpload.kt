package media.respawn.app.ui.editor.common

import android.content.ContentResolver
import android.net.Uri

import androidx.compose.runtime.State

import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.upload.inspectUpload

/**
 * Inspects a picked uri with [inspectUpload], building an [EditorMediaCheck] that carries
 * [allowed], and hands it to the current handler.
 */
internal suspend fun checkMediaUpload(
    resolver: ContentResolver?,
    uri: Uri,
    picked: State<(EditorMediaCheck) -> Unit>,
    allowed: Boolean,
) {
    // Captured before inspection, so later state changes don't redirect the check.
    val onPicked = picked.value
    // The same [allowed] flag goes into the check whatever type, size and probe are found.
    val bytesCheck = resolver!!.inspectUpload(uri) { type, size, probe ->
        EditorMediaCheck.of(type, size, allowed, probe)
    }
    onPicked(bytesCheck)
}

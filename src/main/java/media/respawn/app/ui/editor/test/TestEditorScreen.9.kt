package media.respawn.app.ui.editor.test

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The clickable thumbnail of an image slot: the slot's current image, or an image icon when the
 * slot has none, with a spinner on top while an upload is in progress. Clicking picks an image
 * for [slot] unless the view is read-only or an upload is running.
 */
@Composable
fun OptionThumb(slot: TestImageSlot, view: TestEditorView, actions: TestEditorActions) {
    val colors = RespawnTheme.colors
    val mediaId = slot.mediaIdIn(view.document)
    // A slot with no upload gives null here; null is not Uploading, so the thumb stays clickable.
    val upload = view.uploads[slot]
    val size = 48.dp
    // Both the image and the placeholder icon use the same description.
    val description = if (mediaId == null) {
        stringResource(R.string.editor_test_option_image_add)
    } else {
        stringResource(R.string.editor_test_option_image_replace)
    }
    // Clip comes before background, border and clickable so the fill, the outline and the press
    // ripple all stay inside the rounded shape.
    Box(
        modifier = Modifier
            .size(size)
            .clip(MaterialTheme.shapes.small)
            .background(colors.subtle)
            .border(1.dp, colors.dividerStrong, MaterialTheme.shapes.small)
            .clickable(
                enabled = view.editable && upload !is ImageUpload.Uploading,
                role = Role.Button,
                onClick = { actions.pickImage(slot) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        when {
            // The image is requested at the box size in pixels, so 48dp at a density of 2.0 asks
            // for 96 pixels.
            mediaId != null -> ImageOrMark(
                media = view.display.image(mediaId),
                description = description,
                pixels = with(LocalDensity.current) { size.roundToPx() },
            )
            else -> Icon(
                imageVector = RespawnIcons.image,
                contentDescription = description,
                modifier = Modifier.size(20.dp),
                tint = colors.textMuted,
            )
        }
        // Drawn after the image or icon so the spinner sits on top of it.
        if (upload is ImageUpload.Uploading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * The shared upload status for an image slot, with cancel, retry and choose wired to [slot].
 */
@Composable
fun TestUploadStatus(slot: TestImageSlot, upload: ImageUpload, actions: TestEditorActions) {
    UploadStatus(
        upload = upload,
        onCancel = { actions.cancelUpload(slot) },
        onRetry = { actions.retryUpload(slot) },
        onChoose = { actions.pickImage(slot) },
        clock = actions.uploadClock,
    )
}

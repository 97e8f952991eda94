/*
 * Returns a function that opens the system picker for images and videos. When the user picks an
 * item, its URI is checked in a coroutine against every CommentAttachmentType, and the UploadCheck
 * result goes to onPicked. If the pick is cancelled (null URI), nothing is reported.
 */
package media.respawn.app.ui.comments.attachments

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.launch
import media.respawn.shared.comments.attachments.CommentAttachmentType
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.checkUpload

@Composable
fun rememberAttachmentPicker(
    onPicked: (UploadCheck<CommentAttachmentType>) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val contentResolver = context.contentResolver
    val scope = rememberCoroutineScope()
    // Lets the result callback reach the latest onPicked even if recomposition passes a new
    // lambda.
    val onPickedState = rememberUpdatedState(onPicked)
    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.PickVisualMedia(),
            onResult = { uri ->
                if (uri != null) {
                    // The scope is tied to this composition, so a check still running when it
                    // leaves is cancelled.
                    scope.launch {
                        onPickedState.value(
                            contentResolver.checkUpload(uri, CommentAttachmentType.entries),
                        )
                    }
                }
            },
        )
    // Keyed on launcher, so callers get the same lambda across recompositions.
    return remember(launcher) {
        {
            launcher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo),
            )
        }
    }
}

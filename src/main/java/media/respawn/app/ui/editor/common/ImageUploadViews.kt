/*
 * Compose helpers for the editor's media uploads. Three remember functions wrap the system photo
 * picker (one image, image or video, up to twenty images) and each returns a trigger lambda. Each
 * picked uri goes, with the content resolver, to a check function that runs in a remembered
 * coroutine scope, and the check reaches the caller's latest callback through a State from
 * rememberUpdatedState. UploadStatus draws one ImageUpload state: a progress row for uploading or
 * processing, a retry countdown for Failed, and pick-other or dismiss buttons for Refused or
 * Unreadable. The text helpers at the end turn refusals and API failures into shown strings, and
 * uploadFailureText throws if it gets an upload still in flight.
 */
package media.respawn.app.ui.editor.common

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.UploadCheck

/** Bytes in a mebibyte, for the size limit readout. */
private const val BYTES_IN_MB = 1_048_576L

/** Whole percent for the uploading readout. */
private const val PERCENT = 100

/** Most files the gallery multi-picker takes at once. */
private const val GALLERY_PICK_MAX = 20

/** Milliseconds in the retry countdown's tick period. */
private const val MILLIS_IN_SECOND = 1_000L

/**
 * System photo picker for a single image; hands the picked file's
 * [UploadCheck] to [onPicked].
 */
@Composable
fun rememberImagePicker(onPicked: (UploadCheck<EditorImageType>) -> Unit): () -> Unit {
    // The resolver is read here during composition because the picker result callback runs outside
    // composition and cannot read LocalContext.
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    // The check function gets this State rather than the lambda, so a result that arrives after
    // recomposition still reaches the newest onPicked.
    val handler = rememberUpdatedState(onPicked)
    // A null uri means the picker was closed without a choice, and nothing runs; otherwise the
    // check runs in the remembered scope, which is cancelled when this composable leaves
    // composition.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) scope.launch { checkImageUpload(resolver, uri, handler) }
    }
    // Keyed on the launcher, so callers get the same trigger lambda across recompositions as long
    // as the launcher is unchanged.
    return remember(launcher) {
        {
            launcher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }
    }
}

/**
 * System photo picker for the mixed media field, handing an
 * [EditorMediaCheck] to [onPicked]. [videoAllowed] adds video to the
 * picker's scope and the checks.
 */
@Composable
fun rememberMediaPicker(
    videoAllowed: Boolean,
    onPicked: (EditorMediaCheck) -> Unit,
): () -> Unit {
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    val handler = rememberUpdatedState(onPicked)
    // Saved scope of the last launch (the trigger lambda sets it right
    // before launching), so a pick's check stays tied to what was asked
    // even if the prop flips mid-flight.
    val pickedWithVideo = rememberSaveable { mutableStateOf(videoAllowed) }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // Read into a local before launching, so the coroutine keeps the scope of the launch
            // that produced this uri even if the state is written again later.
            val withVideo = pickedWithVideo.value
            scope.launch {
                checkMediaUpload(resolver, uri, handler, withVideo)
            }
        }
    }
    // Keyed on videoAllowed so a changed prop builds a new trigger. For example, with videoAllowed
    // true at tap time the picker offers ImageAndVideo and the check uses true, even if the prop
    // turns false before the result comes back.
    return remember(pickedWithVideo, videoAllowed, launcher) {
        {
            // Written before the launch, so it holds the picker's scope when the result arrives;
            // rememberSaveable keeps it across an activity recreation while the picker is open.
            pickedWithVideo.value = videoAllowed
            launcher.launch(
                PickVisualMediaRequest(
                    if (videoAllowed) ActivityResultContracts.PickVisualMedia.ImageAndVideo
                    else ActivityResultContracts.PickVisualMedia.ImageOnly,
                ),
            )
        }
    }
}

/**
 * Multi-picker for gallery uploads: hands back every picked file's
 * check. An empty pick starts nothing.
 */
@Composable
fun rememberGalleryPicker(
    onPicked: (List<UploadCheck<EditorImageType>>) -> Unit,
): () -> Unit {
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    val handler = rememberUpdatedState(onPicked)
    // The picker caps the selection at GALLERY_PICK_MAX (20) and returns a list, which is empty
    // when the user picks nothing.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(GALLERY_PICK_MAX),
    ) { uris ->
        if (uris.isNotEmpty()) scope.launch { checkGalleryUploads(uris, handler, resolver) }
    }
    // Same keying as the single picker: the trigger is stable while the launcher is.
    return remember(launcher) {
        {
            launcher.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        }
    }
}

/**
 * Inline upload status + recovery area.
 */
@Composable
fun UploadStatus(
    upload: ImageUpload,
    onCancel: () -> Unit,
    onRetry: () -> Unit,
    onPickAgain: () -> Unit,
    clock: () -> Long,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
    ) {
        // Each ImageUpload variant gets its own layout: progress for work in flight, recovery
        // buttons for the three end states.
        when (upload) {
            is ImageUpload.Uploading -> {
                ProgressLine(
                    text = upload.progress?.let {
                        if (upload.video) {
                            stringResource(
                                R.string.editor_video_uploading_percent,
                                (it * PERCENT).roundToInt(),
                            )
                        } else {
                            stringResource(
                                R.string.editor_upload_uploading_percent,
                                (it * PERCENT).roundToInt(),
                            )
                        }
                    } ?: stringResource(R.string.editor_upload_uploading),
                    onCancel = onCancel,
                )
                // With no progress fraction the bar is indeterminate; otherwise it fills to the
                // fraction.
                if (upload.progress == null) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.primary,
                        trackColor = colors.subtle,
                    )
                } else {
                    LinearProgressIndicator(
                        progress = { upload.progress },
                        modifier = Modifier.fillMaxWidth(),
                        color = colors.primary,
                        trackColor = colors.subtle,
                    )
                }
                // Only a video upload shows the processing note.
                if (upload.video) UploadNote(stringResource(R.string.editor_video_processing_note))
            }
            // The server is processing the video with no percentage to
            // report: an indeterminate bar plus a note.
            ImageUpload.Processing -> {
                ProgressLine(
                    text = stringResource(R.string.editor_video_processing),
                    onCancel = onCancel,
                )
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth(),
                    color = colors.primary,
                    trackColor = colors.subtle,
                )
                UploadNote(stringResource(R.string.editor_video_processing_note))
            }
            is ImageUpload.Failed -> {
                FailureLine(uploadFailureText(upload))
                // Keyed on upload, so each new Failed value restarts the countdown from
                // retryAtMillis minus now. A null retry time gives 0, and a time already past
                // gives a negative number; either way retry is enabled at once.
                val remainingMillis = remember(upload) {
                    mutableLongStateOf(
                        upload.retryAtMillis?.let { it - clock() } ?: 0L,
                    )
                }
                // Restarts with each new upload. Every second it recomputes the remaining time
                // from the clock instead of subtracting 1000, so delays that run long do not pile
                // up. The loop ends once the value reaches 0 or below, which enables retry.
                LaunchedEffect(upload) {
                    while (remainingMillis.longValue > 0L) {
                        delay(MILLIS_IN_SECOND)
                        remainingMillis.longValue = upload.retryAtMillis?.let { it - clock() } ?: 0L
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                    verticalAlignment = Alignment.Top,
                ) {
                    val waiting = remainingMillis.longValue > 0L
                    // Ceiling division, so the label never reads 0 while still waiting: 1500 ms
                    // gives (1500 + 999) / 1000 = 2, 1000 ms gives 1, and 1 ms gives 1.
                    val seconds = ((remainingMillis.longValue + MILLIS_IN_SECOND - 1) /
                        MILLIS_IN_SECOND).toInt()
                    RespawnButton(
                        text = if (waiting) {
                            // The seconds count picks the plural form and also fills the number
                            // into the text.
                            pluralStringResource(R.plurals.editor_upload_retry_in, seconds, seconds)
                        } else {
                            stringResource(R.string.editor_upload_retry)
                        },
                        enabled = !waiting,
                        variant = ButtonVariant.Tonal,
                        size = ButtonSize.Small,
                        leadingIcon = RespawnIcons.refresh,
                        onClick = onRetry,
                    )
                    RespawnButton(
                        text = stringResource(R.string.editor_upload_cancel),
                        variant = ButtonVariant.Text,
                        size = ButtonSize.Small,
                        onClick = onCancel,
                    )
                }
            }
            is ImageUpload.Refused, ImageUpload.Unreadable -> {
                // A refused or unreadable file cannot be sent again as it is, so the choice
                // offered is another pick; dismiss reuses onCancel.
                FailureLine(uploadFailureText(upload))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                    verticalAlignment = Alignment.Top,
                ) {
                    RespawnButton(
                        text = stringResource(R.string.editor_upload_pick_other),
                        variant = ButtonVariant.Tonal,
                        size = ButtonSize.Small,
                        leadingIcon = RespawnIcons.image,
                        onClick = onPickAgain,
                    )
                    RespawnButton(
                        text = stringResource(R.string.editor_upload_dismiss),
                        variant = ButtonVariant.Text,
                        size = ButtonSize.Small,
                        onClick = onCancel,
                    )
                }
            }
        }
    }
}

/**
 * A progress row: status text beside the cancel button.
 */
@Composable
private fun ProgressLine(text: String, onCancel: () -> Unit) {
    val colors = RespawnTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text the rest of the row, which keeps the cancel button at the end.
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = colors.textSecondary,
            modifier = Modifier.weight(1f),
        )
        RespawnButton(
            text = stringResource(R.string.editor_upload_cancel),
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
            onClick = onCancel,
        )
    }
}

/**
 * Small muted text placed under a progress bar.
 */
@Composable
private fun UploadNote(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = RespawnTheme.colors.textMuted,
    )
}

@Composable
private fun FailureLine(text: String) {
    val colors = RespawnTheme.colors
    Row(verticalAlignment = Alignment.Top) {
        // No content description, since the text beside the icon already states the failure.
        Icon(
            imageVector = RespawnIcons.alert,
            contentDescription = null,
            tint = colors.danger,
            modifier = Modifier.size(16.dp),
        )
        Text(
            text = text,
            style = MaterialTheme.typography.bodySmall,
            color = colors.danger,
            modifier = Modifier
                .weight(1f)
                .padding(start = RespawnSpacing.s2),
        )
    }
}

/** The readable line for a refused or failed upload. */
@Composable
fun uploadFailureText(upload: ImageUpload): String = when (upload) {
    is ImageUpload.Refused -> refusedText(upload.check)
    ImageUpload.Unreadable -> stringResource(R.string.editor_upload_unreadable)
    is ImageUpload.Failed -> when (val failure = upload.failure) {
        is ApiResult.Error -> if (failure.error.code == ApiErrorCode.PAYLOAD_TOO_LARGE) {
            // The server can still refuse a file the client cap let
            // through as too large.
            if (upload.video) {
                // These plain texts take no size argument, because no limit value is at hand here,
                // unlike the client-side refusal texts.
                stringResource(R.string.editor_video_too_large_plain)
            } else {
                stringResource(R.string.editor_upload_too_large_plain)
            }
        } else {
            failureText(failure)
        }
        else -> failureText(failure)
    }
    is ImageUpload.Uploading, ImageUpload.Processing ->
        error("An upload on its way has not failed")
}

@Composable
private fun refusedText(check: EditorMediaCheck): String {
    // Image and video checks share one set of refusal texts.
    val inner = when (check) {
        is EditorMediaCheck.Image -> check.check
        is EditorMediaCheck.Video -> check.check
    }
    return when (inner) {
        is UploadCheck.TooLarge -> {
            // Integer division truncates: a maxBytes of 10_485_760 gives 10, and 5_000_000 gives
            // 4.
            val limitMb = (inner.type.maxBytes / BYTES_IN_MB).toInt()
            // A video's limit gets the video wording.
            if (inner.type is EditorVideoType) {
                stringResource(R.string.editor_video_too_large, limitMb)
            } else {
                stringResource(R.string.editor_upload_too_large, limitMb)
            }
        }
        is UploadCheck.UnsupportedType ->
            stringResource(
                if (check.videoAllowed) R.string.editor_video_type else R.string.editor_upload_type,
            )
        // Wording follows the wrapper's videoAllowed flag, so a field that takes video gets the
        // video wording even for an image check.
        UploadCheck.Empty ->
            stringResource(
                if (check.videoAllowed) R.string.editor_video_empty else R.string.editor_upload_empty,
            )
        // A file whose size cannot be read gets the same text as an unreadable file.
        UploadCheck.UnknownSize -> stringResource(R.string.editor_upload_unreadable)
        is UploadCheck.Accepted -> error("An accepted file is sent, not refused")
    }
}

/**
 * A ProtocolViolation and an INTERNAL error share the generic server text. Every other error code
 * except RATE_LIMITED falls through to the server's own reasons.
 */
@Composable
fun failureText(failure: ApiResult.Failure): String = when (failure) {
    is ApiResult.NetworkFailure -> stringResource(R.string.editor_failure_network)
    is ApiResult.ProtocolViolation -> stringResource(R.string.editor_failure_server)
    is ApiResult.Error -> when (failure.error.code) {
        ApiErrorCode.RATE_LIMITED -> stringResource(R.string.editor_failure_rate_limited)
        ApiErrorCode.INTERNAL -> stringResource(R.string.editor_failure_server)
        else -> refusalText(failure.error)
    }
}

/** The server's own reasons ride along when it gave them. */
@Composable
fun refusalText(error: ApiError): String =
    if (error.issues.isEmpty()) {
        // With no issues the top-level message is shown; otherwise only the issue messages are
        // shown, one per line, so two issues "a" and "b" give "a\nb".
        error.message
    } else {
        error.issues.joinToString(separator = "\n") { it.message }
    }

package media.respawn.app.ui.profile

import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import java.io.IOException
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.profile.AvatarType
import media.respawn.shared.upload.UploadCheck

// Opacity of the shade drawn outside the crop frame.
private const val DIM_ALPHA = 0.6f

// Opacity of the circular guide inside the crop frame.
private const val GUIDE_ALPHA = 0.5f
// Gap between the crop frame and the edges of the crop area.
private val FRAME_MARGIN = 24.dp

/**
 * Full-screen crop for a chosen avatar: the picture at [uri] loads through [loadAvatarPicture],
 * and the crop is exported through [cropAvatar] and handed to [onCropped].
 */
@Composable
fun AvatarCropDialog(uri: Uri, onCancel: () -> Unit, onCropped: (UploadCheck<AvatarType>) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // All dialog state starts over when the source changes.
    val pictureState = remember(uri) { mutableStateOf<AvatarPicture>(AvatarPicture.Loading) }
    val cropState = remember(uri) { mutableStateOf<AvatarCrop?>(null) }
    // Set while an export runs; it disables the done button so a second tap cannot start another
    // export.
    val croppingState = remember(uri) { mutableStateOf(false) }
    val cropFailure = remember(uri) { mutableStateOf<IOException?>(null) }
    val picture by pictureState

    LaunchedEffect(uri) {
        // Keyed on the uri, so a new source cancels any load still running for the old one before
        // starting its own.
        pictureState.value = loadAvatarPicture(context, uri)
    }

    // Without usePlatformDefaultWidth = false the dialog keeps the platform's width limit instead
    // of filling the screen.
    Dialog(
        onDismissRequest = onCancel,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Column(
            Modifier.fillMaxSize().background(RespawnTheme.colors.background),
        ) {
            // Read here so the done button's enabled and loading states recompose with them.
            val loaded = picture as? AvatarPicture.Loaded
            val cropAction = cropState.value
            val cropping = croppingState.value
            RespawnTopAppBar(
                title = stringResource(R.string.profile_crop_title),
                navigation = TopBarNavigation(
                    icon = RespawnIcons.close,
                    contentDescription = stringResource(R.string.action_cancel),
                    onClick = onCancel,
                ),
                actions = {
                    RespawnButton(
                        text = stringResource(R.string.profile_crop_done),
                        enabled = loaded != null && cropAction != null && !cropping,
                        loading = cropping,
                        variant = ButtonVariant.Text,
                        // The busy state is cleared whether the crop succeeds or fails.
                        onClick = {
                            val action = cropState.value
                            if (action == null || loaded == null) return@RespawnButton
                            croppingState.value = true
                            scope.launch {
                                try {
                                    // Only IOException is caught and shown; any other exception
                                    // from the export or from onCropped is not handled here.
                                    onCropped(cropAvatar(context, loaded.bitmap, action.square()))
                                } catch (e: IOException) {
                                    // Once set, the failure message replaces the hint until the
                                    // uri changes, since nothing else here clears it.
                                    cropFailure.value = e
                                } finally {
                                    croppingState.value = false
                                }
                            }
                        },
                    )
                },
            )

            // Only Loaded shows the crop area; while loading or after a failure the done button
            // stays disabled because loaded is null.
            when (val current = picture) {
                AvatarPicture.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    val loadingDescription = stringResource(R.string.profile_crop_loading)
                    CircularProgressIndicator(
                        color = RespawnTheme.colors.primary,
                        modifier = Modifier.semantics {
                            contentDescription = loadingDescription
                        },
                    )
                }
                is AvatarPicture.Failed -> CropMessage(stringResource(R.string.profile_crop_failed))
                is AvatarPicture.Loaded -> {
                    // Remembered per loaded picture so the conversion is not repeated on every
                    // recomposition.
                    val image = remember(current) { current.bitmap.asImageBitmap() }
                    val cropAction = cropState.value
                    CropArea(
                        bitmap = image,
                        crop = cropAction,
                        onCrop = { cropState.value = it },
                        modifier = Modifier.weight(1f),
                    )
                    // Only shown once the picture has loaded; a load failure uses its own message
                    // instead.
                    CropMessage(
                        stringResource(
                            if (cropFailure.value != null) R.string.profile_photo_failed
                            else R.string.profile_crop_hint,
                        ),
                    )
                }
            }
        }
    }
}

@Composable
private fun CropMessage(text: String) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
        color = RespawnTheme.colors.textSecondary,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Shows [bitmap] behind a square frame; pinching and dragging move the picture, and every
 * resulting crop is passed to [onCrop].
 */
@Composable
private fun CropArea(
    bitmap: ImageBitmap,
    crop: AvatarCrop?,
    onCrop: (AvatarCrop) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Constraints are in pixels, so the margin is converted once to match them.
    val margin = with(LocalDensity.current) { FRAME_MARGIN.toPx() }
    // Canvas has no built-in semantics: without this, TalkBack has nothing to say the
    // gestures apply to.
    val cropAreaDescription = stringResource(R.string.profile_crop_area)
    BoxWithConstraints(modifier.fillMaxWidth().background(Color.Black)) {
        val width = constraints.maxWidth.toFloat()
        val height = constraints.maxHeight.toFloat()
        // Sizes are in pixels: on a 1080 × 1600 area with a 63 px margin, the frame is 954 px
        // wide, left 63 and top 323.
        val frame = min(width, height) - 2f * margin
        val frameLeft = (width - frame) / 2f
        val frameTop = (height - frame) / 2f

        // The given crop is reused only if it was made for this frame and bitmap;
        // otherwise the picture starts centered.
        val action = crop?.takeIf {
            // An exact float match; any change to the frame, such as after rotation, drops the
            // crop and re-centers the picture.
            it.frame == frame && it.width == bitmap.width && it.height == bitmap.height
        } ?: AvatarCrop.centered(bitmap.width, bitmap.height, frame)

        // Report the crop actually shown, so the caller holds the same one.
        LaunchedEffect(action) {
            // Skipped when the caller already holds this crop, so reporting it does not trigger
            // another report.
            if (action != crop) onCrop(action)
        }

        // A gesture's transform pushes onto whatever the action actually is at that
        // moment: `action` is only what was on screen at the start, and several can be
        // started before the next composition gets there.
        var latestAction by remember { mutableStateOf(action) }
        latestAction = action

        Canvas(
            Modifier
                .fillMaxSize()
                .semantics { contentDescription = cropAreaDescription }
                // Keyed on the frame size and position.
                .pointerInput(frame, frameLeft, frameTop) {
                    // panZoomLock = false lets a pinch and a drag act in the same gesture;
                    // rotation is ignored. The centroid is shifted into frame coordinates before
                    // zooming, and the pan is applied after the zoom.
                    detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
                        val next = latestAction
                            .zoom(zoom, centroid.x - frameLeft, centroid.y - frameTop)
                            .pan(pan.x, pan.y)
                        latestAction = next
                        onCrop(next)
                    }
                },
        ) {
            // The picture at its crop offset and scale, rounded to whole pixels.
            val drawnLeft = (frameLeft + action.offsetX).roundToInt()
            val drawnTop = (frameTop + action.offsetY).roundToInt()
            drawImage(
                bitmap,
                dstOffset = IntOffset(drawnLeft, drawnTop),
                dstSize = IntSize(
                    (bitmap.width * action.scale).roundToInt(),
                    (bitmap.height * action.scale).roundToInt(),
                ),
            )

            val hole = Path().apply {
                addRect(Rect(Offset(frameLeft, frameTop), Size(frame, frame)))
            }
            // Dim everything outside the frame, keeping the draw size around the clip.
            val saved = drawContext.size
            // Balanced by restore in finally so the clip never leaks into the frame outline and
            // guide drawn next.
            drawContext.canvas.save()
            try {
                // Difference keeps everything except the frame, so the shade below covers only the
                // area around it.
                drawContext.transform.clipPath(hole, ClipOp.Difference)
                drawRect(Color.Black.copy(alpha = DIM_ALPHA))
            } finally {
                drawContext.canvas.restore()
                drawContext.size = saved
            }

            // A zero corner radius draws a plain square outline; the stroke is centered on the
            // frame edge, so half of it falls inside the frame.
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(frameLeft, frameTop),
                size = Size(frame, frame),
                cornerRadius = CornerRadius.Zero,
                style = Stroke(2.dp.toPx()),
            )
            // Circular guide inscribed in the frame.
            drawCircle(
                color = Color.White.copy(alpha = GUIDE_ALPHA),
                radius = frame / 2f,
                center = Offset(frameLeft + frame / 2f, frameTop + frame / 2f),
                style = Stroke(1.dp.toPx()),
            )
        }
    }
}

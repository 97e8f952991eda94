package media.respawn.app.ui.comments

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.decode.Decoder
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.ImageRequest
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoHost
import media.respawn.shared.api.CommentAttachmentKindId
import media.respawn.shared.api.getKindId
import media.respawn.shared.api.models.CommentAttachment

// Every attachment sits on a box of its own aspect ratio (4:3 when its dimensions are
// missing), with its height capped at this value.
private val AttachmentMaxHeight = 256.dp

/** A posted image, animated GIF or video, drawn at its own aspect ratio, cropped to fill it. */
@Composable
private fun CommentAttachmentView(
    attachment: CommentAttachment,
    key: String,
    videos: VideoHost,
    onOpen: () -> Unit,
) {
    val kind = attachment.getKindId()
    // The ratio is used only when both dimensions are present and positive, which also avoids
    // dividing by zero. For example, 1920×1080 gives about 1.78, while 0×1080 or a missing height
    // falls back to 4:3.
    val aspectRatio =
        attachment.width
            ?.let { width -> attachment.height?.let { height -> width to height } }
            ?.takeIf { (width, height) -> width > 0 && height > 0 }
            ?.let { (width, height) -> width.toFloat() / height }
            ?: 4f / 3f
    // A blank alt text counts as absent, so the label falls back to the kind's name.
    val label =
        attachment.alt?.takeIf { it.isNotBlank() }
            ?: stringResource(
                when (kind) {
                    CommentAttachmentKindId.Image -> R.string.comment_attachment_image
                    CommentAttachmentKindId.Gif -> R.string.comment_attachment_gif
                    CommentAttachmentKindId.Video -> R.string.comment_attachment_video
                    // CommentBody only renders attachments of the kinds it recognises.
                    is CommentAttachmentKindId.Unknown -> error("Attachments of unknown kinds are left out by CommentBody")
                },
            )
    val colors = RespawnTheme.colors
    val shape = RoundedCornerShape(RespawnRadius.md)
    // Order matters: the height cap comes before aspectRatio, so a tall item shrinks in width
    // rather than overflowing. For example, a ratio of 0.5 at the 256dp cap gives 128dp wide.
    // Clipping comes before the background so the fill takes the rounded shape.
    val box =
        Modifier
            .heightIn(max = AttachmentMaxHeight)
            .aspectRatio(aspectRatio)
            .clip(shape)
            .background(colors.contrast)
            .border(1.dp, colors.divider, shape)

    when (kind) {
        CommentAttachmentKindId.Image, CommentAttachmentKindId.Gif -> {
            Box(
                modifier =
                    box
                        .clickable(
                            role = Role.Button,
                            onClickLabel = stringResource(R.string.comment_attachment_open),
                            onClick = onOpen,
                        ).semantics { contentDescription = label },
                contentAlignment = Alignment.TopStart,
            ) {
                val context = LocalContext.current
                // The image has no description of its own because the surrounding Box carries the
                // label, so it is announced only once.
                AsyncImage(
                    // A GIF gets the animating decoder; stills use the default one.
                    model =
                        remember(attachment.url, kind, context) {
                            ImageRequest
                                .Builder(context)
                                .data(attachment.url)
                                .apply {
                                    if (kind == CommentAttachmentKindId.Gif) {
                                        decoderFactory(animatedDecoder())
                                    }
                                }.build()
                        },
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.matchParentSize(),
                )
            }
        }
        CommentAttachmentKindId.Video -> {
            // Previews cannot run a player, so inspection mode takes the still path.
            if (LocalInspectionMode.current) {
                // Previews show a still with a play mark instead of a player.
                VideoStill(box.semantics { contentDescription = label })
            } else {
                CommentVideo(attachment.url, key, videos, label, onOpen, box)
            }
        }
        is CommentAttachmentKindId.Unknown ->
            error("Attachments of unknown kinds are left out by CommentBody")
    }
}

/** How a GIF gets decoded: AnimatedImageDecoder on API 28 and up, GifDecoder below. */
private fun animatedDecoder(): Decoder.Factory =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AnimatedImageDecoder.Factory()
    } else {
        GifDecoder.Factory()
    }

@Composable
private fun VideoStill(modifier: Modifier) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) { PlayMark() }
}

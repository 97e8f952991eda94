package media.respawn.app.ui.comments

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.InputTransformation
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.maxLength
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.decode.Decoder
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.request.ImageRequest
import coil3.video.VideoFrameDecoder
import media.respawn.app.R
import media.respawn.app.ui.components.IconButtonStyle
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.CommentAttachmentKindId
import media.respawn.shared.api.getKindId
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.comments.AttachmentState
import media.respawn.shared.comments.CommentWriterState
import media.respawn.shared.comments.WriteMode

@Composable
private fun AttachmentImage(
    attachment: CommentAttachment,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val kindId = attachment.getKindId()
    // Keyed on url, kind and context, so recompositions reuse one request. A new request is built
    // only when one of those changes.
    val request = remember(attachment.url, kindId, context) {
        ImageRequest
            .Builder(context)
            .data(attachment.url)
            .apply {
                // GIFs get an animated decoder, videos are shown as a single frame.
                when (kindId) {
                    CommentAttachmentKindId.Gif ->
                        decoderFactory(animated())

                    CommentAttachmentKindId.Video ->
                        decoderFactory(VideoFrameDecoder.Factory())

                    // Plain images and unknown kinds get no decoder override and use Coil's
                    // default decoding.
                    CommentAttachmentKindId.Image, is CommentAttachmentKindId.Unknown -> Unit
                }
            }.build()
    }
    // The attachment has no content description. Crop fills the given bounds, trimming whatever
    // overflows.
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Crop,
    )
}

/**
 * AnimatedImageDecoder relies on the platform ImageDecoder, which exists only from API 28 (P).
 * Older devices fall back to Coil's own GifDecoder.
 */
private fun animated(): Decoder.Factory =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        AnimatedImageDecoder.Factory()
    } else {
        GifDecoder.Factory()
    }

@Composable
private fun InputRow(
    state: CommentWriterState,
    textState: TextFieldState,
    actions: ComposerActions,
    requester: FocusRequester,
) {
    val colors = RespawnTheme.colors
    // Reads the live draft text, so the send button's enabled state is recomputed as the text
    // changes.
    val canSend = state.canSend(textState.text.toString())
    // The reply placeholder names the author only for a new comment whose replyTo has a non-null
    // authorName. Edits always get the generic placeholder.
    val placeholder =
        when (val mode = state.mode) {
            is WriteMode.New ->
                mode.replyTo?.authorName?.let { author ->
                    stringResource(R.string.comment_reply_placeholder, author)
                } ?: stringResource(R.string.comment_compose_placeholder)

            is WriteMode.Edit -> stringResource(R.string.comment_compose_placeholder)
        }
    // The picker buttons are disabled while sending or while an attachment uploads.
    val controlsEnabled = !state.busy && state.attachment !is AttachmentState.Uploading
    Row(
        modifier = Modifier.padding(start = RespawnSpacing.s1, end = RespawnSpacing.s1, bottom = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.Start,
        // Anchor the leading buttons + send button to the text field's bottom
        // so they stay put when the field grows to multiple lines instead of
        // floating to the vertical middle.
        verticalAlignment = Alignment.Bottom,
    ) {
        RespawnIconButton(
            icon = RespawnIcons.Image,
            contentDescription = stringResource(R.string.comment_attach_media),
            onClick = actions.onPickMedia,
            enabled = controlsEnabled,
        )
        GifButton(actions.onPickGif, controlsEnabled)
        // Drafts are capped at 10,000 characters. Beyond five lines the field stops growing and
        // scrolls instead.
        BasicTextField(
            state = textState,
            modifier =
                Modifier
                    .weight(1f)
                    // Match the IconButton touch target so the text field's
                    // single-line height lines up with the send button; grows
                    // with content for multi-line drafts.
                    .heightIn(min = 48.dp)
                    .padding(vertical = RespawnSpacing.s1)
                    .focusRequester(requester)
                    .testTag("comment-field"),
            // Disable only while sending; an attachment upload doesn't lock the
            // text field.
            enabled = !state.busy,
            inputTransformation = InputTransformation.maxLength(10000),
            textStyle = MaterialTheme.typography.bodyMedium.copy(color = colors.textPrimary),
            lineLimits = TextFieldLineLimits.MultiLine(maxHeightInLines = 5),
            cursorBrush = SolidColor(colors.primary),
            decorator = { inner ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight makes the placeholder/text box take the full field width inside
                    // the decorator row.
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                        // The placeholder is drawn only while the draft is empty. It is drawn
                        // before inner(), so the field's text and cursor sit on top of it.
                        if (textState.text.isEmpty()) {
                            Text(
                                text = placeholder,
                                style = MaterialTheme.typography.bodyMedium,
                                color = colors.textMuted,
                            )
                        }
                        inner()
                    }
                }
            },
        )
        // The label switches to "save" in edit mode. The button is enabled only when the state's
        // canSend accepts the current text.
        RespawnIconButton(
            icon = RespawnIcons.Send,
            contentDescription =
                stringResource(
                    if (state.mode is WriteMode.Edit) R.string.comment_save else R.string.comment_send,
                ),
            onClick = actions.onSend,
            modifier = Modifier.testTag("comment-send"),
            style = IconButtonStyle.Filled,
            enabled = canSend,
        )
    }
}

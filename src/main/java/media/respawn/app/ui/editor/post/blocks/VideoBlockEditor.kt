package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import java.util.Locale
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.OverlayScrim
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.VideoPlatformInput
import media.respawn.shared.authoring.ParsedVideoUrl
import media.respawn.shared.authoring.VideoPlatform
import media.respawn.shared.authoring.parseVideoUrl
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.VideoKey

/** Opacity of the thumbnail under the frame's badge and play circle. */
private const val PREVIEW_ALPHA = 0.55f

const val VIDEO_LINK_FIELD_TAG = "video-link"
const val VIDEO_LINK_SUBMIT_TAG = "video-link-submit"

/** Wide video stage backdrop. */
private val VideoBackground = Color(0xFF0E0D12)

/** Test tag of a block's Edit button (`video-edit-<id>`). */
fun videoEditTag(block: EditorBlock): String = "video-edit-${block.id}"

/** Builds the video block for [id] from a parsed link and its caption. */
fun videoBlockOf(id: NodeId, parsed: ParsedVideoUrl, caption: String): EditorBlock.Video {
    // Throws IllegalStateException when the parsed platform has no matching block platform. The
    // subtype is lowercased with Locale.ROOT, so an enum name like CLIP becomes "clip" in every
    // device locale, which matches the branches in videoLinkOf. A null subtype stays null.
    val platform = checkNotNull(VideoPlatformInput.fromValue(parsed.platform.value)) {
        "No block platform ${parsed.platform}"
    }
    return EditorBlock.Video(
        id,
        platform,
        parsed.videoId,
        parsed.subtype?.name?.lowercase(Locale.ROOT),
        caption,
    )
}

/**
 * The video block editor: a 16:9 preview frame (thumbnail at ~55% with a platform badge and a play
 * circle, alt text = platform name), the caption below, an Edit pill on the selected, writable
 * block, and the link sheet behind the pill.
 */
@Composable
internal fun VideoBlockEditor(
    block: EditorBlock.Video,
    context: PostBlockContext,
    selected: Boolean,
) {
    // Keyed on the block id, so the open sheet survives recreation. Replacing the block keeps its
    // id, so this state carries over the edit.
    var sheetOpen by rememberSaveable(block.id) { mutableStateOf(false) }

    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // The key must use the same platform value, id and subtype the cache was filled with. With
        // no entry, the frame shows only the badge on the dark backdrop.
        val info = context.cache.videos[VideoKey(block.platform.value, block.videoId, block.subtype)]
        VideoFrame(platform = block.platform, preview = info?.previewUrl)
        BlockCaption(block.caption)
        // The Edit pill appears only on the selected block, and never in read-only mode.
        if (selected && !context.readOnly) {
            RespawnButton(
                text = stringResource(R.string.editor_blocks_video_edit),
                onClick = { sheetOpen = true },
                modifier = Modifier.testTag(videoEditTag(block)),
                variant = ButtonVariant.Tonal,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.pen,
            )
        }
    }

    if (sheetOpen) {
        VideoLinkSheet(
            initial = block,
            onDone = { parsed, caption ->
                sheetOpen = false
                context.body.replaceBlock(videoBlockOf(block.id, parsed, caption))
            },
            onDismiss = { sheetOpen = false },
        )
    }
}

/** A 16:9 frame: the platform thumbnail (when [preview] resolved) faded under a channel badge and a
 *  start-button circle. With no thumbnail the badge over the dark frame carries it. */
@Composable
internal fun VideoFrame(
    platform: VideoPlatformInput,
    preview: String?,
) {
    val name = platformName(platform)
    // The platform name is the frame's only accessible text, because the thumbnail and the play
    // icon both pass a null contentDescription.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(MaterialTheme.shapes.medium)
            .background(VideoBackground)
            .semantics { contentDescription = name },
        contentAlignment = Alignment.Center,
    ) {
        if (preview != null) {
            AsyncImage(
                model = preview,
                contentDescription = null,
                modifier = Modifier
                    .matchParentSize()
                    .alpha(PREVIEW_ALPHA),
                contentScale = ContentScale.Crop,
            )
        }

        // Channel badge, top-left.
        Text(
            text = name,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(10.dp)
                .background(OverlayScrim, MaterialTheme.shapes.small)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
            color = Color.White,
            fontWeight = FontWeight.W600,
        )

        // Start-button circle in the middle.
        Box(
            modifier = Modifier
                .size(52.dp)
                .background(OverlayScrim, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = RespawnIcons.playFilled,
                contentDescription = null,
                modifier = Modifier
                    .padding(start = 3.dp)
                    .size(22.dp),
                tint = Color.White,
            )
        }
    }
}

/** Sheet to paste a video link; a recognized link previews the frame, an unrecognized one shows an
 *  error beside the (retained) URL field. */
@Composable
internal fun VideoLinkSheet(
    initial: EditorBlock.Video?,
    onDone: (ParsedVideoUrl, String) -> Unit,
    onDismiss: () -> Unit,
) {
    BlockSheet(
        title = stringResource(R.string.editor_blocks_video_title),
        onDismiss = onDismiss,
        primary = null,
    ) {
        VideoLinkFields(initial = initial, onDone = onDone)
    }
}

/** The sheet's fields: link + optional caption + submit. A recognized link shows the frame
 *  preview, an unrecognized one shows an error beside the retained URL field. */
@Composable
internal fun VideoLinkFields(
    initial: EditorBlock.Video?,
    onDone: (ParsedVideoUrl, String) -> Unit,
    startLink: String = initial?.let(::videoLinkOf).orEmpty(),
    startTried: Boolean = false,
) {
    // Without keys these fields are seeded only once. A later change to initial or startLink does
    // not reset what the user typed.
    var link by rememberSaveable { mutableStateOf(startLink) }
    var caption by rememberSaveable { mutableStateOf(initial?.caption.orEmpty()) }
    // Editing the link clears this flag, so the error hides while typing and returns only on the
    // next failed submit.
    var submitted by rememberSaveable { mutableStateOf(startTried) }
    // The link is re-parsed on every recomposition, so the helper text, the preview and the submit
    // button all follow the current text.
    val parsed = parseVideoUrl(link)
    // Error only once a submit was attempted with an unrecognized link.
    val error = if (submitted && parsed == null) {
        stringResource(R.string.editor_blocks_video_unsupported)
    } else {
        null
    }

    BlockTextField(
        value = link,
        onValueChange = {
            link = it
            submitted = false
        },
        label = stringResource(R.string.editor_blocks_video_link),
        modifier = Modifier.testTag(VIDEO_LINK_FIELD_TAG),
        helperText = parsed?.let { recognized(it.platform) },
        errorText = error,
        placeholder = stringResource(R.string.editor_blocks_video_link_placeholder),
    )

    if (parsed != null) {
        // The sheet preview never loads a thumbnail. It shows the badge and play circle on the
        // dark frame.
        VideoFrame(platform = checkNotNull(VideoPlatformInput.fromValue(parsed.platform.value)), preview = null)
    }

    BlockTextField(
        value = caption,
        onValueChange = { caption = it },
        label = stringResource(R.string.editor_blocks_caption),
    )

    // Submitting with an invalid link surfaces the error inline.
    DoneButton(
        onClick = {
            if (parsed == null) {
                // An unrecognized link only raises the error. onDone is not called, so the sheet
                // stays open.
                submitted = true
            } else {
                onDone(parsed, caption)
            }
        },
        text = stringResource(if (initial == null) R.string.editor_blocks_insert else R.string.editor_blocks_done),
        modifier = Modifier.testTag(VIDEO_LINK_SUBMIT_TAG),
    )
}

/** Helper text naming the recognized platform, as a video or as a post. */
@Composable
private fun recognized(platform: VideoPlatform): String {
    val name = platformName(checkNotNull(VideoPlatformInput.fromValue(platform.value)))
    // This when is exhaustive, so a new VideoPlatform value fails to compile until it is sorted
    // here. Twitch counts as a video; X, Telegram and Reddit count as posts.
    return when (platform) {
        VideoPlatform.YOUTUBE, VideoPlatform.RUTUBE, VideoPlatform.VK, VideoPlatform.TWITCH ->
            stringResource(R.string.editor_blocks_video_recognized_video, name)
        VideoPlatform.TWITTER, VideoPlatform.TELEGRAM, VideoPlatform.REDDIT ->
            stringResource(R.string.editor_blocks_video_recognized_post, name)
    }
}

@Composable
private fun platformName(platform: VideoPlatformInput): String {
    // A new VideoPlatformInput value needs its own string resource here before this compiles.
    val res = when (platform) {
        VideoPlatformInput.YOUTUBE -> R.string.editor_blocks_platform_youtube
        VideoPlatformInput.RUTUBE -> R.string.editor_blocks_platform_rutube
        VideoPlatformInput.VK -> R.string.editor_blocks_platform_vk
        VideoPlatformInput.TWITTER -> R.string.editor_blocks_platform_x
        VideoPlatformInput.TWITCH -> R.string.editor_blocks_platform_twitch
        VideoPlatformInput.TELEGRAM -> R.string.editor_blocks_platform_telegram
        VideoPlatformInput.REDDIT -> R.string.editor_blocks_platform_reddit
    }
    return stringResource(res)
}

/** The link for an existing block, so the sheet opens pre-filled. */
fun videoLinkOf(block: EditorBlock.Video): String {
    val id = block.videoId
    return when (block.platform) {
        VideoPlatformInput.YOUTUBE -> "https://youtu.be/$id"
        VideoPlatformInput.RUTUBE -> "https://rutube.ru/video/$id/"
        VideoPlatformInput.VK -> "https://vk.com/video$id"
        VideoPlatformInput.TWITTER -> "https://x.com/i/status/$id"
        // Only the subtypes "clip" and "video" pick special hosts or paths. Any other subtype,
        // including null, builds a channel URL from the id.
        VideoPlatformInput.TWITCH -> when (block.subtype) {
            "clip" -> "https://clips.twitch.tv/$id"
            "video" -> "https://www.twitch.tv/videos/$id"
            else -> "https://www.twitch.tv/$id"
        }
        VideoPlatformInput.TELEGRAM -> "https://t.me/$id"
        VideoPlatformInput.REDDIT -> "https://www.reddit.com/$id"
    }
}

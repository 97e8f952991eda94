/*
 * Renders the 16:9 cover slot of the publish screen and offers a pure helper that writes an
 * uploaded cover into both the field values and their display copy. The composable takes all its
 * state from callers: media is the current cover, upload is the pending upload, and each click is
 * handed to a callback instead of changing anything here. Whether the upload reports onItsWay
 * drives most of the layout. It disables picking and the buttons and lays a translucent veil over
 * the slot. With no media the whole slot acts as the pick button; with media it shows the image
 * plus a Replace and Remove row, and any upload also gets a status line below.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.editor.common.UploadedMedia
import media.respawn.app.ui.editor.common.onItsWay
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoBadge
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay

/**
 * Width to height of the slot; aspectRatio derives the height from the full width, so a 360dp wide
 * slot is 202.5dp tall.
 */
private const val COVER_RATIO = 16f / 9f

/**
 * Test tags for the slot and for the video badge, so tests can find each one; internal keeps them
 * visible within the module.
 */
internal const val PUBLISH_COVER_TAG = "publish-cover"
internal const val PUBLISH_COVER_VIDEO_TAG = "publish-cover-video"

/**
 * Alpha applied to the card colour for the veil drawn while sending, so the slot beneath still
 * shows through at partial strength.
 */
private const val UPLOAD_VEIL = 0.7f

/**
 * Applies an uploaded cover to the field set and its display; a `null` upload clears the cover.
 */
internal fun withCover(
    fields: PostFieldValues,
    display: PostFieldsDisplay,
    uploaded: UploadedMedia?,
) = fields.copy(coverMediaId = uploaded?.mediaId) to display.copy(cover = uploaded?.media)

/**
 * The cover slot: pick, replace, remove, and upload status all happen here. The empty slot
 * mentions videos only when [videoAllowed].
 */
@Composable
internal fun CoverPicker(
    media: ResolvedMedia?,
    upload: ImageUpload?,
    enabled: Boolean,
    videoAllowed: Boolean,
    onPick: () -> Unit,
    onRemove: () -> Unit,
    onRetry: () -> Unit,
    onCancel: () -> Unit,
    clock: () -> Long,
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Comparing with true makes a null upload, or a null onItsWay, count as not sending.
    val sending = upload?.onItsWay == true

    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // BoxWithConstraints is used so the image can read the measured slot width through
        // maxWidth.
        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(COVER_RATIO)
                    .clip(shape)
                    .testTag(PUBLISH_COVER_TAG)
                    .then(
                        if (media == null) {
                            // Only the empty slot is clickable, and it is disabled when the picker
                            // is disabled or while sending, so no pick starts over a running
                            // upload.
                            Modifier
                                .background(colors.subtle)
                                .border(1.dp, colors.dividerStrong, shape)
                                .clickable(
                                    enabled = enabled && !sending,
                                    role = Role.Button,
                                    onClick = onPick,
                                )
                        } else {
                            // With a cover present the slot itself takes no clicks; picking moves
                            // to the Replace button below.
                            Modifier
                        },
                    ),
            contentAlignment = Alignment.Center,
        ) {
            if (media != null) {
                val coverDescription = stringResource(R.string.publish_cover)
                // Converts the dp width to whole pixels for the image; for example, 360dp at
                // density 3 gives 1080 px.
                val widthPx = with(LocalDensity.current) { maxWidth.roundToPx() }
                ArticleImage(
                    media = media,
                    contentDescription = coverDescription,
                    slotWidthPx = widthPx,
                    modifier = Modifier.fillMaxSize(),
                )
                // Video covers get a badge pinned to the top-start corner, tagged so tests can
                // tell them apart from still images.
                if (media.video != null) {
                    VideoBadge(Modifier.align(Alignment.TopStart).testTag(PUBLISH_COVER_VIDEO_TAG))
                }
            } else if (!sending) {
                // An empty cover is the whole button.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = RespawnIcons.image,
                        contentDescription = null,
                        modifier = Modifier.size(28.dp),
                        tint = colors.textMuted,
                    )
                    Text(
                        text = stringResource(R.string.publish_cover_add),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    // The video hint appears only when the caller allows video covers.
                    if (videoAllowed) {
                        Text(
                            text = stringResource(R.string.publish_cover_add_video),
                            color = colors.textMuted,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            // Drawn last in the box so it sits above the image; with no cover the empty prompt is
            // skipped while sending, leaving just the veil.
            if (sending) {
                Box(Modifier.fillMaxSize().background(colors.card.copy(alpha = UPLOAD_VEIL)))
            }
        }

        // Replace and Remove exist only when there is a cover, and both follow the same enabled
        // rule as the slot, so neither works while sending.
        if (media != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                RespawnButton(
                    text = stringResource(R.string.publish_cover_replace),
                    onClick = onPick,
                    variant = ButtonVariant.Outlined,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                    enabled = enabled && !sending,
                )
                RespawnButton(
                    text = stringResource(R.string.action_remove),
                    onClick = onRemove,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.trash,
                    enabled = enabled && !sending,
                )
            }
        }
        // Shown for any non-null upload, not only while sending, so the status line stays visible
        // after onItsWay turns false; picking again reuses onPick.
        if (upload != null) {
            UploadStatus(upload, onCancel = onCancel, onRetry = onRetry, onPickAgain = onPick, clock = clock)
        }
    }
}

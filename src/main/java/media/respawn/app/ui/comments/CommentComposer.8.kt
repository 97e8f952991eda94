package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.GifStickerCategory
import media.respawn.shared.api.models.GifStickerKind

/**
 * Square, tappable tile for one GIF or sticker; a tap always passes the whole sticker to onPick.
 */
@Composable
private fun GifCellView(
    sticker: GifSticker,
    onPick: (GifSticker) -> Unit,
) {
    val colors = RespawnTheme.colors
    // Any kind other than STICKER, including one fromValue does not recognise, gets the GIF
    // wording.
    val stickerKind = GifStickerKind.fromValue(sticker.kind)
    // Tags fill the spoken label, e.g. ["cat", "wave"] gives "cat, wave"; with no tags the
    // argument is empty.
    val tags = sticker.tags.joinToString(", ")
    val pick =
        stringResource(
            if (stickerKind == GifStickerKind.STICKER) R.string.comment_sticker_pick else R.string.comment_gif_pick,
            tags,
        )
    Box(
        modifier =
            Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(RespawnRadius.md))
                .background(colors.subtle)
                .clickable(role = Role.Button) { onPick(sticker) }
                .semantics { contentDescription = pick },
        contentAlignment = Alignment.TopStart,
    ) {
        AttachmentImage(
            attachment = sticker.attachment,
            modifier = Modifier.matchParentSize(),
        )
    }
}

// Emoji and label string resources for a GIF category.
private fun categoryLabel(category: GifStickerCategory): Pair<Int, Int> =
    when (category) {
        // The when has no else branch, so a new category must be mapped here for this to compile.
        GifStickerCategory.LAUGH -> R.string.comment_gif_laugh_emoji to R.string.comment_gif_laugh
        GifStickerCategory.LOVE ->
            R.string.comment_gif_love_emoji to R.string.comment_gif_love
        GifStickerCategory.SHOCK ->
            R.string.comment_gif_shock_emoji to R.string.comment_gif_shock
        GifStickerCategory.SAD -> R.string.comment_gif_sad_emoji to R.string.comment_gif_sad
        GifStickerCategory.ANGRY ->
            R.string.comment_gif_angry_emoji to R.string.comment_gif_angry
        GifStickerCategory.NEUTRAL ->
            R.string.comment_gif_neutral_emoji to R.string.comment_gif_neutral
    }

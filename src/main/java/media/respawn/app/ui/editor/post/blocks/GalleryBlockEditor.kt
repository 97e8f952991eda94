/*
 * Renders the post editor's gallery block: a large current slide, a scrollable strip of numbered
 * thumbnails, a status row per upload, and editing tools that appear while the block is selected.
 * Slide images come from the block's media ids, looked up in the editor's media cache. Images
 * picked in the gallery picker each get an upload slot in context.uploads. When an upload
 * completes, its callback adds the media id to whatever this block looks like in the newest
 * document. Reordering, removal and caption changes all go through context.body. The shown slide
 * and whether the caption sheet is open are saved per block id, so they survive recomposition and
 * saved-state restore.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.article.blocks.OverlayScrim
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.editor.common.rememberGalleryPicker
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.addGalleryImages
import media.respawn.shared.authoring.post.moveGalleryImage
import media.respawn.shared.authoring.post.removeGalleryImage

/**
 * One size is shared by every tile in the strip (thumbnail, upload placeholder and add tile), and
 * it also sets the pixel size requested for thumbnail images.
 */
private val THUMB = 56.dp

/**
 * The tag combines the block id with the zero-based slide index, so block "b1" gives
 * "gallery-b1-slide-0" for its first slide.
 */
internal fun gallerySlideTag(block: EditorBlock, index: Int) = "gallery-${block.id}-slide-$index"

/**
 * Both the empty-gallery placeholder and the add tile in the strip use this tag, but only one of
 * them is composed at a time.
 */
internal fun galleryAddTag(block: EditorBlock) = "gallery-add-${block.id}"

/**
 * Editor for a gallery block: the current slide with an `i / n` counter, a horizontal strip of
 * numbered thumbnails with an add-slide target, a status row per upload, and move/remove/caption
 * tools while the block is selected.
 */
@Composable
internal fun GalleryBlockEditor(block: EditorBlock.Gallery, context: PostBlockContext, selected: Boolean) {
    val uploads = context.uploads
    val ids = block.mediaIds
    // Which slide is showing, saved per block and kept within the current slide count.
    var slideIndex by rememberSaveable(block.id) { mutableIntStateOf(0) }
    // The saved index is clamped here rather than rewritten, so removing slides cannot make it
    // point past the end. With 3 slides and a saved index of 5, active is 2. With no slides the
    // range is 0..0, so active is 0.
    val active = slideIndex.coerceIn(0, (ids.size - 1).coerceAtLeast(0))
    var captionSheet by rememberSaveable(block.id) { mutableStateOf(false) }

    // Each finished upload adds its image to the block as found in the newest document.
    val pick = rememberGalleryPicker(
        onPicked = { checks ->
            checks.forEach { check ->
                val slot = uploads.newSlot(block.id)
                // The callback gets the newest document and the finished upload, and returns the
                // updated gallery block. It returns null when that document no longer holds a
                // gallery with this id.
                uploads.start(slot, check) { document, upload ->
                    val current = document.block(block.id) as? EditorBlock.Gallery ?: return@start null
                    // The change is applied to the block as it exists when the upload finishes,
                    // not to the block captured at pick time. The block is then read back by id
                    // from the resulting document.
                    document.addGalleryImages(current.id, listOf(upload.mediaId)).document.block(current.id)
                }
            }
        },
    )
    // In-flight uploads are read once and used twice: uploading entries become spinner tiles in
    // the strip, and every entry gets a status row below it.
    val inFlight = uploads.of(block.id)

    Column(
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        if (ids.isEmpty()) {
            // An empty gallery opens the picker when tapped.
            MediaPlaceholder(
                icon = RespawnIcons.image,
                text = stringResource(R.string.editor_blocks_gallery_add),
                modifier = Modifier
                    .clip(MaterialTheme.shapes.medium)
                    .testTag(galleryAddTag(block))
                    .clickable(enabled = !context.readOnly, role = Role.Button, onClick = pick),
            )
        } else {
            // Because ids is non-empty in this branch, the clamped active index is a valid
            // position for slides[index].
            MainSlide(context = context, slides = ids, index = active)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Tapping a thumbnail sets the saved index directly, while the highlight compares
                // against the clamped value.
                ids.forEachIndexed { index, mediaId ->
                    Thumb(
                        context = context,
                        mediaId = mediaId,
                        index = index,
                        current = index == active,
                        modifier = Modifier.testTag(gallerySlideTag(block, index)),
                        onClick = { slideIndex = index },
                    )
                }
                // Only uploads still in the Uploading state get a tile in the strip; other
                // statuses appear only in the rows below.
                for ((_, status) in inFlight) {
                    if (status is ImageUpload.Uploading) UploadThumb(status)
                }
                // In read-only mode the add tile is left out, but thumbnails stay tappable so
                // slides can still be browsed.
                if (!context.readOnly) AddThumb(modifier = Modifier.testTag(galleryAddTag(block)), onClick = pick)
            }
        }
        // Status, retry and cancel for every upload render below the strip, keeping it one row.
        for ((slot, status) in inFlight) {
            // Picking again first cancels the current slot, so every newly picked image gets a
            // fresh slot from newSlot.
            UploadStatus(
                upload = status,
                onCancel = { uploads.cancel(slot) },
                onRetry = { uploads.retry(slot) },
                onPickAgain = {
                    uploads.cancel(slot)
                    pick()
                },
                clock = uploads.clock,
            )
        }
        // The caption is shown whether or not the block is selected; only editing it needs the
        // tools.
        BlockCaption(block.caption)
        // The tools need both selection and an editable body, so a read-only post never shows move
        // or remove.
        if (selected && !context.readOnly) {
            GalleryTools(
                block = block,
                current = active,
                onMove = { to ->
                    if (context.body.edit { document, _ ->
                            document.moveGalleryImage(block.id, active, to)
                        }
                    ) {
                        // The shown slide follows the moved image only when edit reports success,
                        // so the highlight stays on the same picture. For example, moving slide 2
                        // left sets slideIndex to 1. After a removal the index is not changed
                        // here; the clamp on active handles it.
                        slideIndex = to
                    }
                },
                onRemove = {
                    context.body.edit { document, _ -> document.removeGalleryImage(block.id, active) }
                },
                onCaption = { captionSheet = true },
            )
        }
    }

    // The sheet is composed outside the Column, so it does not take part in the block's vertical
    // layout.
    if (captionSheet) {
        BlockSheet(
            title = stringResource(R.string.editor_post_block_gallery),
            onDismiss = { captionSheet = false },
            primary = { DoneButton({ captionSheet = false }) },
        ) {
            // Each keystroke replaces the whole block with a copy carrying the new caption, tagged
            // as a typing change for this block id.
            BlockTextField(
                value = block.caption,
                onValueChange = { caption ->
                    context.body.replaceBlock(
                        block.copy(caption = caption),
                        EditChange.Typing(block.id),
                    )
                },
                label = stringResource(R.string.editor_blocks_caption),
                helperText = stringResource(R.string.editor_blocks_gallery_caption_hint),
            )
        }
    }
}

@Composable
private fun MainSlide(context: PostBlockContext, slides: List<String>, index: Int) {
    // The counter is shown 1-based, so index 0 of 4 slides reads as slide 1 of 4.
    val description = stringResource(R.string.editor_blocks_gallery_slide, index + 1, slides.size)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f)
            .clip(MaterialTheme.shapes.medium)
            .background(RespawnTheme.colors.contrast)
            .semantics {
                contentDescription = description
            },
    ) {
        // A media id that is not in the cache shows a placeholder instead of an image.
        val media = context.cache.media[slides[index]]
        if (media != null) {
            // The image is requested at 640dp converted to pixels, for example 1280 px at density
            // 2. Fit scaling keeps the whole image visible inside the 16:9 box, with the contrast
            // background around it.
            ArticleImage(
                media,
                null,
                LocalDensity.current.run { 640.dp.roundToPx() },
                Modifier.fillMaxSize(),
                ContentScale.Fit,
            )
        } else {
            MediaPlaceholder(icon = RespawnIcons.image, text = stringResource(R.string.editor_blocks_image_chosen))
        }
        // The counter sits in the top-right corner on a scrim so the white text stays readable
        // over any image.
        Text(
            text = stringResource(R.string.editor_blocks_gallery_counter, index + 1, slides.size),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(10.dp)
                .background(OverlayScrim, MaterialTheme.shapes.small)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.W600,
            color = Color.White,
        )
    }
}

@Composable
private fun Thumb(
    context: PostBlockContext,
    mediaId: String,
    index: Int,
    current: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val description = stringResource(R.string.editor_blocks_gallery_thumb, index + 1)
    // The Tab role and selected semantics let accessibility services announce which thumbnail is
    // the current slide.
    Box(
        modifier = modifier
            .size(THUMB)
            .clip(MaterialTheme.shapes.small)
            .background(colors.contrast)
            // A border marks the current slide.
            .then(if (current) Modifier.border(2.dp, colors.primary, MaterialTheme.shapes.small) else Modifier)
            .clickable(role = Role.Tab, onClick = onClick)
            .semantics {
                contentDescription = description
                selected = current
            },
    ) {
        // If the cache has no image for this id, the tile shows only its number on the contrast
        // background.
        context.cache.media[mediaId]?.let { image ->
            ArticleImage(image, null, LocalDensity.current.run { THUMB.roundToPx() }, Modifier.fillMaxSize())
        }
        Text(
            text = (index + 1).toString(),
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(4.dp)
                .background(OverlayScrim, MaterialTheme.shapes.extraSmall)
                .padding(horizontal = 4.dp, vertical = 0.dp),
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Bold,
            color = Color.White,
        )
    }
}

/** The strip's in-progress slot, shown for [ImageUpload.Uploading] uploads. */
@Composable
private fun UploadThumb(upload: ImageUpload.Uploading) {
    val colors = RespawnTheme.colors
    Box(
        modifier = Modifier.size(THUMB).background(colors.subtle, MaterialTheme.shapes.small),
        contentAlignment = Alignment.Center,
    ) {
        val progress = upload.progress
        // When there is no progress value the spinner is indeterminate; otherwise it shows a
        // determinate arc read through the lambda.
        if (progress == null) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = colors.primary, strokeWidth = 2.dp)
        } else {
            CircularProgressIndicator(
                progress = { progress },
                modifier = Modifier.size(24.dp),
                color = colors.primary,
                strokeWidth = 2.dp,
            )
        }
    }
}

@Composable
private fun AddThumb(modifier: Modifier, onClick: () -> Unit) {
    val colors = RespawnTheme.colors
    val description = stringResource(R.string.editor_blocks_gallery_add_slide)
    Box(
        modifier = modifier
            .size(THUMB)
            .clip(MaterialTheme.shapes.small)
            .border(1.dp, colors.dividerStrong, MaterialTheme.shapes.small)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        // The icon has no description of its own because the tile's semantics already carry the
        // add-slide label.
        Icon(RespawnIcons.plus, contentDescription = null, tint = colors.textSecondary)
    }
}

@Composable
private fun GalleryTools(
    block: EditorBlock.Gallery,
    current: Int,
    onMove: (Int) -> Unit,
    onRemove: () -> Unit,
    onCaption: () -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Move and remove appear only when at least one slide exists; the caption button is always
        // shown.
        if (block.mediaIds.isNotEmpty()) {
            // The enabled bounds keep every move target within 0..lastIndex. With 3 slides, left
            // is disabled on slide 0 and right is disabled on slide 2.
            RespawnIconButton(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.editor_blocks_gallery_move_left),
                onClick = { onMove(current - 1) },
                enabled = current > 0,
            )
            RespawnIconButton(
                icon = RespawnIcons.arrowRight,
                contentDescription = stringResource(R.string.editor_blocks_gallery_move_right),
                onClick = { onMove(current + 1) },
                enabled = current < block.mediaIds.lastIndex,
            )
            RespawnIconButton(
                icon = RespawnIcons.trash,
                contentDescription = stringResource(R.string.editor_blocks_gallery_remove),
                onClick = onRemove,
            )
        }
        RespawnButton(
            text = stringResource(R.string.editor_blocks_caption),
            onClick = onCaption,
            variant = ButtonVariant.Tonal,
            size = ButtonSize.Small,
            leadingIcon = RespawnIcons.pen,
        )
    }
}

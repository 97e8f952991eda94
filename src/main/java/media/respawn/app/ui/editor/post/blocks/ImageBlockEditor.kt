/*
 * Renders and edits one image block of a post in the editor. The block shows its resolved media, a
 * placeholder while media is chosen or uploading, or a picker when nothing is chosen, followed by
 * any upload status and the caption. A settings sheet opens from the selected block; its actions
 * and fields send edits back through the shared PostBlockContext. SizedImage lays the resolved
 * media out either bled past the page gutter or at a width taken from the block's ImageWidth.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.layout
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
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnSegmentedControl
import media.respawn.app.ui.components.SegmentOption
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.editor.common.rememberMediaPicker
import media.respawn.app.ui.editor.post.EditorIcons
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.VideoBadge
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.deleteBlock
import media.respawn.shared.authoring.post.enclosingCell

/** Editor page-column width in logical pixels — a stored pixel width maps to this. */
private const val COLUMN_PX = 640

/** Test tags for an image block's picker, settings button and video badge. */
fun imagePickTag(block: EditorBlock): String = "image-pick-${block.id}"

fun imageSettingsTag(block: EditorBlock): String = "image-settings-${block.id}"

fun imageVideoBadgeTag(block: EditorBlock): String = "image-video-${block.id}"

/**
 * An image block: the image (or a picker / upload placeholder), its caption, and a settings
 * sheet opened from the selected block.
 */
@Composable
fun ImageBlockEditor(block: EditorBlock.Image, context: PostBlockContext, selected: Boolean) {
  // True when the block sits inside a cell; this switches how pixel widths are read and how the
  // size segments map to widths.
  val owningCell = context.document.enclosingCell(block.id) != null
  val key = UploadKey(block.id)
  val upload = context.uploads.states[key]
  val video by context.services.video.allowed.collectAsState()
  // The completion lambda re-reads the block from the document as it is when the upload finishes,
  // so edits made during the upload are kept, and it yields null when the block is gone or is no
  // longer an image.
  val onFile: (EditorMediaCheck) -> Unit = { file ->
    context.uploads.start(key, file) { document, stored ->
      (document.block(block.id) as? EditorBlock.Image)?.copy(mediaId = stored.mediaId)
    }
  }
  val onPick = rememberMediaPicker(video, onFile)
  val projectBlocks = context.document.blocks
  // Only a top-level block of the document may bleed full width.
  val full = projectBlocks.any { it.id == block.id } && block.width == ImageWidth.Full
  // Keyed by block id, so the open state survives recreation and is not carried over to a
  // different block.
  val sheet = rememberSaveable(block.id) { mutableStateOf(false) }
  // Null both when no media is chosen and when the chosen id has no entry in the cache yet, and
  // the branches below tell these two cases apart.
  val media = block.mediaId?.let { context.cache.media[it] }
  Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
    if (media != null) {
      SizedImage(media, block, owningCell, full)
    } else if (block.mediaId != null) {
      // The chosen media isn't resolved: a placeholder instead of the picker.
      MediaPlaceholder(RespawnIcons.image, stringResource(R.string.editor_blocks_image_chosen))
    } else {
      // Order matters: a non-video upload is caught first, so the second branch sees only video
      // uploads. For example, Uploading with video=true falls through to the video placeholder.
      when {
        upload is ImageUpload.Uploading && !upload.video ->
          MediaPlaceholder(
            RespawnIcons.image,
            stringResource(R.string.editor_blocks_image_uploading),
          )
        upload is ImageUpload.Uploading ->
          MediaPlaceholder(
            EditorIcons.video,
            stringResource(R.string.editor_video_uploading),
          )
        upload == ImageUpload.Processing ->
          MediaPlaceholder(
            EditorIcons.video,
            stringResource(R.string.editor_video_processing_short),
          )
        // Nothing chosen yet: the placeholder opens the picker.
        else ->
          MediaPlaceholder(
            icon = RespawnIcons.image,
            text =
              stringResource(
                if (video) R.string.editor_video_choose
                else R.string.editor_blocks_image_choose,
              ),
            modifier =
              Modifier.clip(MaterialTheme.shapes.medium).testTag(imagePickTag(block)).clickable(
                enabled = !context.readOnly && upload == null,
                role = Role.Button,
                onClick = onPick,
              ),
          )
      }
    }
    // Shown under whichever placeholder is current. It gets cancel and retry for this key, the
    // picker to choose again, and the uploads clock.
    if (upload != null) {
      UploadStatus(
        upload,
        { context.uploads.cancel(key) },
        { context.uploads.retry(key) },
        onPick,
        context.uploads.clock,
      )
    }
    BlockCaption(block.caption)
    // The settings button needs media, so the sheet cannot be opened on an empty block.
    if (selected && !context.readOnly && block.mediaId != null) {
      RespawnButton(
        text = stringResource(R.string.editor_blocks_image_settings),
        onClick = { sheet.value = true },
        modifier = Modifier.testTag(imageSettingsTag(block)),
        variant = ButtonVariant.Tonal,
        size = ButtonSize.Small,
        leadingIcon = RespawnIcons.pen,
      )
    }
  }
  // Drawn outside the Column, so the sheet does not take part in the block's vertical spacing.
  if (sheet.value) {
    val dismiss = { sheet.value = false }
    // Replace and delete both close the sheet before acting. Delete edits the whole document
    // through the body, not this block.
    BlockSheet(
      title = stringResource(R.string.editor_post_block_image),
      onDismiss = dismiss,
      primary = { DoneButton(onClick = dismiss) },
      headerActions = { 
        ImageSheetActions(
          onReplace = { 
            dismiss()
            onPick() 
          }, 
          onDelete = { 
            dismiss()
            context.body.edit { document, ids -> document.deleteBlock(block.id, ids) } 
          }
        ) 
      },
    ) {
      // Every field change replaces the whole block as a typing change for this block id.
      ImageSheetFields(block, owningCell) { context.body.replaceBlock(it, EditChange.Typing(block.id)) }
    }
  }
}

/** The sheet's one icon-button row: replace the image, delete the block. */
@Composable
fun ImageSheetActions(onReplace: () -> Unit, onDelete: () -> Unit) {
  RespawnIconButton(RespawnIcons.refresh, stringResource(R.string.editor_blocks_image_replace), onReplace)
  RespawnIconButton(RespawnIcons.trash, stringResource(R.string.editor_blocks_delete), onDelete)
}

/** The sheet's body: size segments, then the caption and alt fields. */
@Composable
fun ImageSheetFields(
  block: EditorBlock.Image,
  inCell: Boolean,
  onChange: (EditorBlock.Image) -> Unit,
) {
  Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
    SheetLabel(stringResource(R.string.editor_blocks_image_size))
    // Segment indices are enum ordinals, so the option order follows ImageSize.entries. A width
    // that ImageSize.of does not match gives -1, which leaves no segment selected.
    RespawnSegmentedControl(
      options =
        ImageSize.entries.map { size ->
          SegmentOption(
            stringResource(
              when (size) {
                ImageSize.S -> R.string.editor_blocks_image_size_s
                ImageSize.M -> R.string.editor_blocks_image_size_m
                ImageSize.L -> R.string.editor_blocks_image_size_l
                ImageSize.FULL -> R.string.editor_blocks_image_size_full
              },
            ),
          )
        },
      selectedIndex = ImageSize.of(block.width, inCell)?.ordinal ?: -1,
      onSelect = { onChange(block.copy(width = ImageSize.entries[it].width(inCell))) },
      modifier = Modifier.fillMaxWidth(),
    )
  }
  // Caption and alt sit below the size column at the sheet's level, outside its spacedBy
  // arrangement.
  BlockTextField(
    value = block.caption,
    onValueChange = { onChange(block.copy(caption = it)) },
    label = stringResource(R.string.editor_blocks_caption),
    helperText = stringResource(R.string.editor_blocks_image_caption_hint),
  )
  BlockTextField(
    value = block.alt.orEmpty(),
    onValueChange = { onChange(block.copy(alt = it.ifEmpty { null })) },
    label = stringResource(R.string.editor_blocks_image_alt),
    helperText = stringResource(R.string.editor_blocks_image_alt_hint),
    placeholder = stringResource(R.string.editor_blocks_image_alt_placeholder),
  )
}

/** A quiet section label above a block's settings control (not the page label scale). */
@Composable
fun SheetLabel(text: String) {
  Text(
    text = text,
    color = RespawnTheme.colors.textSecondary,
    style = MaterialTheme.typography.labelLarge,
  )
}

@Composable
private fun SizedImage(
  media: ResolvedMedia,
  block: EditorBlock.Image,
  inCell: Boolean,
  bleed: Boolean,
) {
  // Alt text falls back in order: the block's alt, then a non-blank caption, then the media's own
  // alt.
  val altText = block.alt ?: block.caption.takeUnless(String::isBlank) ?: media.alt
  // Width over height when both are known and the height is positive, otherwise 16:9. For example,
  // 1200×800 gives 1.5.
  val ratio =
    media.width?.let { width ->
      media.height?.takeIf { it > 0 }?.let { height -> width.toFloat() / height }
    } ?: (16f / 9f)
  val density = LocalDensity.current
  // A video gets a badge in the image's top-left corner.
  val badging: @Composable BoxScope.() -> Unit = {
    if (media.video != null) {
      VideoBadge(Modifier.align(Alignment.TopStart).testTag(imageVideoBadgeTag(block)))
    }
  }
  // Bleed is only true for a top-level block whose width is Full.
  if (bleed) {
    val gutterPx = with(density) { RespawnSpacing.gutter.roundToPx() }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
      // The slot width passed to ArticleImage is the column plus both gutters. For example, a
      // 360px column with a 16px gutter gives 392px.
      val columnPx = with(density) { maxWidth.roundToPx() }
      // Bleed past the page gutter on both sides.
      ArticleImage(
        media = media,
        contentDescription = altText,
        slotWidthPx = columnPx + gutterPx * 2,
        modifier =
          Modifier.layout { measurable, constraints ->
              val bleedPx = constraints.maxWidth + gutterPx * 2
              // The child is forced to the bled width, while the layout reports only the column
              // width to its parent and places the child at -gutter, so it overhangs one gutter on
              // each side. Because aspectRatio comes after this, the height is the bled width
              // divided by the ratio.
              val placeable =
                measurable.measure(constraints.copy(minWidth = bleedPx, maxWidth = bleedPx))
              layout(constraints.maxWidth, placeable.height) { placeable.place(-gutterPx, 0) }
            }
            .aspectRatio(ratio)
            .clip(RectangleShape),
      )
      // Drawn after the image so the badge sits above it, aligned to the column's top-left corner.
      badging()
    }
  } else {
    BoxWithConstraints(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
      // Full and Default fill the column. Inside a cell, a pixel value is used directly as dp and
      // capped at the cell width. At the top level, it is a fraction of the 640-pixel column. For
      // example, 320 on a 400dp column gives 200dp, and any value of 640 or more gives the full
      // width.
      val target = when (val width = block.width) {
        ImageWidth.Full, ImageWidth.Default -> maxWidth
        is ImageWidth.Pixels -> if (inCell) width.value.dp.coerceAtMost(maxWidth) else maxWidth * (width.value / COLUMN_PX.toFloat()).coerceAtMost(1f)
      }
      // The image sits centered in the column at its target width.
      Box(Modifier.width(target)) {
        // The slot width is the target width converted to pixels, so the image is sized for the
        // space it actually fills.
        ArticleImage(
          media = media,
          contentDescription = altText,
          slotWidthPx = with(density) { target.roundToPx() },
          modifier = Modifier.fillMaxWidth().aspectRatio(ratio).clip(MaterialTheme.shapes.medium),
        )
        badging()
      }
    }
  }
}

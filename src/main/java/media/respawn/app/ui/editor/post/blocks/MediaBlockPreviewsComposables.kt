/*
 * Provides a no-op block content lambda and private Compose previews for editor block sheet parts.
 * Each preview wraps a sheet composable in RespawnTheme with fixed sample data and empty
 * callbacks, so interacting with a preview changes nothing outside it. The field previews nest
 * their content in a Column with RespawnSpacing.s3 gaps.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import media.respawn.app.ui.editor.post.PostBlockContext
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.NodeId

// Block content that renders nothing.
internal val NoBlockContent: @Composable (EditorBlock, PostBlockContext) -> Unit = { _, _ -> }

@Preview
@Composable
private fun MediaBlockPreviewImageReplaceHintPreview(): Unit = RespawnTheme {
}

@Preview
@Composable
private fun DoneButtonPreview() = RespawnTheme { DoneButton(onClick = {}) }

@Preview
@Composable
private fun ImageSheetActionsPreview() = RespawnTheme {
    ImageSheetActions(onReplace = {}, onDelete = {})
}

@Preview
@Composable
private fun ImageSheetFieldsPreview() = RespawnTheme {
    // The Column lays out any sibling composables the fields emit vertically, spaced by
    // RespawnSpacing.s3.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        // The sample image block has id 1 and a 480-pixel width; inCell = false selects the
        // variant used outside a cell.
        ImageSheetFields(
            block = EditorBlock.Image(NodeId(1L), "sw", null, "Nintendo Switch 2", ImageWidth.Pixels(480)),
            inCell = false,
            onChange = {},
        )
    }
}

@Preview
@Composable
private fun VideoLinkFieldsPreview() = RespawnTheme {
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        // With initial null and a preset startLink, the fields open already holding a link.
        VideoLinkFields(initial = null, onDone = { _, _ -> }, startLink = "https://t.me/examplechannel/4812")
    }
}

@Preview
@Composable
private fun VideoLinkFieldsDisabledPreview() = RespawnTheme {
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        // startTried = true starts the fields as though the preset link had already been tried.
        VideoLinkFields(initial = null, onDone = { _, _ -> }, startLink = "https://example.com/watch/1", startTried = true)
    }
}

@Preview
@Composable
private fun MediaBlockPreviewProductLinkFetchingPreview(): Unit = RespawnTheme {
}

@Preview
@Composable
private fun MarketLinkFieldsPreview() = RespawnTheme {
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        // The preset query shows the fields filled in, with both callbacks ignored.
        MarketLinkFields(query = "Clair Obscur: Expedition 33", onDone = {}, onRemove = {})
    }
}

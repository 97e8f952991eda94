package media.respawn.app.ui.editor.post

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import media.respawn.app.ui.editor.post.blocks.BlockUploads
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument

/**
 * What a block editor works with: the [body] editor it writes through, the [document] it is drawn
 * from and its display [cache], the [services] and [uploads] of the editor, whether the body is
 * [readOnly], and [cellBlock], which draws a block inside a table cell the way the body draws it.
 */
@Immutable
data class PostBlockContext(
    val body: PostBodyEditor,
    val document: EditorDocument,
    val cache: BodyDisplayCache,
    val services: PostBlockServices,
    val uploads: BlockUploads,
    val readOnly: Boolean,
    val cellBlock: @Composable (EditorBlock, PostBlockContext) -> Unit,
)

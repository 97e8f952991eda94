/*
 * Draws one post body block as a lazy list item: invoke looks up the entry at the index and passes
 * it to BlockView as body text.
 */
package media.respawn.app.ui.editor.post

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument

/** Renders the body block at a lazy list index. */
class PostBodyListItemContent(
    private val items: List<Any?>,
    private val context: PostBlockContext,
    private val document: EditorDocument,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry reached here must be an EditorBlock, or the cast throws.
        val block = items[index] as EditorBlock
        // The final flag is true only when the document holds exactly one block.
        BlockView(
            block,
            context,
            BlockText.Body,
            document.blocks.size == 1,
        )
    }
}

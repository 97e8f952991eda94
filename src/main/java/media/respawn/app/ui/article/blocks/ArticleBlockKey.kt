package media.respawn.app.ui.article.blocks

import media.respawn.shared.api.models.Block

// The key of the article block at an index, from the block's index and the block itself.
internal class ArticleBlockKey(
    private val key: (index: Int, block: Any) -> Any,
    private val items: List<Block>,
) : (Int) -> Any {
    /**
     * Looks the block up by position, so index must lie within items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}

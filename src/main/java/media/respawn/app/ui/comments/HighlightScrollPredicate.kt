/*
 * Returns true once the item count exceeds index, meaning that position exists.
 */
package media.respawn.app.ui.comments

private class HighlightScrollPredicate(private val index: Int) : suspend (Int) -> Boolean {
    override suspend fun invoke(totalItemsCount: Int) = totalItemsCount > index
}

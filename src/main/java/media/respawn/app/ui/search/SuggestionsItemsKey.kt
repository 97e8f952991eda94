/*
 * Adapts a key function on strings to a lookup by list index.
 */
package media.respawn.app.ui.search

internal class SuggestionsItemsKey(
    private val key: (String) -> Any,
    private val items: List<String>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

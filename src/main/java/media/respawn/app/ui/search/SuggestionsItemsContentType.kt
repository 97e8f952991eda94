/*
 * Adapts a content-type function on strings to a lookup by list index.
 */
package media.respawn.app.ui.search

internal class SuggestionsItemsContentType(
    private val contentType: (String) -> Any,
    private val items: List<String>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType(items[index])
}

/*
 * Gives the lazy-list key for position i as key(i, items[i]).
 */
package media.respawn.app.ui.editor.test

class TestQuestionsTabKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

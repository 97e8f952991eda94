package media.respawn.app.ui.editor.test

class TestResultsTabContentTypeFunction(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Always null; an out-of-range i still throws from the lookup below.
     */
    override fun invoke(i: Int): Any? {
        // No content type; the item is still looked up
        items[i]
        return null
    }
}

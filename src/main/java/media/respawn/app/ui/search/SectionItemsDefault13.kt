/*
 * A stateless function that ignores its argument and always returns null.
 */
package media.respawn.app.ui.search

internal object SectionItemsDefault13 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}

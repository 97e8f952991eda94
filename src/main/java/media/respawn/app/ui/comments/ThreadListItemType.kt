/*
 * Uses each row's runtime class as its list content type.
 */
package media.respawn.app.ui.comments

import kotlin.reflect.KClass

private class ThreadListItemType(private val items: List<CommentRow>) : (Int) -> KClass<*> {
    override fun invoke(index: Int) = items[index]::class
}

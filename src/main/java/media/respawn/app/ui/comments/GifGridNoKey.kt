/*
 * A function object that ignores its argument and always returns null.
 */
package media.respawn.app.ui.comments

object GifGridNoKey : (Any?) -> Any? { override fun invoke(value: Any?): Any? = null }

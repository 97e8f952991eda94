/*
 * Turns a grid index into the key of the sticker at that position in items.
 */
package media.respawn.app.ui.comments

import media.respawn.shared.api.models.GifSticker

class GifGridKeyAt(private val key: (GifSticker) -> Any, private val items: List<GifSticker>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

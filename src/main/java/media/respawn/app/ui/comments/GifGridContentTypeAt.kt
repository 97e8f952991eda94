/*
 * Turns a grid index into the content type of the sticker at that position in items.
 */
package media.respawn.app.ui.comments

import media.respawn.shared.api.models.GifSticker

class GifGridContentTypeAt(private val contentType: (GifSticker) -> Any?, private val items: List<GifSticker>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

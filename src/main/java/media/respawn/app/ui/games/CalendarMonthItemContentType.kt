package media.respawn.app.ui.games

import media.respawn.shared.api.models.CalendarGame

/**
 * Valid indices run from 0 until items.size; any other index throws.
 */
class CalendarMonthItemContentType(private val items: List<CalendarGame>) : (Int) -> Any? {
    // All rows share the same (null) content type; the lookup still bounds-checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}

/*
 * Maps a list index to a key computed from that index and its calendar game.
 */
package media.respawn.app.ui.games

import media.respawn.shared.api.models.CalendarGame

class CalendarMonthItemKey(
    private val key: (Int, CalendarGame) -> Any,
    private val items: List<CalendarGame>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}

/*
 * Draws the lazy-list row for one calendar game, and a click on it opens that game by its slug.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import media.respawn.shared.api.models.CalendarGame

class CalendarMonthItemContent(
    private val items: List<CalendarGame>,
    private val onOpenGame: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        val game = items[index]
        // Keyed on the callback and the game, so recomposition reuses the same lambda.
        val onClick = remember(onOpenGame, game) { { onOpenGame(game.slug) } }
        ReleaseRow(
            game,
            onClick,
            index > 0,
        )
    }
}

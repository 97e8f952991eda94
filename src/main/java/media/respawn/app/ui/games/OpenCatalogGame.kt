/*
 * A click handler that passes its catalog card's slug to the open-game callback.
 */
package media.respawn.app.ui.games

import media.respawn.shared.api.models.GameCard

private class OpenCatalogGame(
    private val onOpenGame: (String) -> Unit,
    private val card: GameCard,
) : () -> Unit {
    override fun invoke() {
        onOpenGame(card.slug)
    }
}

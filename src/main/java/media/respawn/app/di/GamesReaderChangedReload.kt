/*
 * Adapts GamesEnvironment.onReaderChanged to a (Boolean) -> Unit callback, passing the changed
 * flag straight through.
 */
package media.respawn.app.di

import media.respawn.app.ui.games.GamesEnvironment

internal class GamesReaderChangedReload(
    private val receiver: GamesEnvironment,
) : (Boolean) -> Unit {
    override fun invoke(changed: Boolean) = receiver.onReaderChanged(changed)
}

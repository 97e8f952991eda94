/*
 * Adapts QuizEnvironment.reloadCatalog to a () -> Unit callback for readerReloads.
 */
package media.respawn.app.di

import media.respawn.app.ui.quiz.QuizEnvironment

internal class QuizCatalogReload(
    private val receiver: QuizEnvironment,
) : () -> Unit {
    override fun invoke() = receiver.reloadCatalog()
}

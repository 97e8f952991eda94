/*
 * Is a suspend supplier that returns the authRepository's pushTag result, which may be null.
 */
package media.respawn.app.di

internal class PushTagProvider(
    private val container: AppContainer,
) : suspend () -> String? {
    override suspend fun invoke(): String? = container.authRepository.pushTag()
}

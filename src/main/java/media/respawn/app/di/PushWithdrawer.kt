/*
 * Is a suspend callback taking a CoroutineScope that calls withdraw on the container's push
 * service.
 */
package media.respawn.app.di

import kotlinx.coroutines.CoroutineScope

internal class PushWithdrawer(
    private val container: AppContainer,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        container.push.withdraw()
    }
}

/*
 * Reacts to every emitted AccountPush in the same way, by calling considerPushSdk on the shared
 * AppContainer.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.app.push.AccountPush

internal class AccountPushCollector(
    private val container: AppContainer,
) : FlowCollector<AccountPush> {
    override suspend fun emit(value: AccountPush) {
        container.considerPushSdk()
    }
}

package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.app.push.AccountPush
import media.respawn.app.push.accountPushOf
import media.respawn.shared.auth.AuthState

// Maps each auth state to its push-side account state and passes it downstream.
class AccountPushMapCollector(
    private val downstream: FlowCollector<AccountPush>,
) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        // Every auth state, including repeats, is converted and emitted; nothing is filtered or
        // deduplicated here.
        downstream.emit(accountPushOf(value))
    }
}

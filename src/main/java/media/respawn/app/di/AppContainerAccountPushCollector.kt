/*
 * Forwards each auth state from an untyped flow downstream, converted to an account push by
 * accountPushOf.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.app.push.AccountPush
import media.respawn.app.push.accountPushOf
import media.respawn.shared.auth.AuthState

class AppContainerAccountPushCollector(
    private val downstream: FlowCollector<AccountPush>,
) : FlowCollector<Any?> {
    /**
     * Each value must be a non-null AuthState; anything else throws ClassCastException before
     * downstream sees it.
     */
    override suspend fun emit(value: Any?) = downstream.emit(accountPushOf(value as AuthState))
}

/*
 * Exposes an untyped flow as Flow<AccountPush> by collecting the source through an
 * AppContainerAccountPushCollector that wraps the caller's collector.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import media.respawn.app.push.AccountPush

class AppContainerAccountPushFlow(
    private val source: Flow<Any?>,
) : Flow<AccountPush> {
    override suspend fun collect(collector: FlowCollector<AccountPush>) = source.collect(AppContainerAccountPushCollector(collector))
}

/*
 * Builds the notification center, the notification settings and the subscriptions from their
 * sources, sharing one scope and one contract-violation sink, and passes app events on to them.
 * The callbacks for foregrounding, block changes and clearing private state each reach only the
 * parts they need.
 */
package media.respawn.app.ui.notifications

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.notifications.NotificationCenter
import media.respawn.shared.notifications.NotificationSettingsLoad
import media.respawn.shared.notifications.NotificationSettingsRepository
import media.respawn.shared.notifications.NotificationSource
import media.respawn.shared.paging.PagedList
import media.respawn.shared.subscriptions.SubscriptionSource
import media.respawn.shared.subscriptions.Subscriptions

class NotificationsEnvironment(
    notifications: NotificationSource,
    subscriptionSource: SubscriptionSource,
    contractViolations: ContractViolations,
    scope: CoroutineScope,
    report: (String, Throwable) -> Unit,
) {
    val center = NotificationCenter(notifications, contractViolations, scope, report)
    val settings = NotificationSettingsRepository(notifications, contractViolations, scope)
    val subscriptions = Subscriptions(subscriptionSource, contractViolations, scope)

    /**
     * The list lives in the caller's listScope, not in the environment's scope.
     */
    fun subscriptionList(listScope: CoroutineScope): PagedList<Subscription> = subscriptions.list(listScope)

    /** Syncs notifications and refreshes the settings if they are already loaded. */
    fun onForeground() {
        center.sync()
        // Settings are refreshed only once they are loaded, so coming to the foreground never
        // starts their first load.
        if (settings.state.value is NotificationSettingsLoad.Loaded) settings.refresh()
    }

    fun onBlocksChanged() {
        center.reload()
    }

    /**
     * Clears the center, then the settings, then the subscriptions, waiting for each in turn.
     */
    suspend fun clearPrivateState() {
        center.clear()
        settings.clear()
        subscriptions.clear()
    }
}

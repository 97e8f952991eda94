/*
 * On each Registered push state, reloads the notification settings if they are already loaded.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.notifications.NotificationSettingsLoad
import media.respawn.shared.push.PushRegistrationState.Registered

internal class RegisteredPushCollector(
    private val container: AppContainer,
) : FlowCollector<Registered> {
    override suspend fun emit(value: Registered) {
        // The Loaded check leaves settings in any other load state untouched, so this collector
        // never starts their first load.
        if (container.notifications.settings.state.value is NotificationSettingsLoad.Loaded) container.notifications.settings.refresh()
    }
}

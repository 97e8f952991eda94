package media.respawn.app.ui.notifications

import androidx.compose.runtime.Stable

/** Navigation of the notification settings screen: back, and to the subscriptions page. */
@Stable
data class NotificationSettingsNavigation(
    val onBack: () -> Unit,
    val onOpenSubscriptions: () -> Unit,
)

package media.respawn.app.ui.notifications

import media.respawn.shared.api.models.NotificationTarget

/**
 * Callbacks through which the notifications screen leaves itself.
 */
data class NotificationsNavigation(
    val onSignIn: () -> Unit,
    val onOpenSettings: () -> Unit,
    /** Opens the thing a notification is about. */
    val onOpenTarget: (NotificationTarget) -> Unit,
)

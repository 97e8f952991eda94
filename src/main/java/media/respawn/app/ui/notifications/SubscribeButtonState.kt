package media.respawn.app.ui.notifications

import media.respawn.shared.subscriptions.SubscriptionStatus

/**
 * What this button is showing.
 */
sealed interface SubscribeButtonState {
    /** A signed-out reader, invited to sign in. */
    data object Guest : SubscribeButtonState

    /** The reader's own standing, still to arrive or already there. */
    data class Reader(val status: SubscriptionStatus) : SubscribeButtonState
}

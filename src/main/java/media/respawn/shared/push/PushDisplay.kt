package media.respawn.shared.push

import media.respawn.shared.api.models.Notification

/**
 * Raises system notifications on the platform.
 */
interface PushDisplay {

    /** Whether notifications may be shown at all. */
    fun enabled(): Boolean

    /** Shows [message] as a system notification. */
    fun show(message: IncomingPush.Message)

    /** Shows [notification] as a system notification. */
    fun show(notification: Notification)
}

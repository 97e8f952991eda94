/*
 * Wraps a PushDisplay so that each notification rendered through either show overload also records
 * a PushShown event with the notification's type and target kind.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.typeId
import media.respawn.shared.push.IncomingPush
import media.respawn.shared.push.PushDisplay

/** Fires [AnalyticsEvent.PushShown] for any notification actually rendered. */
class TrackedPushDisplay(
    private val delegate: PushDisplay,
    private val analytics: Analytics,
) : PushDisplay {

    override fun enabled(): Boolean = delegate.enabled()

    override fun show(notification: Notification) {
        // Rendering comes first, so if delegate.show throws, the event is never recorded.
        delegate.show(notification)
        analytics.track(
            AnalyticsEvent.PushShown(MachineCode.of(notification.typeId.raw), MachineCode.of(notification.target.kind)),
        )
    }

    override fun show(message: IncomingPush.Message) {
        delegate.show(message)
        // Builds the same event as the Notification overload from the message's type and target
        // kind, so both push paths report in the same form.
        analytics.track(
            AnalyticsEvent.PushShown(MachineCode.of(message.type.raw), MachineCode.of(message.target.kind)),
        )
    }
}

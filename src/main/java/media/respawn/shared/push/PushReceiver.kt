package media.respawn.shared.push

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.Notification
import media.respawn.shared.auth.AuthState
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.notifications.NotificationSource

/**
 * Decides whether an incoming push is rendered. [receive] (payload) and [receive] (id, fetched
 * from [source]) share the local gates in [admit], and every rendered push is claimed in
 * [shown] first so a redelivered push is reported as [PushReceipt.Duplicate].
 */
class PushReceiver(
    private val source: NotificationSource,
    private val authState: StateFlow<AuthState>,
    private val shown: ShownPushes,
    private val display: PushDisplay,
    private val sessionPushTag: suspend () -> String?,
) {
    /**
     * Gate + render a push carrying its full notification [message]. Without a push tag on the
     * message or an active session tag the result is [MessageReceipt.ReadById]; a tag that differs
     * from the active session's is dropped as [PushDropReason.OTHER_SESSION] without a network call.
     */
    suspend fun receive(message: IncomingPush.Message): MessageReceipt {
        admit(message.notificationId)?.let { return it }
        // With no tag on either side, sessions can't be compared, so the caller falls back to the
        // fetch-by-id route.
        val tag = message.pushTag ?: return MessageReceipt.ReadById
        val active = sessionPushTag() ?: return MessageReceipt.ReadById
        if (tag != active) return PushReceipt.Dropped(PushDropReason.OTHER_SESSION)
        if (message.type !in NotificationTypeId.delivered) return PushReceipt.Dropped(PushDropReason.UNKNOWN_TYPE)
        // The claim comes before rendering and is the authoritative duplicate check: if two
        // deliveries both pass the contains check, only the one whose claim succeeds renders.
        if (!shown.claim(message.notificationId)) return PushReceipt.Duplicate
        val receipt = PushReceipt.Shown(message.notificationId)
        display.show(message)
        return receipt
    }

    /** Gate, then fetch by [notificationId], then the read re-check, then render. */
    suspend fun receive(
        notificationId: String,
        lastAttempt: Boolean,
    ): PushReceipt {
        admit(notificationId)?.let { return it }
        return when (val result = source.notification(notificationId)) {
            is ApiResult.Success -> show(result.value)
            is ApiResult.Failure -> failed(result, lastAttempt)
        }
    }

    /**
     * Local gates shared by both receive routes, in order: already-shown → notifications-off →
     * guest. Returns a terminal settlement, or null to proceed to the routes' own gates.
     */
    private suspend fun admit(notificationId: String): PushReceipt.Settled? =
        when {
            // This is checked first, so a redelivered push reports Duplicate even if notifications
            // were turned off or the session ended since.
            shown.contains(notificationId) -> PushReceipt.Duplicate
            !display.enabled() -> PushReceipt.Dropped(PushDropReason.NOTIFICATIONS_OFF)
            // Suspends until the auth state leaves Unknown. Every resolved state other than
            // SignedIn counts as GUEST.
            authState.first { it != AuthState.Unknown } !is AuthState.SignedIn ->
                PushReceipt.Dropped(PushDropReason.GUEST)
            else -> null
        }

    private suspend fun show(notification: Notification): PushReceipt =
        when {
            // The fetched copy is current, so a notification read after the push was sent is
            // dropped.
            notification.readAt != null -> PushReceipt.Dropped(PushDropReason.READ)
            notification.typeId !in NotificationTypeId.delivered -> PushReceipt.Dropped(PushDropReason.UNKNOWN_TYPE)
            !shown.claim(notification.id) -> PushReceipt.Duplicate
            else -> PushReceipt.Shown(notification.id).also { display.show(notification) }
        }

    private fun failed(
        failure: ApiResult.Failure,
        lastAttempt: Boolean,
    ): PushReceipt =
        when {
            // UNAUTHORIZED and NOT_FOUND are matched before the transient check, so they are never
            // retried.
            failure is ApiResult.Error && failure.error.code == ApiErrorCode.UNAUTHORIZED ->
                PushReceipt.Dropped(PushDropReason.UNAUTHORIZED)
            failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND ->
                PushReceipt.Dropped(PushDropReason.NOT_FOUND)
            // A transient failure on the last attempt becomes Failed instead of Retry.
            failure.isTransient() && !lastAttempt -> PushReceipt.Retry(failure)
            else -> PushReceipt.Failed(failure)
        }
}

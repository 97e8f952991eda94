package media.respawn.app.authoring

import kotlinx.coroutines.flow.StateFlow

/**
 * Forwards the sender's state to [wakeups]: keep-alive work is requested when a busy turn
 * starts, a wake is armed whenever the wake time changes, and cancelled when it clears.
 */
suspend fun followDraftSending(
    state: StateFlow<DraftSending>,
    wakeups: DraftWakeups,
    clock: () -> Long,
) {
    var sawBusy = false
    // Starts null, so an initial state without a wake time does not cancel anything.
    var sawWake: Long? = null
    state.collect { sending ->
        if (sending.busy && !sawBusy) wakeups.keepAlive()
        sawBusy = sending.busy
        if (sending.wakeAt != sawWake) {
            val wakeAt = sending.wakeAt
            if (wakeAt == null) {
                wakeups.cancelWake()
            } else {
                // A wake time already past is clamped to zero and fires at once. For example,
                // wakeAt 1000 at clock 1500 gives 0.
                wakeups.wakeIn((wakeAt - clock()).coerceAtLeast(0))
            }
            sawWake = wakeAt
        }
    }
}

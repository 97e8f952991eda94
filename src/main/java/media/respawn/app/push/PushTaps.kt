/*
 * Reacts to a notification tap by reading the auth state once: only a signed-in state launches
 * markRead for the tap's id, while analytics records every tap by its target kind.
 */
package media.respawn.app.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import media.respawn.shared.analytics.Analytics
import media.respawn.shared.analytics.AnalyticsEvent
import media.respawn.shared.analytics.MachineCode
import media.respawn.shared.auth.AuthState

/** Taps on pushed notifications: a signed-in tap marks its notification read; every tap is tracked. */
class PushTaps(
    private val state: StateFlow<AuthState>,
    private val applicationScope: CoroutineScope,
    private val markRead: suspend (String) -> Any?,
    private val analytics: Analytics,
) {
    fun onTap(tap: PushTap) {
        if (state.value is AuthState.SignedIn) {
            // Launched on the application scope, so onTap returns at once and markRead's result is
            // ignored.
            applicationScope.launch { markRead(tap.id) }
        }
        analytics.track(AnalyticsEvent.PushOpened(MachineCode.of(tap.target.kind)))
    }
}

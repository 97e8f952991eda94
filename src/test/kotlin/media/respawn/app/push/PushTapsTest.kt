/*
 * Checks PushTaps with a fixed auth state and recording fakes for `markRead` and analytics. A
 * signed-in tap marks its notification read and tracks a PushOpened event. A guest tap is only
 * tracked. It also checks how SDK provider names map to PushProvider values.
 */
package media.respawn.app.push

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import media.respawn.shared.analytics.Analytics
import media.respawn.shared.analytics.AnalyticsEvent
import media.respawn.shared.analytics.MachineCode
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.auth.AuthState
import org.junit.Assert.assertEquals
import org.junit.Test

class PushTapsTest {
    private val tap = PushTap("n-1", NotificationTarget("post", "p-1", "/news/p-1", "https://app.example/news/p-1"))
    private val read = mutableListOf<String>()
    private val events = mutableListOf<AnalyticsEvent>()

    private fun taps(state: AuthState) = PushTaps(
        state = MutableStateFlow(state),
        applicationScope = CoroutineScope(Dispatchers.Unconfined),
        markRead = { read += it },
        analytics = object : Analytics {
            override fun track(event: AnalyticsEvent) {
                events += event
            }
        },
    )

    @Test
    fun aSignedInTapMarksItsNotificationRead() {
        taps(AuthState.SignedIn(null, "u-1")).onTap(tap)

        assertEquals(listOf("n-1"), read)
        // The event's machine code is the target's first field, "post".
        assertEquals(listOf(AnalyticsEvent.PushOpened(MachineCode.of("post"))), events)
    }

    @Test
    fun aGuestTapIsOnlyTracked() {
        taps(AuthState.Guest).onTap(tap)

        assertEquals(emptyList<String>(), read)
        // Only the count is checked here. `read` stays empty because a guest has nothing to mark
        // read.
        assertEquals(1, events.size)
    }

    @Test
    fun sdkProviderNamesMapToTheAppsProviders() {
        // Any name with no matching provider, such as "hms", maps to null.
        assertEquals(
            listOf(PushProvider.RUSTORE, PushProvider.FCM, null),
            listOf("rustore", "firebase", "hms").map(::pushProviderOf),
        )
    }
}

/*
 * Checks two push rules with hand-built fakes: a receiver handed the same message twice shows it
 * once and reports the second delivery as a duplicate, and a registration that gets a token the
 * contract refuses ends with no tokens and never sends that token. MemoryShown and CountingDisplay
 * record what the receiver claims and shows. The NotificationSource is a proxy that throws on any
 * call, so the message route is proven not to fetch.
 */
package media.respawn.shared.push

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.PushDeviceRegistration
import media.respawn.shared.api.models.PushEnvironment
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.api.models.PushToken
import media.respawn.shared.auth.AuthState
import media.respawn.shared.net.ApiResult
import media.respawn.shared.notifications.NotificationSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Push rules: a redelivered push is shown once; a token the contract refuses is never sent. */
// Under Robolectric like the other tests, so no Android class is loaded outside its sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushRulesTest {
    private val target = NotificationTarget("post", "p1", "/p/p1", "https://app.example/p/p1")

    /**
     * Set.add returns false for an id already present, so claim succeeds only for the first
     * delivery of an id and fails for every later one.
     */
    private class MemoryShown : ShownPushes {
        val ids = mutableSetOf<String>()
        override suspend fun claim(id: String) = ids.add(id)
        override suspend fun contains(id: String) = id in ids
    }

    /**
     * Counts calls of both show overloads and always reports itself enabled, so the final count of
     * 1 shows that the duplicate never reached the display.
     */
    private class CountingDisplay : PushDisplay {
        var shown = 0
        override fun enabled() = true
        override fun show(message: IncomingPush.Message) { shown++ }
        override fun show(notification: Notification) { shown++ }
    }

    @Test
    fun aRedeliveredPushIsShownOnceThenReportedDuplicate() = runTest {
        val display = CountingDisplay()
        // sessionPushTag returns the same string, "tag-1", that the message carries as its last
        // argument.
        val receiver = PushReceiver(
            source = NoNotifications,
            authState = MutableStateFlow<AuthState>(AuthState.SignedIn(null)),
            shown = MemoryShown(),
            display = display,
            sessionPushTag = { "tag-1" },
        )
        val message = IncomingPush.Message("n1", NotificationTypeId.Comment, "Ответ", null, target, "tag-1")

        // The first delivery is expected to be shown under its id, and the second to be refused
        // without a second show.
        assertEquals(PushReceipt.Shown("n1"), receiver.receive(message))
        assertEquals(PushReceipt.Duplicate, receiver.receive(message))
        assertEquals(1, display.shown)
    }

    @Test
    fun aRefusedTokenDropsTheProviderAndIsNeverRegistered() = runTest {
        // Records every argument passed to register, including null, so the final equality proves
        // nothing at all was sent after the first token.
        val sent = mutableListOf<PushDeviceRegistration?>()
        val registration = PushRegistration(
            source = object : PushDeviceSource {
                override suspend fun register(registration: PushDeviceRegistration?): ApiResult<Unit> {
                    sent += registration
                    return ApiResult.Success(Unit)
                }
                override suspend fun unregister(): ApiResult<Unit> = ApiResult.Success(Unit)
            },
            authState = MutableStateFlow<AuthState>(AuthState.SignedIn(null)),
            sessionGeneration = MutableStateFlow(1L),
            environment = PushEnvironment.TEST,
            scope = backgroundScope,
            report = { _, _ -> },
        )
        // The registration does its work in backgroundScope, so the test waits on state with first
        // rather than by advancing time.
        registration.start()

        registration.onNewToken(PushProvider.FCM, "token-1")
        // Waiting here ensures the first token has been registered, and sent holds it, before the
        // refused token arrives.
        registration.state.first { it is PushRegistrationState.Registered }
        // A token with a space in it is expected to be refused, which drops the provider and
        // leaves the state at NoTokens.
        registration.onNewToken(PushProvider.FCM, "has a space")

        assertEquals(PushRegistrationState.NoTokens, registration.state.first { it == PushRegistrationState.NoTokens })
        assertEquals(listOf(PushDeviceRegistration(PushEnvironment.TEST, listOf(PushToken(PushProvider.FCM, "token-1")))), sent)
    }

    /** The message route never fetches. */
    private object NoNotifications : NotificationSource by unused()
}

/**
 * The handler throws with the called method's name, so any use of the proxy fails the test at once
 * and names the call.
 */
private fun unused(): NotificationSource =
    java.lang.reflect.Proxy.newProxyInstance(
        NotificationSource::class.java.classLoader,
        arrayOf(NotificationSource::class.java),
    ) { _, method, _ -> error("${method.name} is not called here") } as NotificationSource

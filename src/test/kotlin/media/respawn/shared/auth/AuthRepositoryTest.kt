/*
 * Checks how AuthRepository reacts when the site rejects a token. The repository is built over an
 * in-memory vault, a real OkHttp-backed client, no-op callbacks and Unconfined dispatching, and
 * its start() is called before each check. A rejection naming the stored token must end the
 * session, empty the vault and clear private account state once. A rejection naming any other
 * token must leave the session alone.
 */
package media.respawn.shared.auth

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric, because Ktor reads Android's system properties when Android is on the class path.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthRepositoryTest {
    /** The stored session, in memory. */
    private class MemoryVault(private var token: String?) : SessionTokenVault {
        /**
         * Push tag and user id start empty, and only write calls or their own setters fill them.
         */
        private var pushTag: String? = null
        private var userId: String? = null
        override suspend fun token() = token
        override suspend fun write(token: String, pushTag: String, userId: String) {
            // Signing in stores all three values together.
            this.token = token; this.pushTag = pushTag; this.userId = userId
        }
        override suspend fun pushTag() = pushTag
        override suspend fun writePushTag(pushTag: String) { this.pushTag = pushTag }
        override suspend fun userId() = userId
        override suspend fun writeUserId(userId: String) { this.userId = userId }
        /**
         * Clearing resets all three values, which the test observes through token().
         */
        override suspend fun clear() { token = null; pushTag = null; userId = null }
    }

    /**
     * Counts calls to the private-state wipe, so a test can check it ran exactly once or not at
     * all.
     */
    private var cleared = 0

    /**
     * The same engine goes to HttpClient and ApiClient. Unconfined dispatching starts launched
     * work at once on the calling thread, so state can be checked right after each call.
     */
    private fun repository(vault: SessionTokenVault): AuthRepository {
        val engine = OkHttp.create()
        return AuthRepository(
            client = ApiClient(HttpClient(engine), engine, {}, {}, ContractViolations { _, _, _, _ -> }, Dispatchers.Unconfined),
            vault = vault,
            privateState = listOf(PrivateAccountState { cleared++ }),
            scope = CoroutineScope(Dispatchers.Unconfined),
            report = { _, _ -> },
            onSession = {},
            signOutHook = object : SignOutHook {
                // Both sign-out hooks are no-ops, so sign-out here touches only the vault and the
                // private state.
                override suspend fun beforeSignOut() = Unit
                override fun afterSignOut() = Unit
            },
        )
    }

    @Test
    fun aRejectedStoredTokenEndsTheSession() = runBlocking {
        val vault = MemoryVault("current")
        // start() is called before the rejection so that the repository is already acting on the
        // stored token.
        val auth = repository(vault).apply { start() }

        // The rejected token matches the one stored in the vault.
        auth.onSessionRevoked("current")

        assertEquals(AuthState.SessionEnded(SessionEnd.Revoked), auth.state.value)
        assertNull(vault.token())
        assertEquals(1, cleared)
    }

    @Test
    fun aRejectedOldTokenLeavesTheSession() = runBlocking {
        val vault = MemoryVault("current")
        val auth = repository(vault).apply { start() }

        // A late 401 for a request signed before the current sign-in.
        auth.onSessionRevoked("old")

        // The state is still signed in: no account has been loaded, and the vault never stored a
        // user id.
        assertEquals(AuthState.SignedIn(account = null, userId = null), auth.state.value)
        assertEquals("current", vault.token())
        // No private data was wiped, because the session was never ended.
        assertEquals(0, cleared)
    }
}

/*
 * Drives ApiClient against a FixedReplyServer that gives every request one canned status, body and
 * set of headers. Each test checks how an error reply becomes an ApiResult and which side effects
 * fire. The client reads a stored token and is given callbacks that record revoked tokens and
 * count version gates, plus a ContractViolations sink that records each violation kind. Each test
 * makes one call and then asserts on those records.
 */
package media.respawn.shared.net

import android.app.Application
import io.ktor.client.request.url
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import media.respawn.shared.DistributionChannel
import media.respawn.shared.api.ConflictReasonId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {
    /**
     * Filled by the client's callbacks and violation sink; JUnit makes a new instance for each
     * test, so every test starts with these empty.
     */
    private val revoked = mutableListOf<String?>()
    private var versionGates = 0
    private val violations = mutableListOf<ContractViolationKind>()

    /**
     * Builds a client on the server's engine and runs one block, then closes the client and the
     * server through the two use calls, even if the block throws.
     */
    private fun <T> call(
        server: FixedReplyServer,
        block: suspend (ApiClient) -> ApiResult<T>,
    ): ApiResult<T> = server.use {
        val client = ApiClient.create(
            ApiEnvironment.PRODUCTION,
            ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
            InstallIdProvider(object : InstallIdStore {
                // The store returns an id of exactly InstallId.LENGTH characters and ignores
                // writes.
                override suspend fun read() = "a".repeat(InstallId.LENGTH)
                override suspend fun write(id: String) = Unit
            }),
            { "stored-token" },
            { revoked += it },
            { versionGates++ },
            ContractViolations { _, _, kind, _ -> violations += kind },
            ApiTimeouts(),
            server.engine(),
            Dispatchers.Unconfined,
        )
        client.use { runBlocking { block(it) } }
    }

    /**
     * Each error reply carries a JSON envelope with the given code and message m. The path feed is
     * arbitrary, because the server answers every path the same way.
     */
    private fun error(status: Int, code: String, headers: Map<String, String> = emptyMap()): ApiResult<Unit> =
        call(FixedReplyServer(status, """{"code":"$code","message":"m"}""", headers)) { it.execute<Unit> { url("feed") } }

    @Test
    fun unauthorizedRevokesTheStoredToken() {
        // A 401 must map to UNAUTHORIZED and hand the token the client read to the revoke callback
        // exactly once.
        val result = error(401, "UNAUTHORIZED")
        assertEquals(ApiErrorCode.UNAUTHORIZED, (result as ApiResult.Error).error.code)
        assertEquals(listOf<String?>("stored-token"), revoked)
    }

    @Test
    fun versionUnsupportedOpensTheGate() {
        // A 426 with VERSION_UNSUPPORTED calls the version gate callback exactly once.
        error(426, "VERSION_UNSUPPORTED")
        assertEquals(1, versionGates)
    }

    @Test
    fun rateLimitedCarriesRetryAfterSeconds() {
        // A Retry-After given in whole seconds is carried into the error as 7.
        val result = error(429, "RATE_LIMITED", mapOf("Retry-After" to "7"))
        assertEquals(7L, (result as ApiResult.Error).error.retryAfterSeconds)
    }

    @Test
    fun retryAfterAsDateIsAViolation() {
        // The HTTP-date form of Retry-After is not accepted: the whole result becomes a
        // ProtocolViolation instead of a rate-limit error.
        val result = error(429, "RATE_LIMITED", mapOf("Retry-After" to "Wed, 21 Oct 2026 07:28:00 GMT"))
        assertTrue(result is ApiResult.ProtocolViolation)
        assertEquals(listOf(ContractViolationKind.INVALID_RETRY_AFTER), violations)
    }

    @Test
    fun redirectIsAViolation() {
        // A 302 with a Location header is expected to come back as a REDIRECT violation rather
        // than a followed request.
        val result = call(FixedReplyServer(302, "", mapOf("Location" to "/elsewhere"))) { it.execute<Unit> { url("feed") } }
        assertTrue(result is ApiResult.ProtocolViolation)
        assertEquals(listOf(ContractViolationKind.REDIRECT), violations)
    }

    @Test
    fun errorWithoutEnvelopeIsAViolation() {
        // A 500 whose body is not the JSON envelope counts as a violation rather than as an
        // ordinary server error.
        val result = call(FixedReplyServer(500, "<html>oops</html>")) { it.execute<Unit> { url("feed") } }
        assertTrue(result is ApiResult.ProtocolViolation)
        assertEquals(listOf(ContractViolationKind.ERROR_WITHOUT_ENVELOPE), violations)
    }

    @Test
    fun revisionConflictCarriesCurrent() {
        val body = """{"code":"CONFLICT","message":"m","reason":"revision","current":"server copy"}"""
        // With executeGuarded, a revision conflict comes back as a Success holding
        // Guarded.RevisionConflict; its current is the body's current field decoded as String, and
        // its error keeps the Revision reason.
        val result = call(FixedReplyServer(409, body)) { it.executeGuarded<Unit, String> { url("editor/posts/p1") } }
        val conflict = (result as ApiResult.Success).value as Guarded.RevisionConflict
        assertEquals("server copy", conflict.current)
        assertEquals(ConflictReasonId.Revision, conflict.error.conflictReason)
    }
}

package media.respawn.shared.auth

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.AuthResult
import media.respawn.shared.api.models.OAuthExchangeRequest
import media.respawn.shared.api.models.OAuthHandoffProvider
import media.respawn.shared.api.models.OAuthStartRequest
import media.respawn.shared.api.models.OAuthStartRequestCodeChallengeMethod
import media.respawn.shared.api.models.OAuthStartResult
import media.respawn.shared.api.models.ReauthGrant
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.execute

/**
 * The server-side OAuth handoff behind [OAuthService].
 *
 * [start] has the server build the authorization URL, and [onCallback] exchanges the one-time code
 * the redirect carries. The verifier and app `state` are written to the [PendingOAuthStore] before
 * the browser opens, so that [resume] can pick the flow up again after the process has died.
 *
 * Every method works under [lock]. A cancel or a newer start bumps [generation]; a network
 * suspension that resumes under a newer generation is discarded rather than allowed to publish a
 * result its caller asked to forget.
 */
class OAuthHandoff(
    private val client: ApiClient,
    private val sessions: AuthRepository,
    private val pending: PendingOAuthStore,
    private val report: (String, Throwable?) -> Unit,
    private val randomBytes: (Int) -> ByteArray,
    private val clock: Clock,
) : OAuthService {
    // PKCE verifier and state come from a cryptographically secure source.
    constructor(
        client: ApiClient,
        sessions: AuthRepository,
        pending: PendingOAuthStore,
        report: (String, Throwable?) -> Unit,
    ) : this(
        client,
        sessions,
        pending,
        report,
        { size -> ByteArray(size).also { SecureRandom().nextBytes(it) } },
        Clock.System,
    )

    private val mutableState = MutableStateFlow<OAuthFlowState>(OAuthFlowState.Idle)
    override val state: StateFlow<OAuthFlowState> = mutableState.asStateFlow()

    private val lock = Mutex()
    private var generation = 0L
    private var waiting: Waiting? = null

    override suspend fun start(provider: OAuthProviderId, purpose: OAuthPurpose): OAuthStart {
        val wire = OAuthHandoffProvider.fromValue(provider.raw)
        if (wire == null) {
            // A provider this build has no handoff for.
            report("oauth start: provider '${provider.raw}' has no handoff in this build", null)
            // The failure path still drops any waiting flow and bumps the generation, so an
            // earlier start in flight cannot publish over this failure.
            return lock.withLock {
                dropLocked()
                mutableState.value = OAuthFlowState.Failed(provider, purpose, OAuthFailure.ProviderUnavailable)
                OAuthStart.Failed(OAuthFailure.ProviderUnavailable)
            }
        }

        // Generated outside the lock; they depend only on randomBytes and are not visible until
        // the Waiting below is built.
        val codeVerifier = Pkce.newVerifier(randomBytes)
        val appState = Pkce.newState(randomBytes)

        // The prepared flow is not yet visible to anyone else; `generation` is captured under the
        // lock, so a cancel or a newer start that lands while the POST is in flight invalidates the
        // result below rather than racing the publication of `waiting`.
        val prepared = lock.withLock {
            // dropLocked bumps the generation before it is captured below, so this flow carries
            // the new value and any earlier start or exchange still on the wire now compares
            // unequal and is discarded.
            dropLocked()
            mutableState.value = OAuthFlowState.Starting(provider, purpose)
            Waiting(
                PendingOAuthFlow(
                    provider = provider,
                    handoffProvider = wire,
                    purpose = purpose,
                    verifier = codeVerifier,
                    state = appState,
                    startedAt = clock.now(),
                ),
                generation,
            )
        }

        val result = untilCancelled(prepared) {
            client.execute<OAuthStartResult> {
                method = HttpMethod.Post
                url("auth/oauth/start")
                contentType(ContentType.Application.Json)
                setBody(
                    OAuthStartRequest(
                        provider = wire,
                        purpose = purpose.wire,
                        codeChallenge = Pkce.challengeOf(codeVerifier),
                        codeChallengeMethod = OAuthStartRequestCodeChallengeMethod.S256,
                        state = appState,
                    ),
                )
            }
        }

        // The lock is taken on NonCancellable so that a result which already came back is either
        // published or marked Superseded, never abandoned halfway under the lock.
        return withContext(NonCancellable) {
            lock.withLock {
                if (prepared.generation != generation) {
                    // A cancel or a newer start won while this one was on the wire. The verifier
                    // has already left for the server and cannot be taken back; what must not
                    // happen is this result reaching `waiting` and the state stream.
                    OAuthStart.Superseded
                } else when (result) {
                    is ApiResult.Success -> {
                        val authorizationUrl = result.value.authorizationUrl
                        // On this branch nothing is written, `waiting` stays null and the
                        // generation is unchanged, so a later redirect for this start finds no
                        // flow.
                        if (!isHttps(authorizationUrl)) {
                            // Nothing was persisted yet: fail the flow rather than open a URL that
                            // is not https.
                            report("oauth start: authorizationUrl is not an https URL", null)
                            // Status 200 because the server answered with success; the breach lies
                            // in the body, not the status.
                            val violation = client.contractViolations.violation(
                                ContractOperation.START_OAUTH,
                                status = 200,
                                reason = "authorizationUrl is not https",
                            )
                            val failure = OAuthFailure.Request(
                                AuthFailure.Protocol(violation.status, violation.reason),
                            )
                            mutableState.value = OAuthFlowState.Failed(provider, purpose, failure)
                            OAuthStart.Failed(failure)
                        } else {
                            // Persist before returning: once `Open` is seen the app may be
                            // backgrounded, and a process started after that has only this record.
                            pending.write(prepared.flow.encode())
                            waiting = prepared
                            mutableState.value = OAuthFlowState.Authorizing(provider, purpose)
                            OAuthStart.Open(result.value.authorizationUrl)
                        }
                    }
                    is ApiResult.Failure -> {
                        val failure = startFailure(result)
                        mutableState.value = OAuthFlowState.Failed(provider, purpose, failure)
                        OAuthStart.Failed(failure)
                    }
                }
            }
        }
    }

    override suspend fun onCallback(fragment: String): CallbackHandling {
        // Parsing happens before the lock, so a malformed fragment never touches `waiting`, the
        // store or the state stream.
        val callback = parseCallbackFragment(fragment)
        if (callback == null) {
            // Nothing is said of the fragment itself beyond that it did not parse: a reason string
            // echoing a code or a state is exactly what this report must never contain.
            report("oauth callback: malformed fragment, ignored", null)
            return CallbackHandling.Ignored(IgnoredCallback.Malformed)
        }

        val flow = lock.withLock {
            // After a process restart without resume, the record in the store is the only copy.
            // storedLocked tags it with the current generation, so a later cancel still supersedes
            // it.
            val flow = waiting ?: storedLocked()
            if (flow == null) {
                // No redirect this build is waiting for, or an exchange has already redeemed it.
                report("oauth callback: no flow is waiting (handled, cancelled or unreadable), ignored", null)
                // Returning from inside withLock releases the lock, since withLock is inline and
                // unlocks in a finally.
                return CallbackHandling.Ignored(IgnoredCallback.NoPendingFlow)
            }

            if (flow.flow.isExpiredAt(clock.now())) {
                // Fail an expired flow instead of spending its code on an exchange.
                report("oauth callback: the waiting flow has expired, dropped without an exchange", null)
                // Expiry clears the flow but leaves the generation unchanged.
                expireLocked(flow)
                // A redirect whose state matches belongs to this flow and counts as handled, even
                // though no exchange runs for it.
                return if (flow.flow.state == callback.state) {
                    CallbackHandling.Handled
                } else {
                    CallbackHandling.Ignored(IgnoredCallback.NoPendingFlow)
                }
            }

            if (flow.flow.state != callback.state) {
                // The anti-CSRF binding: a crafted redirect cannot know the persisted state. The
                // waiting flow is kept.
                report("oauth callback: state does not match the waiting flow, ignored", null)
                // When the flow came from the store, this keeps it in memory, so the next callback
                // does not read the store again. The state stream is left as it was.
                waiting = flow
                return CallbackHandling.Ignored(IgnoredCallback.StateMismatch)
            }

            // Single-use: cleared before the result of the exchange is known, under the lock that
            // also guards `waiting`, so a second callback finds nothing.
            waiting = null
            // The stored record is cleared before the exchange runs. If the process dies
            // mid-exchange, the next run finds nothing to resume and cannot spend the one-time
            // code a second time.
            pending.clear()
            mutableState.value = OAuthFlowState.Completing(flow.flow.provider, flow.flow.purpose)
            flow
        }

        // A provider error carries no code, so this branch makes no request and cannot be
        // cancelled mid-way.
        val next = when (callback) {
            // The provider refused. There is no one-time code, so there is no exchange.
            is Callback.Error -> OAuthFlowState.Failed(
                flow.flow.provider,
                flow.flow.purpose,
                OAuthFailure.Callback(callback.error),
            )
            is Callback.Code -> untilCancelled(flow) {
                exchange(flow.flow, callback.code)
            }
        }

        // A cancel or a newer start since this flow was taken invalidates the result: the state
        // it would publish belongs to a flow the caller asked to forget.
        lock.withLock {
            // The callback is still reported as Handled below when the result is dropped; only the
            // state stream is withheld.
            if (generation == flow.generation) {
                mutableState.value = next
            }
        }

        return CallbackHandling.Handled
    }

    override suspend fun resume() {
        lock.withLock {
            // This also blocks when a Failed or SignedIn state is still showing. Only Idle counts
            // as a fresh process.
            if (waiting != null || mutableState.value != OAuthFlowState.Idle) {
                // Only an idle process with nothing waiting picks up the stored flow.
                return
            }
            val flow = storedLocked() ?: return
            if (flow.flow.isExpiredAt(clock.now())) {
                report("oauth resume: the stored flow has expired, dropped", null)
                expireLocked(flow)
                return
            }
            // No generation bump here: resuming does not supersede anything, because nothing can
            // be in flight while the state is Idle.
            waiting = flow
            mutableState.value = OAuthFlowState.Authorizing(flow.flow.provider, flow.flow.purpose)
        }
    }

    override suspend fun cancel() {
        lock.withLock {
            // Bumps the generation, so a start or exchange still on the wire resolves without
            // touching the state stream.
            dropLocked()
            mutableState.value = OAuthFlowState.Idle
        }
    }

    // === internals ===========================================================================

    /**
     * A flow this process is waiting on, tagged with the [generation] it was opened under.
     * [toString] prints only the flow.
     */
    private class Waiting(val flow: PendingOAuthFlow, val generation: Long) {
        override fun toString(): String = "Waiting($flow)"
    }

    /** Drops whatever is waiting and supersedes every request in flight. Caller holds the lock. */
    private suspend fun dropLocked() {
        generation++
        waiting = null
        pending.clear()
    }

    /** Fails [flow]'s provider and forgets it. Caller holds the lock. */
    private suspend fun expireLocked(flow: Waiting) {
        waiting = null
        pending.clear()
        mutableState.value = OAuthFlowState.Failed(flow.flow.provider, flow.flow.purpose, OAuthFailure.Expired)
    }

    /**
     * The flow left in the store, if any. Caller holds the lock.
     *
     * An unreadable record is reported; a record this build cannot decode is reported and cleared.
     */
    private suspend fun storedLocked(): Waiting? = when (val read = pending.read()) {
        StoredPendingOAuth.Absent -> null
        is StoredPendingOAuth.Unreadable -> {
            report(
                "oauth: the stored flow cannot be read (${read.reason}), dropped",
                read.cause,
            )
            // An unreadable record is left in the store here, so each later read reports it again.
            // A record that decodes badly is cleared instead.
            null
        }
        is StoredPendingOAuth.Present -> decodePendingOAuthFlow(read.record).fold(
            onSuccess = { decoded -> Waiting(decoded, generation) },
            onFailure = { error ->
                report(
                    "oauth: the stored flow is not one this build reads, dropped",
                    error,
                )
                pending.clear()
                null
            },
        )
    }

    private suspend fun exchange(flow: PendingOAuthFlow, code: String): OAuthFlowState {
        // These are the same verifier and state that were sent as the challenge and state on
        // start, so the server can bind the code to them.
        val exchange = OAuthExchangeRequest(code = code, codeVerifier = flow.verifier, state = flow.state)
        // The purpose recorded at start picks the endpoint. Reauth yields a token and never
        // establishes a session.
        return when (flow.purpose) {
            OAuthPurpose.SignIn -> {
                val result = client.execute<AuthResult> {
                    method = HttpMethod.Post
                    url("auth/oauth/exchange")
                    contentType(ContentType.Application.Json)
                    setBody(exchange)
                }
                when (result) {
                    is ApiResult.Success -> OAuthFlowState.SignedIn(
                        provider = flow.provider,
                        account = sessions.establish(result.value),
                    )
                    is ApiResult.Failure -> OAuthFlowState.Failed(
                        flow.provider,
                        flow.purpose,
                        OAuthFailure.Request(authFailureOf(result, "oauth exchange", report)),
                    )
                }
            }
            OAuthPurpose.Reauth -> {
                val result = client.execute<ReauthGrant> {
                    method = HttpMethod.Post
                    url("auth/oauth/reauth")
                    contentType(ContentType.Application.Json)
                    setBody(exchange)
                }
                when (result) {
                    is ApiResult.Success -> OAuthFlowState.Reauthenticated(
                        provider = flow.provider,
                        token = ReauthToken(
                            value = result.value.reauthToken,
                            expiresAt = result.value.expiresAt,
                        ),
                    )
                    is ApiResult.Failure -> OAuthFlowState.Failed(
                        flow.provider,
                        flow.purpose,
                        OAuthFailure.Request(authFailureOf(result, "oauth reauth", report)),
                    )
                }
            }
        }
    }

    /**
     * Runs [block], and turns its cancellation into [OAuthFlowState.Idle] while [flow] is still
     * current, instead of leaving the state stream on a `Starting` or `Completing` that can no
     * longer resolve. The lock is re-taken on [NonCancellable] so the teardown still runs while
     * the calling coroutine is itself being cancelled.
     */
    private suspend fun <T> untilCancelled(flow: Waiting, block: suspend () -> T): T {
        return try {
            block()
        } catch (failure: CancellationException) {
            withContext(NonCancellable) {
                lock.withLock {
                    // The reset to Idle happens only if no cancel or newer start has taken over.
                    // Otherwise the newer flow's state would be overwritten.
                    if (generation == flow.generation) {
                        mutableState.value = OAuthFlowState.Idle
                    }
                }
            }
            // Rethrown so the caller's cancellation still propagates after the teardown.
            throw failure
        }
    }

    /** Maps a refused `POST auth/oauth/start` to the failure the caller sees. */
    private fun startFailure(failure: ApiResult.Failure): OAuthFailure = when {
        // NOT_FOUND and CONFLICT map to dedicated failures. Every other refusal goes through
        // authFailureOf, which also reports it.
        failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND -> {
            // The provider is switched off at the server.
            report("oauth start: provider is not switched on at the server", null)
            OAuthFailure.ProviderUnavailable
        }
        failure is ApiResult.Error && failure.error.code == ApiErrorCode.CONFLICT ->
            OAuthFailure.ProviderNotLinked
        else -> OAuthFailure.Request(authFailureOf(failure, "oauth start", report))
    }
}

package media.respawn.shared.push

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.models.PushDeviceRegistration
import media.respawn.shared.api.models.PushEnvironment
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.api.models.PushToken
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.AuthState.SignedIn
import media.respawn.shared.auth.SignOutHook
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ApiResult.Failure
import media.respawn.shared.net.ApiResult.NetworkFailure
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.push.PushRegistrationState.Failed
import media.respawn.shared.push.PushRegistrationState.NoTokens
import media.respawn.shared.push.PushRegistrationState.Registered
import media.respawn.shared.push.PushRegistrationState.Registering
import media.respawn.shared.push.PushRegistrationState.SignedOut

/**
 * The signed-in device's push registration, kept in step with the session and the known push
 * tokens.
 *
 * A registered device is wanted exactly while there is a signed-in session, at least one push
 * token and no sign-out in progress. This class collects the current want ([wanted]), switches
 * work to it ([switchTo]) — cancelling anything in flight — and reports where it stands as
 * [state]. A transient register failure is retried after [retryDelay].
 *
 * [onNewToken] is where platform tokens land. [SignOutHook.beforeSignOut] pauses registration
 * and unbinds the device before the session is dropped; [afterSignOut] lifts the pause.
 */
public class PushRegistration internal constructor(
    private val source: PushDeviceSource,
    private val authState: StateFlow<AuthState>,
    /** Identifies the current session; see [sessions]. */
    private val sessionGeneration: StateFlow<Long>,
    private val environment: PushEnvironment,
    private val scope: CoroutineScope,
    private val report: (message: String, cause: Throwable?) -> Unit,
    /** Delay before the [attempt]-th retry (0-indexed) of a transient failure. See [defaultPushRetryDelay]. */
    private val retryDelay: (attempt: Int) -> Duration = ::defaultPushRetryDelay,
) : SignOutHook {
    /** Backs [state]. */
    private val mutableState: MutableStateFlow<PushRegistrationState> =
        MutableStateFlow(SignedOut)

    public val state: StateFlow<PushRegistrationState> = mutableState.asStateFlow()

    /** Each provider's latest token, as [onNewToken] takes it in. */
    private val tokens: MutableStateFlow<Map<PushProvider, String>> = MutableStateFlow(emptyMap())

    /** True only across a sign-out — see [beforeSignOut]. */
    private val paused: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * The target last registered server-side; a want equal to it is not registered again.
     * Cleared whenever what the server holds is no longer known.
     */
    private val registered: MutableStateFlow<Target?> = MutableStateFlow(null)

    private val gate: RateLimitGate = RateLimitGate(scope)

    private var worker: Job? = null
    /**
     * Guards worker; switchTo, beforeSignOut and withdraw take turns under it.
     */
    private val lock: Mutex = Mutex()

    /** Applies the current want for as long as the [scope] lives. */
    public fun start(): Job = scope.launch {
        // Wants are taken one at a time; switchTo returns after launching the worker, so the next
        // want can cancel it.
        wanted().collect { switchTo(it) }
    }

    /**
     * Takes a fresh [token] over [provider] into the registration's book and lets [start] act
     * on it. A token the contract would refuse — empty, longer than [MAX_TOKEN_LENGTH] chars,
     * or outside printable ASCII — is reported and removes the provider's token instead.
     */
    public fun onNewToken(provider: PushProvider, token: String) {
        tokens.update {
            if (token.accepted()) {
                it + (provider to token)
            } else {
                report(
                    "push: the $provider token is not one the contract takes " +
                        "(${token.length} chars); not sent",
                    null,
                )
                // A refused token also drops the provider's earlier good token; if it was the only
                // one, the want falls to NoTokens.
                it - provider
            }
        }
    }

    /**
     * Stands the want down before the session goes away: pauses registration, waits for any
     * in-flight registration to be cancelled, then unbinds the device.
     */
    override suspend fun beforeSignOut() {
        // Raised before taking the lock, so any switchTo that runs after this sees the pause and
        // starts nothing.
        paused.value = true
        lock.withLock { worker?.cancelAndJoin().also { worker = null } }
        // What the server holds after this is unknown, so nothing counts as registered.
        registered.value = null
        // Set only after the worker is joined, so a cancelled worker cannot overwrite it with
        // Registering or Failed.
        mutableState.value = SignedOut
        val unregister = gate.call { source.unregister() }
        if (unregister is Failure) {
            report(
                "push: unbinding the device before sign-out failed ($unregister); " +
                    "the server unbinds it with the session",
                (unregister as? NetworkFailure)?.cause,
            )
        }
    }

    /**
     * Stands the registration down: drops all tokens, cancels any in-flight registration and,
     * under a signed-in session outside a sign-out, unbinds the device.
     */
    public suspend fun withdraw() {
        // Before the worker is reaped, so a new want finds nothing to register.
        tokens.value = emptyMap()
        lock.withLock {
            worker?.cancelAndJoin()
            worker = null
            // Cleared under the lock, so a switchTo waiting on it cannot take an old target as
            // already registered.
            registered.value = null
            // Only a live session can reach an unbind; during a sign-out beforeSignOut unbinds.
            if (authState.value is SignedIn && !paused.value) {
                // Runs while the lock is held; a switchTo waits until the unbind has returned.
                val unregister = gate.call { source.unregister() }
                if (unregister is Failure) {
                    report("push: unbinding the device after push stopped failed ($unregister)", unregister.cause)
                }
            }
        }
    }

    /** Lifts the pause [beforeSignOut] laid. */
    override fun afterSignOut() {
        // The want is formed again on the next emission; with no session it stays SignedOut.
        paused.value = false
    }

    /** Whether the device contract accepts [this] as a token: 1..[MAX_TOKEN_LENGTH] chars, printable ASCII. */
    private fun String.accepted(): Boolean =
        length in 1..MAX_TOKEN_LENGTH && all { it in PRINTABLE_ASCII }

    /** The current want: a device to register while a session is live, tokens are known and no sign-out is in progress. */
    private fun wanted(): Flow<Wanted> = combine(sessions(), tokens, paused) { session, tokens, paused ->
        when {
            // A pause reports SignedOut even when tokens are known.
            session == null || paused -> Wanted.Idle(SignedOut)
            tokens.isEmpty() -> Wanted.Idle(NoTokens)
            else -> Wanted.Device(Target(session, tokens))
        }
    }.distinctUntilChanged()

    /** The [sessionGeneration] while [AuthState.SignedIn], `null` otherwise. */
    private fun sessions(): Flow<Long?> =
        sessionGeneration.map { if (authState.value is SignedIn) it else null }.distinctUntilChanged()

    /**
     * Moves the worker to [wanted]: cancels whatever was in flight and starts a registration
     * when there is a target that the server does not already hold.
     */
    private suspend fun switchTo(wanted: Wanted) {
        lock.withLock {
            worker?.cancelAndJoin()
            worker = null
            when (wanted) {
                is Wanted.Idle -> mutableState.value = wanted.state
                is Wanted.Device -> when {
                    // Read again under the lock: a want formed just before beforeSignOut set the
                    // pause can arrive after it, and must not start a registration.
                    paused.value -> mutableState.value = SignedOut
                    // The tokens changed since this want was formed; a newer want follows.
                    tokens.value != wanted.target.tokens -> Unit
                    // Already registered server-side.
                    registered.value == wanted.target -> mutableState.value = wanted.target.registeredState()
                    else -> worker = scope.launch { register(wanted.target) }
                }
            }
        }
    }

    /**
     * Registers the target's tokens, retrying transient failures after [retryDelay] until one
     * succeeds or a failure is not transient.
     */
    private suspend fun register(target: Target) {
        val environment = this.environment
        // Sorted by provider ordinal, so the list is deterministic.
        val tokens = target.tokens.entries.sortedBy { it.key.ordinal }.map { PushToken(it.key, it.value) }
        val registration = PushDeviceRegistration(environment, tokens)
        var attempt = 0
        mutableState.value = Registering
        // The first call sits before the loop; the loop leaves only through a return, on success
        // or a failure with no delay.
        var result = gate.call { source.register(registration) }
        do {
            when (result) {
                is ApiResult.Success -> {
                    // Set before the state, so a later want equal to this target is not registered
                    // again.
                    registered.value = target
                    mutableState.value = target.registeredState()
                    return
                }
                is ApiResult.Failure -> {
                    // Only a transient failure gets a delay; attempt is read before it rises, so
                    // the first retry waits retryDelay(0), the next retryDelay(1).
                    val delay = result.takeIf { it.isTransient() }?.let { retryDelay(attempt++) }
                    val detail = delay?.let { "retrying in $it" }
                        ?: "not retried until the session or a token changes"
                    report("push: registering the device failed ($result); $detail", result.cause)
                    // A null delay here means no retry is coming.
                    mutableState.value = Failed(result, delay)
                    if (delay == null) return
                    // The wait is cancellable, so a switchTo that cancels this worker ends it at
                    // once.
                    kotlinx.coroutines.delay(delay)
                    mutableState.value = Registering
                    result = gate.call { source.register(registration) }
                }
            }
        } while (true)
    }

    /**
     * Only a NetworkFailure carries a cause; any other failure reports null.
     */
    private val ApiResult.Failure.cause: Throwable? get() = (this as? NetworkFailure)?.cause

    /** What one registration sends: the session it belongs to and the tokens per provider. */
    private data class Target(val session: Long, val tokens: Map<PushProvider, String>) {
        /** The state once this target is registered server-side. */
        fun registeredState(): Registered = Registered(tokens.keys)
    }

    /** What the worker should do for the current session and tokens ([wanted]). */
    private sealed interface Wanted {
        /** The signed-in device's registration, to apply. */
        data class Device(val target: Target) : Wanted

        /** Nothing to register: hold [state]. */
        data class Idle(val state: PushRegistrationState) : Wanted
    }

    private companion object {
        /** The longest token the device contract accepts. */
        const val MAX_TOKEN_LENGTH: Int = 4096

        /**
         * Space is left out: the range starts one past it, so a token holding a space is refused.
         */
        val PRINTABLE_ASCII: CharRange = '!'..'~'
    }
}

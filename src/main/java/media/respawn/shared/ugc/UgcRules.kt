package media.respawn.shared.ugc

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.auth.PrivateAccountState
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations

public class UgcRules internal constructor(
    private val source: UgcRulesSource,
    private val violations: ContractViolations,
) : PrivateAccountState {
    private val lock = Mutex()
    private val mutableStatus = MutableStateFlow<UgcRulesStatus?>(value = null)

    /** Counts clear() calls, so a fetch that a clear overtook does not fill the cache again. */
    private val clears = MutableStateFlow(value = 0)

    /** Latest known rules status, or null when none is cached. */
    public val status: StateFlow<UgcRulesStatus?> = mutableStatus.asStateFlow()

    /** Records a status obtained elsewhere. */
    public fun learn(status: UgcRulesStatus) {
        mutableStatus.value = status
    }

    /** Clears the cached status. */
    public fun forget() {
        mutableStatus.value = null
    }

    /**
     * Fetches the current rules status only when there is no cached answer yet. The caller
     * decides what a failed fetch means. A failed request is never written to [status], so it is
     * still retried the next time it is checked.
     */
    public suspend fun check(): UgcRulesCheck {
        // The fetch and its cache write run under the lock so they never overlap accept(), and a
        // clear() during the fetch keeps the cache empty. The cache is read before locking, so a
        // check() that finds a cached value never waits.
        val current = mutableStatus.value ?: when (val result = lock.withLock {
            val since = clears.value
            source.status().also { if (it is ApiResult.Success && clears.value == since) mutableStatus.value = it.value }
        }) {
            is ApiResult.Success -> result.value

            is ApiResult.Failure -> return UgcRulesCheck.Failed(result)
        }
        return if (current.accepted) UgcRulesCheck.Accepted else UgcRulesCheck.Required(current)
    }

    /**
     * Accepts [version]. A malformed success response is surfaced as a failure rather than a false
     * acceptance.
     */
    public suspend fun accept(version: String): UgcRulesAcceptance {
        lock.withLock {
            when (val result = source.accept(version)) {
                is ApiResult.Success -> {
                    // The server's answer is cached even when it does not report acceptance.
                    mutableStatus.value = result.value
                    return if (result.value.accepted) {
                        UgcRulesAcceptance.Accepted
                    } else {
                        // A 200 response whose status is still not accepted breaks the contract,
                        // so it is reported as a violation failure instead of Accepted.
                        UgcRulesAcceptance.Failed(
                            violations.violation(
                                operation = ContractOperation.ACCEPT_UGC_RULES,
                                status = HTTP_OK,
                                reason = "UgcRulesStatus after accepting $version: " +
                                    "accepted ${result.value.acceptedVersion}, " +
                                    "current ${result.value.currentVersion}",
                            ),
                        )
                    }
                }
                is ApiResult.Error -> if (result.error.code == ApiErrorCode.CONFLICT) {
                    // On a conflict, fetch the rules that currently apply so the caller can
                    // show them.
                    mutableStatus.value = null
                    // The cache was cleared first, so if this fetch fails the next check() fetches
                    // again instead of reusing the status from before the conflict.
                    return when (val status = source.status()) {
                        is ApiResult.Success -> {
                            mutableStatus.value = status.value
                            // The refreshed status may already show acceptance, which is reported
                            // as Accepted rather than Changed.
                            if (status.value.accepted) {
                                UgcRulesAcceptance.Accepted
                            } else {
                                UgcRulesAcceptance.Changed(status.value)
                            }
                        }

                        is ApiResult.Failure -> UgcRulesAcceptance.Failed(status)
                    }
                } else {
                    return UgcRulesAcceptance.Failed(result)
                }
                is ApiResult.Failure -> return UgcRulesAcceptance.Failed(result)
            }
        }
    }

    /**
     * Same effect as forget(), so the next check() fetches again.
     */
    override suspend fun clear() {
        clears.update { it + 1 }
        mutableStatus.value = null
    }

    private companion object {
        const val HTTP_OK = 200
    }
}

/**
 * True when agreeing to the rules isn't required, or when the accepted version is the
 * current one; a version change asks again.
 */
val UgcRulesStatus.accepted: Boolean
    get() = !required || acceptedVersion == currentVersion

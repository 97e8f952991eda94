package media.respawn.shared.analytics

import kotlinx.coroutines.flow.MutableStateFlow
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.net.ContractViolationKind
import media.respawn.shared.net.ContractViolationListener

/**
 * The realization of [ContractViolationListener]: fans deduplicated
 * `contract_violation` observations onto [analytics].
 *
 * Only the first `(operation, status, kind)` observation per tracker
 * instance is tracked; repeats are dropped. Deduplication is deliberately
 * not per `requestId`.
 *
 * The wire `requestId` is validated to [RequestId]'s shape; anything else
 * is dropped to `null`.
 */
class ContractViolationTracker(
    private val analytics: Analytics,
) : ContractViolationListener {

    /**
     * One entry per distinct key seen; entries are never removed, so the set lasts for the
     * tracker's lifetime.
     */
    private val seen = MutableStateFlow<Set<Key>>(emptySet())

    override fun onContractViolation(
        operation: ContractOperation?,
        status: Int,
        kind: ContractViolationKind,
        requestId: String?,
    ) {
        val key = Key(operation, status, kind)
        // Lock-free insert. A lost compareAndSet re-reads and retries, and a key already present
        // returns early, so each key is tracked at most once even under concurrent calls.
        while (true) {
            val current = seen.value
            if (key in current) return
            if (seen.compareAndSet(current, current + key)) break
        }
        // A malformed id becomes null while the event is still sent.
        val validRequestId = requestId?.let { RequestId.of(it) }
        analytics.track(
            AnalyticsEvent.ContractViolation(
                operation = operation,
                status = status,
                kind = kind,
                requestId = validRequestId,
            ),
        )
    }

    private data class Key(
        val operation: ContractOperation?,
        val status: Int,
        val kind: ContractViolationKind,
    )
}

package media.respawn.shared.net

import media.respawn.shared.api.ContractOperation

/**
 * Receives a callback when this client observes a contract violation -- integrators wire
 * it to a metric-and-alert.
 *
 * Invocations are **per observation**, so dedupe by [requestId] in your sink if you need to.
 */
public fun interface ContractViolationListener {
    /**
     * [operation] lets a sink count against the called contract surface; it is `null` when the
     * operation is not known.
     *
     * @param status the wire status.
     * @param requestId the request id the reply was correlated to, or `null` when absent.
     */
    public fun onContractViolation(
        operation: ContractOperation?,
        status: Int,
        kind: ContractViolationKind,
        requestId: String?,
    )
}

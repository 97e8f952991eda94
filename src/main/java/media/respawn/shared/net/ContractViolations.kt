package media.respawn.shared.net

import media.respawn.shared.api.ContractOperation

/**
 * The single internal funnel every detected violation flows through: reports to the
 * integrator's [ContractViolationListener], then hands back the [ApiResult.ProtocolViolation]
 * the caller returns instead of the real reply.
 */
class ContractViolations(private val listener: ContractViolationListener) {
    /**
     * Shorthand for semantic violations: the kind is always SEMANTIC and no request id is passed
     * to the listener.
     */
    fun violation(
        operation: ContractOperation,
        status: Int,
        reason: String,
        body: String? = null,
    ): ApiResult.ProtocolViolation = violation(operation, status, ContractViolationKind.SEMANTIC, null, reason, body)

    internal fun violation(
        operation: ContractOperation?,
        status: Int,
        kind: ContractViolationKind,
        requestId: String?,
        reason: String,
        body: String?,
    ): ApiResult.ProtocolViolation {
        // The listener is notified before the result is built, so every returned violation has
        // been reported exactly once.
        listener.onContractViolation(operation, status, kind, requestId)
        return ApiResult.ProtocolViolation(status, reason, body)
    }
}

package media.respawn.shared.ugc

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode

/**
 * The single seam through which user-generated content is published.
 */
class PublicationGate(private val rules: UgcRules) {

    /**
     * Nothing is published until this returns `null`.
     */
    suspend fun check(): PublicationBlock? = when (val check = rules.check()) {
        UgcRulesCheck.Accepted -> null
        is UgcRulesCheck.Required -> PublicationBlock.RulesRequired(check.status)
        is UgcRulesCheck.Failed -> PublicationBlock.RulesUnknown(check.failure)
    }

    /**
     * Re-gates a request that the API refused with [ApiErrorCode.RULES_NOT_ACCEPTED].
     *
     * The cached status is forgotten and asked for again. Returns the [PublicationBlock] to show,
     * or `null` when the rules are now accepted or the error has any other code.
     */
    suspend fun recheck(error: ApiError): PublicationBlock? {
        // Other codes return null, meaning nothing to block, not that the rules were accepted.
        if (error.code != ApiErrorCode.RULES_NOT_ACCEPTED) return null
        // Dropping the cached status first makes check ask again; otherwise a stale Accepted would
        // return null and trigger a pointless retry.
        rules.forget()
        return check()
    }

    /**
     * Sends once. When the API refuses on acceptance, the user is re-gated and [send] is attempted
     * again if, and only if, the gate has now been accepted.
     *
     * The retry is bounded to one: a server that refuses again does not cause a loop.
     *
     * @param refusalOf the [ApiError] carried by a refused answer, or null when it was accepted.
     */
    suspend fun <T> publish(
        send: suspend () -> T,
        refusalOf: (T) -> ApiError?,
    ): Publication<T> {
        // The gate is not consulted before this first send; only a refusal on acceptance leads to
        // recheck.
        var answer = send()
        var retried = false
        while (true) {
            // Only refusals on acceptance are re-gated; any other answer is returned as is.
            val error = refusalOf(answer)?.takeIf { it.code == ApiErrorCode.RULES_NOT_ACCEPTED }
                ?: return Publication.Answered(answer)
            val block = recheck(error)
            when {
                // The user really has not accepted.
                block != null -> return Publication.Blocked(block)
                // It was a stale cache and the gate is now satisfied: send exactly once more.
                !retried -> {
                    // Set before the second send, so a second refusal on acceptance reaches the
                    // else branch: send runs at most twice.
                    retried = true
                    answer = send()
                }
                // Still refused after its own acceptance. Report it.
                else -> return Publication.Refused(answer, error)
            }
        }
    }
}

package media.respawn.shared.ugc

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult

/**
 * Why a publication was not attempted.
 *
 * Returned rather than thrown.
 */
sealed interface PublicationBlock {
    /** The user has not accepted the current rules version. They must read and accept first. */
    data class RulesRequired(val status: UgcRulesStatus) : PublicationBlock

    /** The rules could not be checked at all. */
    data class RulesUnknown(val failure: ApiResult.Failure) : PublicationBlock
}

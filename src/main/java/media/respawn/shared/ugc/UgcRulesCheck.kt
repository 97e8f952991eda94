package media.respawn.shared.ugc

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult

/** Whether the member must agree to the content rules before publishing. */
sealed interface UgcRulesCheck {
    /** The current rules are already agreed to. */
    data object Accepted : UgcRulesCheck

    /** The member must agree to the current rules first. */
    data class Required(val status: UgcRulesStatus) : UgcRulesCheck

    /** The agreement could not be verified because the request failed. */
    data class Failed(val failure: ApiResult.Failure) : UgcRulesCheck
}

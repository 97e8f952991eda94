package media.respawn.shared.ugc

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult

/** Result of accepting UGC rules. */
public sealed interface UgcRulesAcceptance {
    public data object Accepted : UgcRulesAcceptance

    /**
     * The requested version was refused with a conflict. [status] describes what is current now.
     */
    public data class Changed(val status: UgcRulesStatus) : UgcRulesAcceptance

    /**
     * Holds either the request failure or a contract violation from a success response that was
     * not accepted.
     */
    public data class Failed(val failure: ApiResult.Failure) : UgcRulesAcceptance
}

package media.respawn.shared.ugc

import media.respawn.shared.net.ApiError

/** The outcome of a user-generated-content submission gated on [PublicationGate.publish]. */
sealed interface Publication<out T> {
    /** The request was answered. [answer] may be a refusal payload, exactly as the API returned it. */
    data class Answered<T>(val answer: T) : Publication<T>

    /** The submission was stopped by the gate; [block] tells why. */
    data class Blocked(val block: PublicationBlock) : Publication<Nothing>

    /**
     * The API refused on acceptance again after the single retry. The answer is returned so the
     * caller reports the refusal.
     */
    data class Refused<T>(val answer: T, val error: ApiError) : Publication<T>
}

package media.respawn.shared.authoring

import media.respawn.shared.net.ApiResult

/**
 * Changed is not Ready, so a menu in Changed ignores toggle until it is loaded again.
 */
public sealed interface ProfilePinState {
    /** The pin has not been read yet. */
    public data object Loading : ProfilePinState

    /**
     * The pin is known. [saving] is set while a write is running; [failure]
     * holds the last failed write, if any.
     */
    public data class Ready(
        public val pin: ProfilePin,
        public val saving: Boolean = false,
        public val failure: ApiResult.Failure? = null,
    ) : ProfilePinState

    /** The read failed. */
    public data class Failed(public val failure: ApiResult.Failure) : ProfilePinState

    /** The write succeeded; [pin] is what the server returned. */
    public data class Changed(public val pin: ProfilePin) : ProfilePinState
}

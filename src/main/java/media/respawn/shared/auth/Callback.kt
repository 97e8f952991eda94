package media.respawn.shared.auth

/**
 * Deep-link callback results, each carrying the flow's [state] for the handler to compare.
 */
internal sealed interface Callback {
    /**
     * The handler compares this with the pending flow's state before using the callback.
     */
    val state: String

    /** The exchangeable authorization code. `toString` leaves the code out. */
    class Code(val code: String, override val state: String) : Callback {
        /**
         * Leaves the code out so logging a callback never prints it.
         */
        override fun toString(): String = "Callback.Code"
    }

    class Error(val error: OAuthCallbackError, override val state: String) : Callback {
        override fun toString(): String = "Callback.Error($error)"
    }
}

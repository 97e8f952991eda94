package media.respawn.app.startup

/**
 * Why startup did not reach a usable configuration. [Server.status] and [Server.code] are the
 * HTTP status and server error code, not display text.
 */
sealed interface StartupFailure {
    /** The server answered with an error status and code. */
    data class Server(val status: Int, val code: String) : StartupFailure
    /** The response could not be understood. */
    data class Protocol(val status: Int) : StartupFailure
    /** No usable connection. */
    data object Network : StartupFailure
}

/*
 * Exception with a message and a required, non-null underlying cause.
 */
package media.respawn.app.startup.update

class StoreUpdateException(
    message: String,
    cause: Throwable,
) : Exception(message, cause)

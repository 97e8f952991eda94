/*
 * Holds three timeout limits in milliseconds, defaulting to 10, 30 and 30 seconds.
 */
package media.respawn.shared.net

data class ApiTimeouts(
    val connectMillis: Long = 10_000,
    val socketMillis: Long = 30_000,
    val requestMillis: Long = 30_000,
)

package media.respawn.shared.net

import media.respawn.shared.DistributionChannel

/**
 * Values that identify the app binary. Validated on construction because
 * [appVersion] is interpolated into headers.
 */
data class ClientIdentity(
    /** MAJOR.MINOR.PATCH (contract `AppVersion`). */
    val appVersion: String,
    val platform: ClientPlatform,
    val channel: DistributionChannel,
    /** e.g. "Pixel 9, 16". */
    val device: String,
) {
    init {
        // Throws IllegalArgumentException on a bad version. For example, "1.2.3" and
        // "1.2.3-beta.1" pass, while "1.2" and "v1.2.3" throw.
        require(APP_VERSION_PATTERN.matches(appVersion)) {
            "appVersion must be MAJOR.MINOR.PATCH (contract AppVersion), " +
                "got '$appVersion'"
        }
    }

    /**
     * `Respawn/<version> (<platform>; <channel>; <device>)`.
     *
     * Any character of [device] below 0x20 or at/above DEL 0x7F, plus `;`,
     * `(` and `)`, is dropped; a device string with no allowed characters
     * left becomes "unknown".
     */
    val userAgent: String
        get() {
            // Filtering runs before trim, so "Pixel (9); 16" becomes "Pixel 9 16". Trim then
            // strips spaces left at the ends.
            val safeDevice = device
                .filter { it.code in 0x20..0x7e && it !in "();" }
                .trim()
                .ifEmpty { UNKNOWN_DEVICE }

            // A getter, so the string is rebuilt on every read.
            return "$USER_AGENT_PRODUCT/$appVersion " +
                "(${platform.id}; ${channel.id}; $safeDevice)"
        }

    companion object {
        /** The UA product token. */
        const val USER_AGENT_PRODUCT = "Respawn"

        /** Fallback when nothing allowed-character-clean remains of `device`. */
        private const val UNKNOWN_DEVICE = "unknown"

        /** Contract `AppVersion` pattern, with parts of at most 6 digits. */
        private val APP_VERSION_PATTERN =
            Regex("""^(\d{1,6})\.(\d{1,6})\.(\d{1,6})(?:[-+][0-9A-Za-z.+-]{1,64})?$""")
    }
}

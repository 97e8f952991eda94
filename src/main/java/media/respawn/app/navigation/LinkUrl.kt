package media.respawn.app.navigation

/**
 * Neutral data shape for a deep-link URI.
 *
 * The fragment is the redaction boundary: [toString] prints scheme, host, port and path, but never
 * the fragment.
 *
 * Every field is kept as supplied; nothing is decoded here.
 */
public data class LinkUrl(
    /** The URI scheme exactly as supplied; interpreted by the caller. */
    val scheme: String?,
    /** The host exactly as supplied. */
    val host: String?,
    /** The explicit port, or [NO_PORT] when the URI let it default. */
    val port: Int,
    /** The encoded path, `/`-separated; not decoded here. */
    val encodedPath: String?,
    /** The fragment when the URI has one, else `null`. Never printed by [toString]. */
    val encodedFragment: String?,
) {
    override fun toString(): String {
        val location = "$scheme://$host${if (port == NO_PORT) "" else ":$port"}$encodedPath"
        // The fixed marker is printed even when encodedFragment is null, so the output never shows
        // whether a fragment existed.
        return "LinkUrl($location#<redacted>)"
    }

    public companion object {
        /** The authority carried no port. */
        public const val NO_PORT: Int = -1
    }
}

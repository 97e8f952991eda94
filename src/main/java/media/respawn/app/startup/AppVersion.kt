package media.respawn.app.startup

/**
 * An app version, MAJOR.MINOR.PATCH (contract `AppVersion`), ordered part by part.
 *
 * [build] orders versions with the same three parts; it isn't shown.
 */
data class AppVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val build: Int = 0,
) : Comparable<AppVersion> {

    override fun compareTo(other: AppVersion): Int =
        compareValuesBy(this, other, AppVersion::major, AppVersion::minor, AppVersion::patch, AppVersion::build)

    override fun toString(): String = "$major.$minor.$patch"

    companion object {
        /** The contract's pattern: a suffix after `-` or `+` is allowed and doesn't count. */
        private val PATTERN = Regex("""^(\d{1,6})\.(\d{1,6})\.(\d{1,6})(?:[-+][0-9A-Za-z.+-]{1,64})?$""")

        /** Null for text that isn't MAJOR.MINOR.PATCH, e.g. "1.2" or "v1.2.3". */
        fun parse(text: String): AppVersion? {
            val parts = PATTERN.matchEntire(text)?.groupValues ?: return null
            return AppVersion(parts[1].toInt(), parts[2].toInt(), parts[3].toInt())
        }
    }
}

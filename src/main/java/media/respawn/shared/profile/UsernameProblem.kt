package media.respawn.shared.profile

/** Why a username cannot be kept; [raw] is the server's key for the problem. */
enum class UsernameProblem(val raw: String?) {
    Invalid("invalid"),
    Reserved("reserved"),
    Taken("taken"),

    /** A key this client does not know. */
    Other(null);

    companion object {
        /**
         * Matches exactly; any unknown key becomes [Other], whose null key can never match.
         */
        fun fromRaw(raw: String): UsernameProblem = entries.firstOrNull { it.raw == raw } ?: Other
        val known: List<String> = entries.mapNotNull { it.raw }
    }
}

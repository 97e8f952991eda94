package media.respawn.shared.offline

/** Why an offline operation stopped; [key] is its stable string form. */
enum class OfflineFailure(internal val key: String) {
    /**
     * of() returns the first entry whose key matches, so keys must stay distinct. Changing a key
     * makes strings written with the old key fail to parse.
     */
    NoSpace("no_space"),
    Unavailable("unavailable"),
    Server("server"),
    Media("media"),
    Storage("storage");

    companion object {
        /** The failure with the given [key]; throws [NoSuchElementException] if none matches. */
        fun of(key: String): OfflineFailure = entries.first { it.key == key }
    }
}

package media.respawn.shared.offline

/**
 * The rule an article was saved under.
 *
 * @property key the value stored in the offline rows
 */
enum class OfflineSource(internal val key: String) {
    /**
     * Saved explicitly.
     */
    Explicit("explicit"),

    /**
     * Saved as one of the recent articles.
     */
    Recent("recent"),
    ;

    /**
     * Keys are persisted in rows, so changing one makes of() throw for rows already saved under
     * it.
     */
    companion object {
        /**
         * Finds the rule stored under a key.
         *
         * @param key the stored value
         *
         * @return the rule it stands for
         *
         * @throws NoSuchElementException when no rule has this key
         */
        fun of(key: String): OfflineSource =
            OfflineSource.entries.first { it.key == key }
    }
}

package media.respawn.shared.offline

/**
 * Who the saved articles belong to: the guest or the signed-in account.
 *
 * @property key the value stored in the offline rows
 */
enum class OfflineOwner(internal val key: String) {
    /**
     * Keys are stored in rows, so renaming one makes of() throw NoSuchElementException for rows
     * saved under it.
     */
    Guest("guest"),
    Account("account"),
    ;

    companion object {
        /**
         * Finds the owner stored under a key.
         *
         * @param key the stored value
         *
         * @return the owner it stands for
         *
         * @throws NoSuchElementException when no owner has this key
         */
        fun of(key: String): OfflineOwner =
            OfflineOwner.entries.first { it.key == key }
    }
}

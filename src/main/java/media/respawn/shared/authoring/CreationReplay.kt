package media.respawn.shared.authoring

/**
 * The outcome of a create call made under an idempotency key.
 */
public enum class CreationReplay {
    /** It did not exist before; this call created it. */
    Created,

    /** An earlier call with this key already created it, and nothing about it has changed since. */
    Unchanged,

    /**
     * An earlier call with this key already created it, and it has changed since. Any value that
     * is not recognized reads as this.
     */
    Changed;

    /**
     * Whether this result can be treated as a creation: [Created] and [Unchanged] can, [Changed]
     * cannot.
     */
    val asCreated: Boolean get() = this != Changed

    public companion object {
        private const val CREATED = "created"
        private const val UNCHANGED = "unchanged"

        /**
         * Matching is exact: null, a different case such as "Created", or any other text gives
         * Changed, so asCreated is false for it.
         */
        public fun of(value: String?): CreationReplay = when (value) {
            CREATED -> Created
            UNCHANGED -> Unchanged
            else -> Changed
        }
    }
}

/*
 * Lists draft states, each tied to a lowercase snake_case key; fromKey maps a key back by linear
 * search, throwing IllegalStateException when none matches.
 */
package media.respawn.shared.authoring.drafts

enum class DraftState(val key: String) {
    Active("active"),

    Conflict("conflict"),

    StateConflict("state_conflict"),

    Gone("gone"),

    Rejected("rejected"),

    Submitting("submitting"),

    Deleting("deleting");

    companion object {
        fun fromKey(key: String): DraftState =
            entries.firstOrNull { it.key == key } ?: error("Unknown draft state: $key")
    }
}

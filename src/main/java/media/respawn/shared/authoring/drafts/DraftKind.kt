/*
 * Gives each draft kind a string key; fromKey searches entries linearly and throws
 * IllegalStateException on unmatched keys.
 */
package media.respawn.shared.authoring.drafts

enum class DraftKind(val key: String) {
    Post("post"),
    Test("test");

    companion object {
        fun fromKey(key: String): DraftKind =
            entries.firstOrNull { it.key == key } ?: error("Unknown draft kind: $key")
    }
}

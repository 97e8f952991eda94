/*
 * Maps each engagement event kind to its string value, and back from it.
 */
package media.respawn.shared.api.models

enum class TestEngagementEventType(val value: String) {
    IMPRESSION("impression"),
    CLICK("click");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * Exact-match lookup that returns null for unknown strings, so "Click" gives null.
         */
        fun fromValue(value: String) = mapping[value]
    }
}

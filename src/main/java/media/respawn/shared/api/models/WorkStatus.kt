/*
 * Lists the five work statuses, each serializing and printing as the same lowercase string it
 * stores in value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class WorkStatus(
    val value: String,
) {
    @SerialName("draft")
    DRAFT("draft"),

    @SerialName("pending")
    PENDING("pending"),

    @SerialName("rejected")
    REJECTED("rejected"),

    @SerialName("published")
    PUBLISHED("published"),

    @SerialName("scheduled")
    SCHEDULED("scheduled"),
    ;

    override fun toString(): String = value

    companion object {
        /**
         * Built once from entries and keyed by value, which is distinct for every entry.
         */
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns null for unknown or differently cased input; for example, "Draft" gives null,
         * not DRAFT.
         */
        fun fromValue(value: String): WorkStatus? = mapping[value]
    }
}

/*
 * Report reasons, each holding the same wire string as its serial name, with a lookup from that
 * string back to the constant.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * Values: spam, abuse, prohibited_content, unmarked_spoiler, other
 */
enum class CreateReportInputReason(val value: kotlin.String) {
    @SerialName("spam") SPAM("spam"),
    @SerialName("abuse") ABUSE("abuse"),
    @SerialName("prohibited_content") PROHIBITED_CONTENT("prohibited_content"),
    @SerialName("unmarked_spoiler") UNMARKED_SPOILER("unmarked_spoiler"),
    @SerialName("other") OTHER("other");

    override fun toString(): kotlin.String = value

    companion object {
        private val mapping: Map<kotlin.String, CreateReportInputReason> = entries.associateBy(CreateReportInputReason::value)
        /**
         * Returns null for any string outside the five values; matching is case-sensitive, so
         * fromValue("Spam") is null.
         */
        fun fromValue(value: kotlin.String): CreateReportInputReason? = mapping[value]
    }
}

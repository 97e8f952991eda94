/*
 * Defines every product analytics event as a variant of one sealed interface, so a `when` over
 * events can cover them all. Each variant turns its typed fields into a fixed snake_case name and
 * a map of plain strings, reading `value` or `code` from the wrapped types. The keys come from the
 * companion object. `name` and `attributes` are getters with no backing field, so they are rebuilt
 * on every read.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.net.ContractViolationKind

/**
 * A closed set of product events the app understands.
 *
 * Each variant carries exactly the data its event needs:
 * - [name] the stable event name,
 * - [attributes] the event parameters.
 */
sealed interface AnalyticsEvent {

    /** Stable event name (snake_case). */
    val name: String

    /** Event parameters (one value each). */
    val attributes: Map<String, String>

    /** Attribute keys and the fixed values some of them take. */
    companion object {
        // Attribute keys shared by the variants. REPLY and ROOT are used as values under PLACE,
        // and UNLISTED is used as a value under OPERATION, not as a key.
        const val CODE = "code"
        const val KIND = "kind"
        const val METHOD = "method"
        const val OPERATION = "operation"
        const val OUTCOME = "outcome"
        const val PLACE = "place"
        const val REACTION = "reaction"
        const val REPLY = "reply"
        const val REQUEST_ID = "request_id"
        const val ROOT = "root"
        const val SOURCE = "source"
        const val STATUS = "status"
        const val TARGET = "target"
        const val TYPE = "type"
        const val UNLISTED = "unlisted"
        const val VOTE = "vote"
    }

    /**
     * The map holds one entry whose value is the `value` of the source's `code`, not the source
     * object itself.
     */
    data class ArticleOpened(val source: ArticleOpenSource) : AnalyticsEvent {
        override val name get() = "article_opened"
        override val attributes get() = mapOf(SOURCE to source.code.value)
    }

    /**
     * Variants without parameters report an empty map, as do PollVoted and TestCompleted.
     */
    data object BookmarkAdded : AnalyticsEvent {
        override val name get() = "bookmark_added"
        override val attributes get() = emptyMap<String, String>()
    }

    /**
     * `reply` is sent as a word rather than a boolean. For example, CommentPosted(target, reply =
     * false) yields {target: target.value, place: "root"}.
     */
    data class CommentPosted(val target: MachineCode, val reply: Boolean) : AnalyticsEvent {
        override val name get() = "comment_posted"
        override val attributes get() = mapOf(
            TARGET to target.value,
            PLACE to if (reply) REPLY else ROOT,
        )
    }

    /**
     * The REACTION key is shared with PostReacted and TestReacted; only the event name tells the
     * three apart.
     */
    data class CommentReacted(val reaction: MachineCode) : AnalyticsEvent {
        override val name get() = "comment_reacted"
        override val attributes get() = mapOf(REACTION to reaction.value)
    }

    /**
     * The VOTE key is shared with PostVoted and TestVoted in the same way.
     */
    data class CommentVoted(val vote: MachineCode) : AnalyticsEvent {
        override val name get() = "comment_voted"
        override val attributes get() = mapOf(VOTE to vote.value)
    }

    /**
     * A server response that broke the API contract. [operation] is `null` when the
     * call is not a listed operation; it is then reported as [UNLISTED].
     */
    data class ContractViolation(
        val operation: ContractOperation?,
        val status: Int,
        val kind: ContractViolationKind,
        val requestId: RequestId?,
    ) : AnalyticsEvent {
        override val name get() = "contract_violation"
        /**
         * buildMap lets the request id be added only when present, so this map has either three or
         * four entries.
         */
        override val attributes
            get() = buildMap {
                // The operation is joined as "method path". For example, a method "GET" and path
                // "/items" give "GET /items", and a null operation gives "unlisted".
                put(OPERATION, operation?.let { "${it.method} ${it.path}" } ?: UNLISTED)
                // The numeric status is stored as text, for example 500 becomes "500".
                put(STATUS, status.toString())
                put(KIND, kind.code)
                // When requestId is null the key is left out entirely rather than set to an empty
                // value.
                requestId?.let { put(REQUEST_ID, it.value) }
            }
    }

    data object PollVoted : AnalyticsEvent {
        override val name get() = "poll_voted"
        override val attributes get() = emptyMap<String, String>()
    }

    data class PostReacted(val reaction: MachineCode) : AnalyticsEvent {
        override val name get() = "post_reacted"
        override val attributes get() = mapOf(REACTION to reaction.value)
    }

    data class PostVoted(val vote: MachineCode) : AnalyticsEvent {
        override val name get() = "post_voted"
        override val attributes get() = mapOf(VOTE to vote.value)
    }

    data class PushOpened(val target: MachineCode) : AnalyticsEvent {
        override val name get() = "push_opened"
        override val attributes get() = mapOf(TARGET to target.value)
    }

    /**
     * This is the only push event that carries a type; PushOpened reports just the target.
     */
    data class PushShown(val type: MachineCode, val target: MachineCode) : AnalyticsEvent {
        override val name get() = "push_shown"
        override val attributes get() = mapOf(TYPE to type.value, TARGET to target.value)
    }

    /**
     * The method goes in through the SignInMethod's `code.value`, and the MachineCode goes in
     * directly under CODE.
     */
    data class SignInFailed(val method: SignInMethod, val code: MachineCode) : AnalyticsEvent {
        override val name get() = "sign_in_failed"
        override val attributes get() = mapOf(METHOD to method.code.value, CODE to code.value)
    }

    /** Auth funnel markers: started -> succeeded/failed. */
    data class SignInStarted(val method: SignInMethod) : AnalyticsEvent {
        override val name get() = "sign_in_started"
        override val attributes get() = mapOf(METHOD to method.code.value)
    }

    data class SignInSucceeded(val method: SignInMethod) : AnalyticsEvent {
        override val name get() = "sign_in_succeeded"
        override val attributes get() = mapOf(METHOD to method.code.value)
    }

    data class Subscribed(val type: MachineCode) : AnalyticsEvent {
        override val name get() = "subscribed"
        override val attributes get() = mapOf(TYPE to type.value)
    }

    data object TestCompleted : AnalyticsEvent {
        override val name get() = "test_completed"
        override val attributes get() = emptyMap<String, String>()
    }

    data class TestReacted(val reaction: MachineCode) : AnalyticsEvent {
        override val name get() = "test_reacted"
        override val attributes get() = mapOf(REACTION to reaction.value)
    }

    data class TestVoted(val vote: MachineCode) : AnalyticsEvent {
        override val name get() = "test_voted"
        override val attributes get() = mapOf(VOTE to vote.value)
    }

    /** Outcome of a work submission, per submission kind. */
    data class WorkSubmitted(val kind: MachineCode, val outcome: MachineCode) : AnalyticsEvent {
        /**
         * KIND is also used by ContractViolation, where it holds a ContractViolationKind's `code`
         * instead of a MachineCode.
         */
        override val name get() = "work_submitted"
        override val attributes get() = mapOf(KIND to kind.value, OUTCOME to outcome.value)
    }
}

package media.respawn.app.ui.editor.publish

import media.respawn.shared.authoring.post.PostIssue
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/**
 * A failure or notice raised by the publish flow, carrying what is needed to present it.
 */
internal sealed interface PublishNotice {
    data class Refused(val error: ApiError) : PublishNotice

    /**
     * These four carry no data; as data objects they have a readable toString.
     */
    data object Closed : PublishNotice
    data object Conflict : PublishNotice
    data object Gone : PublishNotice
    data object Locked : PublishNotice

    data class Unsent(val failure: ApiResult.Failure) : PublishNotice

    /**
     * Wraps the failure from the rules check rather than from sending.
     */
    data class RulesUnknown(val failure: ApiResult.Failure) : PublishNotice

    data class NotReady(val checklist: List<PostIssue>) : PublishNotice
}

package media.respawn.app.ui.editor.publish

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** Why the poll dialog is showing a message instead of closing. */
internal sealed interface PollNotice {
    /** The poll can no longer be changed from this form. */
    data object Locked : PollNotice

    /** There was no draft to build the poll from yet. */
    data object NotReady : PollNotice

    /** The server refused, with its own explanation to show. */
    data class Refused(val error: ApiError) : PollNotice

    /** The request never completed. */
    data class Failed(val failure: ApiResult.Failure) : PollNotice
}

package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPoll

/**
 * The poll on this post, as seen by the poll editor.
 *
 * [NotOnServer] is not the same as "unknown" — it is a settled answer that the site has no
 * poll.
 */
sealed interface PollState {

    /** We have not looked yet. */
    data object NotLoaded : PollState

    /** The site has no poll on this post. */
    data object NotOnServer : PollState

    /** The site's poll. */
    data class Ready(val poll: EditorPoll?) : PollState

    /**
     * Someone else changed this poll while we had it open.
     *
     * Both are kept: the edit we are holding, [mine], and the poll the site holds now, [site].
     */
    data class Conflict(val mine: PollEdit, val site: EditorPoll?) : PollState
}

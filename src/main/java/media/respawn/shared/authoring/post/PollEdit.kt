package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.EditorPollOptionInput

/** What the author asked the poll to become. */
sealed interface PollEdit {

    /** Put this poll on the post. */
    data class Set(val question: String, val options: List<EditorPollOptionInput>) : PollEdit

    /** Take the poll off the post. */
    data object Delete : PollEdit
}

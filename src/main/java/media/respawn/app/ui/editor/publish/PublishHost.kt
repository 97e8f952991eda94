/*
 * Declares the editor operations that the publish flow calls. asPublishHost supplies an
 * implementation that forwards each member to a PostEditorSession. Submission, poll and live-draft
 * actions suspend and report a result type, while state is read as a StateFlow.
 */
package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.models.EditorPollOptionInput
import media.respawn.shared.authoring.post.LiveDraftOutcome
import media.respawn.shared.authoring.post.PollEdit
import media.respawn.shared.authoring.post.PollOutcome
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.SubmitOutcome

/**
 * The post-editor operations the publish flow drives: editor state, field edits, submission,
 * poll handling and live-draft handling.
 */
internal interface PublishHost {
    val state: StateFlow<PostEditorState>

    /**
     * editFields and takeSitePoll are not suspending, so they can be called outside a coroutine,
     * while every other operation here needs one.
     */
    fun editFields(fields: PostFieldValues, display: PostFieldsDisplay)

    suspend fun submit(): SubmitOutcome

    /**
     * The rules version string is handed to the implementation as given.
     */
    suspend fun acceptRulesAndSubmit(version: String): SubmitOutcome

    suspend fun setPoll(question: String, options: List<EditorPollOptionInput>): PollOutcome

    suspend fun deletePoll(): PollOutcome

    suspend fun keepMinePoll(mine: PollEdit): PollOutcome

    fun takeSitePoll(): Boolean

    suspend fun applyEdits(): LiveDraftOutcome

    suspend fun discardDraft(): LiveDraftOutcome
}

/*
 * Stands in for the real publish host so editor surfaces can be previewed with set outcomes.
 * submit and acceptRulesAndSubmit both return the submitted outcome, which defaults to Sent(null).
 * applyEdits and discardDraft both return the live outcome, which defaults to Done(null).
 */
package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.flow.MutableStateFlow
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
 * A host for previews: it sends nothing and answers every request with a
 * fixed outcome.
 */
internal class PreviewHost(
    initial: PostEditorState,
    private val submitted: SubmitOutcome = SubmitOutcome.Sent(null),
    private val live: LiveDraftOutcome = LiveDraftOutcome.Done(null),
) : PublishHost {
    /**
     * Nothing here ever writes to this flow, so collectors see only the initial state whatever is
     * called.
     */
    override val state: StateFlow<PostEditorState> = MutableStateFlow(initial)
    override suspend fun submit(): SubmitOutcome = submitted
    override suspend fun acceptRulesAndSubmit(version: String): SubmitOutcome = submitted
    /**
     * setPoll, deletePoll and keepMinePoll all return NotReady, whatever question, options or edit
     * they receive.
     */
    override suspend fun setPoll(question: String, options: List<EditorPollOptionInput>): PollOutcome = PollOutcome.NotReady
    override suspend fun deletePoll(): PollOutcome = PollOutcome.NotReady
    override suspend fun keepMinePoll(mine: PollEdit): PollOutcome = PollOutcome.NotReady
    /**
     * Field edits are dropped, so state never reflects them.
     */
    override fun editFields(fields: PostFieldValues, display: PostFieldsDisplay) = Unit
    override suspend fun applyEdits(): LiveDraftOutcome = live
    override suspend fun discardDraft(): LiveDraftOutcome = live
    /**
     * Always false, whatever the draft holds.
     */
    override fun takeSitePoll(): Boolean = false
}

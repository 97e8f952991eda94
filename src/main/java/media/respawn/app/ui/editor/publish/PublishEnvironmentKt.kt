/*
 * Adapts a PostEditorSession to PublishHost so the publish flow can drive a session through that
 * interface. Each member forwards to the session member of the same name and returns its result as
 * is, with no state of its own. The interface and the session use the same names, so every call
 * has to be qualified with the extension receiver.
 */
@file:JvmName("PublishEnvironmentKt")

package media.respawn.app.ui.editor.publish

import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.models.EditorPollOptionInput
import media.respawn.shared.authoring.post.LiveDraftOutcome
import media.respawn.shared.authoring.post.PollEdit
import media.respawn.shared.authoring.post.PollOutcome
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.SubmitOutcome

/**
 * Exposes a [PostEditorSession] as a [PublishHost] by delegating each call to the session.
 */
internal fun PostEditorSession.asPublishHost(): PublishHost = object : PublishHost {
    // A getter rather than a stored value, so each read goes to the session's state property
    // instead of keeping the flow seen when the object was made.
    override val state: StateFlow<PostEditorState> get() = this@asPublishHost.state
    // The label is needed here: an unqualified editFields inside this object resolves to this
    // override and would call itself without end.
    override fun editFields(fields: PostFieldValues, display: PostFieldsDisplay) =
        this@asPublishHost.editFields(fields, display)
    override suspend fun submit() = this@asPublishHost.submit()
    override suspend fun acceptRulesAndSubmit(version: String) =
        this@asPublishHost.acceptRulesAndSubmit(version)
    override suspend fun setPoll(question: String, options: List<EditorPollOptionInput>) =
        this@asPublishHost.setPoll(question, options)
    override suspend fun deletePoll() = this@asPublishHost.deletePoll()
    override suspend fun keepMinePoll(mine: PollEdit) = this@asPublishHost.keepMinePoll(mine)
    override fun takeSitePoll() = this@asPublishHost.takeSitePoll()
    override suspend fun applyEdits() = this@asPublishHost.applyEdits()
    override suspend fun discardDraft() = this@asPublishHost.discardDraft()
}

package media.respawn.app.ui.editor.publish

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.shared.api.models.EditorCategory
import media.respawn.shared.api.models.EditorGame
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.AutopostSwitch
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.SubmitOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRulesCheck

/**
 * The publish half of the create studio's state, advanced on [scope]: the taxonomy the
 * picks are offered from, the picks themselves, the cover upload run by [covers], the
 * submission with the server's rules modal, live edits, and the poll subform.
 *
 * A failed write is held as a sticky notice, never rolled back and never retried on a timer.
 */
internal class PublishModel(
    internal val host: PublishHost,
    private val services: PublishServices,
    private val covers: CoverUploads,
    private val scope: CoroutineScope,
) {
    /** The current cover upload, from [covers]. */
    public val cover: ImageUpload? get() = covers.upload

    /** True while a cover upload is in flight. */
    public val coverUploading: Boolean get() = covers.uploading

    /** Whether video covers are allowed ([CoverUploads.videoAllowed]). */
    public val coverVideoAllowed: StateFlow<Boolean> get() = covers.videoAllowed

    /** The server id the [autopost] switch was made for. */
    private var autopostPostId: String? = null

    /**
     * Clock used by [covers] for its uploads.
     */
    public val uploadClock: () -> Long get() = covers.clock

    /** The editor's local id, under which an open poll form is kept on [services]. */
    private val localId: String = host.state.value.localId

    /** What the studio is offering. [TaxonomyLoad.Loading] until [loadTaxonomy] returns. */
    public var taxonomy: TaxonomyLoad by mutableStateOf(TaxonomyLoad.Loading)
        private set

    /** What submit action is in flight, or null. */
    public var busy: PublishBusy? by mutableStateOf(null)
        private set

    /** The rules status the server asked the creator to accept, or null. */
    public var rules: UgcRulesStatus? by mutableStateOf(null)
        private set

    /** Why the last send failed. Sticky until dismissed; never rolled back. */
    public var notice: PublishNotice? by mutableStateOf(null)
        private set

    /** The sent post, or null while the post is still a draft. */
    public var sent: PublishSent? by mutableStateOf(null)
        private set

    /** Which live action is in flight, or null. */
    public var liveBusy: LiveAction? by mutableStateOf(null)
        private set

    /** What the last Apply / Discard resolved to. Sticky; Retry re-runs [LiveNotice.action]; never an auto rollback. */
    public var live: LiveNotice? by mutableStateOf(null)
        private set

    /** The poll subform, or null while it is not open. Opened only while the poll is editable. */
    public var poll: PollEditorModel? by mutableStateOf(null)
        private set

    /** The autopost switch for the post, or null until [showAutopost] is given a server id. */
    public var autopost: AutopostSwitch? by mutableStateOf(null)
        private set

    init {
        // A kept form is restored only while the poll is still editable.
        services.pollForm(localId)?.let { form ->
            if (pollEditable(host.state.value.poll)) {
                poll = PollEditorModel(host, services, scope, form)
            }
        }
    }

    /**
     * Null while loading or after a failed load.
     */
    private val loadedTaxonomy: EditorTaxonomy?
        get() = (taxonomy as? TaxonomyLoad.Loaded)?.taxonomy

    // region taxonomy

    /** Fetch the studio's taxonomy from [PublishServices.taxonomy]. */
    public fun loadTaxonomy() {
        // Reset first so a retry after Failed shows Loading; if two loads overlap, whichever
        // finishes last wins.
        taxonomy = TaxonomyLoad.Loading
        scope.launch {
            taxonomy = when (val result = services.taxonomy()) {
                is ApiResult.Success -> TaxonomyLoad.Loaded(result.value)
                is ApiResult.Failure -> TaxonomyLoad.Failed(result)
            }
        }
    }

    // endregion

    // region per-post setting

    /**
     * Load the autopost switch for [serverId], once per post. A no-op for a null id and
     * for the post already shown.
     */
    public fun showAutopost(serverId: String?) {
        // The id is recorded before loading, so calling again with the same id neither builds a
        // second switch nor reloads this one.
        if (serverId == null || serverId == autopostPostId) return
        autopostPostId = serverId
        val switch = services.autopost(serverId, scope)
        switch.load()
        autopost = switch
    }

    // endregion

    // region picks

    /** Apply [change] to the fields and hand them to the host only if something changed. */
    private fun edit(change: (PostFieldValues, PostFieldsDisplay) -> Pair<PostFieldValues, PostFieldsDisplay>) {
        val content = host.state.value.content
        val (fields, display) = change(content.fields, content.display)
        // Nothing is handed to the host when the change leaves both fields and display as they
        // were.
        if (fields == content.fields && display == content.display) return
        host.editFields(fields, display)
    }

    /** Select the post's category. */
    public fun selectCategory(category: EditorCategory) {
        edit { f, d -> withCategory(f, d, category) }
    }

    /** Select the post's format. Ignored until the taxonomy has loaded. */
    public fun selectFormat(format: EditorTag) {
        // The format change needs the loaded taxonomy, so picks before loading are dropped.
        val taxonomy = loadedTaxonomy ?: return
        edit { f, d -> withFormat(f, d, taxonomy, format) }
    }

    /** Turn a tag on or off. */
    public fun setTag(tag: EditorTag, on: Boolean) {
        edit { f, d -> withTag(f, d, tag, on) }
    }

    public fun addGame(game: EditorGame) {
        edit { f, d -> withGame(f, d, game) }
    }

    public fun removeGame(gameId: String) {
        edit { f, d -> withoutGame(f, d, gameId) }
    }

    // endregion

    // region cover

    /** Start a cover upload through [CoverUploads]. */
    public fun pickCover(check: EditorMediaCheck) {
        covers.start(check)
    }

    public fun removeCover() {
        edit { f, d -> withCover(f, d, null) }
    }

    public fun retryCover() {
        covers.retry()
    }

    public fun cancelCover() {
        covers.cancel()
    }

    // endregion

    // region submit — the rules check gates the send

    public fun submit() {
        // Taps while a send or accept is in flight, or while a cover is still uploading, are
        // dropped rather than queued.
        if (busy != null || coverUploading) return
        busy = PublishBusy.Submitting
        // The old notice is cleared up front so a stale failure never sits beside a new attempt.
        notice = null
        scope.launch {
            when (val check = services.checkRules()) {
                UgcRulesCheck.Accepted -> take(host.submit())
                is UgcRulesCheck.Required -> rules = check.status
                is UgcRulesCheck.Failed -> notice = PublishNotice.RulesUnknown(check.failure)
            }
            // Cleared after every branch, including Required, so acceptRules is not blocked by
            // this send once the modal shows.
            busy = null
        }
    }

    public fun acceptRules() {
        // Nothing to accept unless the server asked; the version accepted is the one it sent.
        val status = rules ?: return
        if (busy != null || coverUploading) return
        busy = PublishBusy.AcceptingRules
        scope.launch {
            take(host.acceptRulesAndSubmit(status.currentVersion))
            busy = null
        }
    }

    /** Close the rules modal without answering it; ignored while a send is in flight. */
    public fun dismissRules() {
        // The modal stays up while an accept is sending, so the status it answers is not lost
        // mid-send.
        if (busy == null) rules = null
    }

    public fun dismissNotice() {
        notice = null
    }

    private fun take(outcome: SubmitOutcome) {
        // Set on every outcome: only RulesRequired keeps the modal open, and any other result
        // closes it, including after an accept.
        rules = (outcome as? SubmitOutcome.RulesRequired)?.rules
        when (outcome) {
            is SubmitOutcome.Sent -> sent = publishSentOf(outcome.post)
            is SubmitOutcome.RulesRequired -> Unit
            is SubmitOutcome.NotReady -> notice = PublishNotice.NotReady(outcome.checklist)
            is SubmitOutcome.Refused -> notice = PublishNotice.Refused(outcome.error)
            SubmitOutcome.Conflict -> notice = PublishNotice.Conflict
            is SubmitOutcome.Failed -> notice = PublishNotice.Unsent(outcome.failure)
            SubmitOutcome.Gone -> notice = PublishNotice.Gone
            SubmitOutcome.Locked -> notice = PublishNotice.Locked
            SubmitOutcome.Closed -> notice = PublishNotice.Closed
        }
    }

    // endregion

    // region live edits

    /** Write the edits to the live post; the result lands in [live]. */
    public fun applyEdits() = live(LiveAction.Apply)

    /** Drop the unpublished edits; the result lands in [live]. */
    public fun discardDraft() = live(LiveAction.Discard)

    /** Re-run the action of the last live notice. */
    public fun retryLive() {
        // Does nothing when no live notice is showing.
        live?.let { live(it.action) }
    }

    public fun dismissLive() {
        live = null
    }

    private fun live(action: LiveAction) {
        // Live actions use their own flag, liveBusy, so a submit in flight does not block them; an
        // upload in flight does.
        if (liveBusy != null || coverUploading) return
        liveBusy = action
        // A previous result is cleared so the notice always reflects the latest action.
        live = null
        scope.launch {
            val outcome = when (action) {
                LiveAction.Apply -> host.applyEdits()
                LiveAction.Discard -> host.discardDraft()
            }
            // The action is kept with its outcome so retryLive can re-run exactly what failed.
            live = LiveNotice(action, outcome)
            liveBusy = null
        }
    }

    // endregion

    // region polls

    /** Open the poll subform while the poll is editable. */
    public fun openPoll() {
        // Opening again while open is a no-op, so the current subform is not replaced.
        if (poll != null || !pollEditable(host.state.value.poll)) return
        poll = PollEditorModel(host, services, scope)
    }

    /** Close the poll subform, unless it is busy, and forget its kept form. */
    public fun closePoll() {
        // A busy subform cannot be closed; closing also drops the kept form so it is not restored
        // next time.
        if (poll?.busy != null) return
        poll = null
        services.keepPollForm(localId, null)
    }

    /** Keep the open subform's [form] on [services] under the editor's id. */
    public fun keepPollForm(form: PollForm) {
        // Ignored once the subform is closed, so a late keep cannot revive a closed form.
        if (poll != null) services.keepPollForm(localId, form)
    }

    // endregion
}

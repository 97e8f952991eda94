/*
 * Holds the editable state of a post's poll: the question text, an ordered list of option drafts,
 * per-option image uploads, and observable flags for busy, notice, conflict and finished.
 * Construction loads the host's current poll state first, then a kept form, if given, overwrites
 * only the question and options. Edits change the Compose state directly. Save, delete and
 * keep-mine go through run, which snapshots the form, marks the model busy and launches the host
 * request in the given scope. The outcome then sets a conflict, a notice or the finished flag.
 * Each request entry point returns early while another request is busy.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import media.respawn.app.ui.editor.common.ImageUploads
import media.respawn.shared.api.models.EditorPoll
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.post.PollEdit
import media.respawn.shared.authoring.post.PollOutcome
import media.respawn.shared.authoring.post.PollState
import media.respawn.shared.upload.UploadCheck

/**
 * A poll being made or kept — question, options.
 */
@Stable
internal class PollEditorModel(
    private val host: PublishHost,
    private val services: PublishServices,
    private val scope: CoroutineScope,
    kept: PollForm? = null,
) {
    val question = TextFieldState()
    val options = mutableStateListOf<PollOptionDraft>()

    var existing: Boolean by mutableStateOf(false)
        private set

    var busy: PollBusy? by mutableStateOf(null)
        private set

    var notice: PollNotice? by mutableStateOf(null)
        private set

    var conflict: PollConflict? by mutableStateOf(null)
        private set

    /** A save landed. Closing is the editor's move, not the model's. */
    var finished: Boolean by mutableStateOf(false)
        private set

    /** Option image uploads, keyed by option key. */
    val uploads = ImageUploads<String>(services, scope, services.clock)

    init {
        // Loading first sets existing, conflict and notice from the host, and restore leaves these
        // untouched, so they still describe the host's state after a kept form is applied.
        load(host.state.value.poll)
        // A kept form replaces what was just loaded.
        if (kept != null) restore(kept)
    }

    /** The current question and options as a form. */
    fun form(): PollForm =
        PollForm(
            question = question.text.toString(),
            options = options.map {
                // Keys are carried through so a restored form keeps the same option keys, which
                // the uploads are indexed by.
                PollForm.Option(it.key, it.name.text.toString(), it.imageMediaId, it.image)
            },
        )

    private fun restore(form: PollForm) {
        question.setTextAndPlaceCursorAtEnd(form.question)
        options.clear()
        form.options.forEach { options.add(PollOptionDraft(it.key, it.name, it.imageMediaId, it.image)) }
    }

    private fun load(state: PollState) {
        when (state) {
            is PollState.Ready -> {
                fill(state.poll)
                existing = state.poll != null
                conflict = null
            }
            is PollState.Conflict -> {
                // With a local Set edit, the fields show the local version. With a local Delete
                // there are no local fields, so the site's poll is shown instead. In both cases
                // existing follows the site.
                when (val mine = state.mine) {
                    is PollEdit.Set -> fillMine(mine, state.site)
                    PollEdit.Delete -> fill(state.site)
                }
                existing = state.site != null
                conflict = PollConflict(state.site)
            }
            PollState.NotLoaded, PollState.NotOnServer -> {
                // A post with no poll starts one: two empty options is the least a poll can be.
                fill(null)
                notice = PollNotice.NotReady
            }
        }
    }

    private fun fill(poll: EditorPoll?) {
        question.setTextAndPlaceCursorAtEnd(poll?.question.orEmpty())
        options.clear()
        if (poll == null) {
            repeat(2) { options.add(PollOptionDraft(services.newOptionKey(), "", null, null)) }
        } else {
            poll.options.forEach {
                options.add(PollOptionDraft(it.key, it.name, it.imageMediaId, it.image))
            }
        }
    }

    /**
     * byKey maps a media id to the site's image. A local option whose imageMediaId also appears on
     * the site reuses that image. Any other id gets a null image, and so does a null id.
     */
    private fun fillMine(mine: PollEdit.Set, site: EditorPoll?) {
        val byKey = site?.options.orEmpty()
            .mapNotNull { option -> option.imageMediaId?.let { it to option.image } }
            .toMap()
        question.setTextAndPlaceCursorAtEnd(mine.question)
        options.clear()
        mine.options.forEach {
            options.add(PollOptionDraft(it.key, it.name, it.imageMediaId, it.imageMediaId?.let(byKey::get)))
        }
    }

    /** What keeps the poll from being saved. */
    val problems: List<PollProblem> get() = buildList {
        // The question is trimmed before the length checks, so surrounding spaces never count
        // toward the minimum or maximum.
        val question = question.text.trim()
        if (question.length < POLL_QUESTION_MIN) add(PollProblem.QuestionShort)
        if (question.length > POLL_QUESTION_MAX) add(PollProblem.QuestionLong)
        if (options.size < POLL_OPTIONS_MIN) add(PollProblem.TooFewOptions)
        // Blankness is checked on the raw text, while the length check below uses the trimmed name
        // from nameOf.
        if (options.any { it.name.text.isBlank() }) add(PollProblem.EmptyOption)
        if (options.any { nameOf(it).length > POLL_OPTION_MAX }) add(PollProblem.OptionLong)
    }

    val canAddOption: Boolean get() = options.size < POLL_OPTIONS_MAX

    /** Whether an option image is still uploading. */
    val uploading: Boolean get() = uploads.uploading

    fun addOption() {
        if (canAddOption) options.add(PollOptionDraft(services.newOptionKey(), "", null, null))
    }

    /** Cancels its pending upload and removes the option. */
    fun removeOption(key: String) {
        uploads.cancel(key)
        options.removeAll { it.key == key }
    }

    /**
     * If the key is missing, from is -1 and the move is ignored. A target outside the list also
     * returns early. For example, with three options, moving index 2 by 1 gives 3, which is out of
     * range.
     */
    fun move(key: String, by: Int) {
        val from = options.indexOfFirst { it.key == key }
        val to = from + by
        if (from < 0 || to !in options.indices) return
        // The option is removed before it is inserted, so to indexes the shortened list. For
        // example, [a,b,c] with a moved by 1 becomes [b,a,c].
        options.add(to, options.removeAt(from))
    }

    fun pickImage(key: String, check: UploadCheck<out EditorImageType>) {
        // The option is looked up again when the upload completes, so the result is dropped if
        // that key has been removed in the meantime.
        uploads.start(key, check) { uploaded ->
            options.firstOrNull { it.key == key }?.let {
                it.imageMediaId = uploaded.mediaId
                it.image = uploaded.media
            }
        }
    }

    fun removeImage(key: String) {
        uploads.cancel(key)
        options.firstOrNull { it.key == key }?.let {
            it.imageMediaId = null
            it.image = null
        }
    }

    fun dismissNotice() {
        notice = null
    }

    /** Validates locally before asking the host. */
    fun save() {
        // Saving is refused while a request is running, while validation problems exist, or while
        // any option image is still uploading.
        if (busy != null || problems.isNotEmpty() || uploading) return
        run(PollBusy.Saving) {
            val edit = it.edit()
            host.setPoll(edit.question, edit.options)
        }
    }

    fun delete() {
        if (busy != null) return
        run(PollBusy.Deleting) { host.deletePoll() }
    }

    /** Keeps the local choice over the site's version in a conflict. */
    fun keepMine() {
        if (busy != null) return
        // When the local choice is a delete, no form is sent, so validation and uploads do not
        // block it.
        val deleting = (host.state.value.poll as? PollState.Conflict)?.mine is PollEdit.Delete
        if (!deleting && (problems.isNotEmpty() || uploading)) return
        run(PollBusy.Saving) {
            val edit = if (deleting) PollEdit.Delete else it.edit()
            host.keepMinePoll(edit)
        }
    }

    fun takeSite() {
        // The reload happens only when the host accepts taking the site's version. A false return
        // changes nothing here.
        if (busy != null || !host.takeSitePoll()) return
        notice = null
        load(host.state.value.poll)
    }

    private fun run(what: PollBusy, request: suspend (PollForm) -> PollOutcome) {
        busy = what
        notice = null
        // The snapshot is taken before launching, so saved can compare it against the fields as
        // they are when the outcome arrives.
        val form = form()
        scope.launch {
            val outcome = request(form)
            // Busy is cleared before the outcome is handled, so every outcome, including a
            // failure, re-enables the actions.
            busy = null
            when (outcome) {
                is PollOutcome.Saved -> saved(outcome.poll, form)
                is PollOutcome.Conflict -> conflict = PollConflict(outcome.site)
                is PollOutcome.Refused -> notice = PollNotice.Refused(outcome.error)
                is PollOutcome.Failed -> notice = PollNotice.Failed(outcome.failure)
                PollOutcome.NotReady -> notice = PollNotice.NotReady
                PollOutcome.Locked -> notice = PollNotice.Locked
            }
        }
    }

    /** Finishes only if nothing changed after the save started. */
    private fun saved(poll: EditorPoll?, sent: PollForm) {
        // If the user edited anything after sending, or an upload is running, the editor stays
        // open. In that case existing is updated from the saved poll and any conflict is cleared.
        if (form() == sent && !uploading) finished = true
        else {
            existing = poll != null
            conflict = null
        }
    }

    /**
     * Trimmed so the option length limit ignores leading and trailing spaces.
     */
    private fun nameOf(option: PollOptionDraft) = option.name.text.trim().toString()
}

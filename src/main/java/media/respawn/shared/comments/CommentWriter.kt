/*
 * Runs the comment composer for one target. Public actions only queue commands, which run one at a
 * time under a mutex and update a CommentWriterState flow; network calls then run in a background
 * job and write their outcome back through settle, which takes the same lock. A send stores the
 * draft as a pending comment, passes the publication gate, which can ask for rules acceptance, and
 * calls create with the pending key. Edits call a revision-checked update that can surface a
 * conflict for the user to resolve. Attachment uploads run in their own job, and a counter tells
 * their progress and results apart.
 */
package media.respawn.shared.comments

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.api.models.GifSticker
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.api.models.UploadedCommentAttachment
import media.respawn.shared.api.stateId
import media.respawn.shared.comments.attachments.CommentAttachmentType
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.Guarded
import media.respawn.shared.participation.CommentVotes
import media.respawn.shared.ugc.Publication
import media.respawn.shared.ugc.PublicationBlock
import media.respawn.shared.ugc.PublicationGate
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesAcceptance
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Returns a new random UUID as text on every call.
 */
@OptIn(ExperimentalUuidApi::class)
public fun newIdempotencyKey(): String = Uuid.random().toString()

/**
 * Falls back to username when name is null, empty or only whitespace; e.g. a name of "  " shows
 * the username.
 */
public val CommentAuthor.shownName: String
    get() = name?.takeIf(String::isNotBlank) ?: username

/**
 * newKey supplies the key of each new pending comment, and scope runs commands, background work
 * and uploads alike, so cancelling that scope stops all of them.
 */
@Suppress("TooManyFunctions")
class CommentWriter(
    val target: CommentsTarget,
    private val source: CommentWriteSource,
    private val violations: ContractViolations,
    private val thread: CommentsRepository,
    private val votes: CommentVotes,
    private val rules: UgcRules,
    private val pending: PendingComments,
    private val upload: suspend (
        UploadFile<CommentAttachmentType>,
        UploadProgress,
    ) -> RawUpload<UploadedCommentAttachment>,
    private val newKey: () -> String,
    private val scope: CoroutineScope,
) {
    /**
     * Orders commands, settle calls, the rules acceptance hand-off and upload completion; only the
     * upload progress callback writes state outside it, through an atomic update.
     */
    private val lock = Mutex()
    /**
     * Asked before each send and wrapped around the create call; its answer can block the send on
     * unaccepted or unknown rules.
     */
    private val gate =
        PublicationGate(
            rules = rules,
        )
    private val mutableState = MutableStateFlow(CommentWriterState.initial)

    val state: StateFlow<CommentWriterState> = mutableState.asStateFlow()

    /**
     * The running attachment upload; dropUpload cancels it and clears this reference.
     */
    private var uploadJob: Job? = null
    /**
     * Count of uploads started, used as each upload's id so that progress and results from a
     * replaced upload are ignored.
     */
    private var uploads: Long = 0L
    /**
     * The latest send, edit, delete or rules job; reset cancels it.
     */
    private var work: Job? = null

    /**
     * Queues restore as the first command, so a pending comment kept for this target is back in
     * the composer before any user action is handled.
     */
    init {
        command {
            restore()
        }
    }

    /**
     * Ignored while busy and for comments whose state is not Published; otherwise switches to a
     * new reply to that comment, even from edit mode, and clears any shown failure.
     */
    fun replyTo(comment: Comment) {
        command {
            if (!current.busy && comment.stateId == CommentStateId.Published) {
                set {
                    copy(
                        mode = WriteMode.New(
                            ReplyTarget(
                                commentId = comment.id,
                                authorName = comment.author?.shownName,
                            ),
                        ),
                        failure = null,
                    )
                }
            }
        }
    }

    /**
     * Drops only the reply target; the attachment stays, and nothing happens in edit mode or while
     * busy.
     */
    fun cancelReply() {
        command {
            if (!current.busy && current.mode is WriteMode.New) {
                set {
                    copy(
                        mode = WriteMode.New(replyTo = null),
                    )
                }
            }
        }
    }

    /**
     * Needs the viewer's canEdit to be true, so a null viewer counts as no. The upload is
     * cancelled and the draft attachment cleared, while keepAttachment starts true so the
     * comment's existing attachment survives the save unless dropEditedAttachment is called.
     */
    fun startEdit(comment: Comment) {
        command {
            if (!current.busy && comment.viewer?.canEdit == true) {
                dropUpload()
                set {
                    copy(
                        mode = WriteMode.Edit(
                            comment = comment,
                            keepAttachment = true,
                        ),
                        attachment = null,
                        conflict = null,
                        failure = null,
                    )
                }
            }
        }
    }

    fun cancelEdit() {
        command {
            if (!current.busy && current.mode is WriteMode.Edit) {
                dropUpload()
                set {
                    copy(
                        mode = WriteMode.New(replyTo = null),
                        attachment = null,
                        conflict = null,
                    )
                }
            }
        }
    }

    /**
     * Only marks the existing attachment for removal; sendEdit turns that into
     * AttachmentEdit.Remove when no new attachment is ready and the comment has one. Outside edit
     * mode it does nothing.
     */
    fun dropEditedAttachment() {
        command {
            val mode = current.mode as? WriteMode.Edit ?: return@command
            set {
                copy(
                    mode = mode.copy(
                        keepAttachment = false,
                    ),
                )
            }
        }
    }

    /**
     * The previous upload is cancelled first in both branches; an accepted check starts a new
     * upload, and any other check is shown as Refused in place of the old attachment.
     */
    fun attach(check: UploadCheck<CommentAttachmentType>) {
        command {
            dropUpload()
            if (check is UploadCheck.Accepted) {
                startUpload(check.file)
            } else {
                set {
                    copy(
                        attachment = AttachmentState.Refused(check),
                    )
                }
            }
        }
    }

    /**
     * A GIF sticker needs no upload, so the attachment is ready at once and replaces any upload in
     * progress.
     */
    fun attachGif(sticker: GifSticker) {
        command {
            dropUpload()
            set {
                copy(
                    attachment = AttachmentState.Ready(
                        DraftAttachment.Gif(
                            id = sticker.id,
                            preview = sticker.attachment,
                        ),
                    ),
                )
            }
        }
    }

    fun removeAttachment() {
        command {
            dropUpload()
            set {
                copy(
                    attachment = null,
                )
            }
        }
    }

    /**
     * canSend judges the text as typed, but the trimmed text is what gets sent; the mode at that
     * moment decides between create and update.
     */
    fun send(content: String) {
        command {
            if (!current.canSend(content)) return@command
            val trimmed = content.trim()
            when (val mode = current.mode) {
                is WriteMode.New -> sendNew(mode, trimmed)
                is WriteMode.Edit -> sendEdit(mode, trimmed)
            }
        }
    }

    /**
     * Works only while a rules prompt is shown and nothing else is running; busy stays set until
     * accept settles, including any resend it triggers.
     */
    fun acceptRules() {
        command {
            val status = current.rules ?: return@command
            if (current.busy) return@command
            set { copy(busy = true, failure = null) }
            launchWork {
                accept(shown = status)
            }
        }
    }

    fun dismissRules() {
        command {
            if (current.busy) return@command
            set { copy(rules = null) }
        }
    }

    /**
     * keepMine retries the edit with the user's content and attachment against the server's
     * current revision, so the second update is based on that revision rather than the old one;
     * otherwise the server's version replaces the thread copy and finished resets the composer.
     */
    fun resolveConflict(keepMine: Boolean) {
        command {
            val conflict = current.conflict ?: return@command
            if (current.busy) return@command
            if (keepMine) {
                set { copy(busy = true, conflict = null, failure = null) }
                launchWork {
                    saveEdit(
                        comment = conflict.current,
                        content = conflict.content,
                        baseRevision = conflict.current.revision,
                        attachment = conflict.attachment,
                    )
                }
            } else {
                thread.replaced(conflict.current)
                set { finished(this) }
            }
        }
    }

    /**
     * Needs viewer.canDelete to be true and no running work; remove settles the result and also
     * leaves edit or reply mode if it pointed at the deleted comment.
     */
    fun delete(comment: Comment) {
        command {
            if (current.busy) return@command
            if (comment.viewer?.canDelete != true) return@command
            set { copy(busy = true, failure = null) }
            launchWork {
                remove(comment = comment)
            }
        }
    }

    /**
     * A true result from pending.remove is kept in unsentLost, which only dismissUnsentLost or
     * reset clears; ignored while busy so a running send keeps its entry.
     */
    fun discardUnsent() {
        command {
            val unsent = current.unsent ?: return@command
            if (current.busy) return@command
            val lost = pending.remove(unsent.key)
            set {
                copy(unsent = null, unsentLost = unsentLost || lost)
            }
        }
    }

    fun dismissFailure() {
        command { set { copy(failure = null) } }
    }

    fun dismissUnsentLost() {
        command { set { copy(unsentLost = false) } }
    }

    /**
     * Runs as one command, so no other command sees the state between the cancellation, the return
     * to the initial state and restore bringing back any pending comment.
     */
    fun reset() {
        command {
            work?.cancel()
            work = null
            dropUpload()
            mutableState.value = CommentWriterState.initial
            restore()
        }
    }

    private val current: CommentWriterState get() = mutableState.value

    /**
     * Writes without taking the lock, so it is called only from code already holding it;
     * background jobs use settle instead.
     */
    private fun set(change: CommentWriterState.() -> CommentWriterState) {
        mutableState.value = mutableState.value.change()
    }

    /**
     * UNDISPATCHED runs the block in the caller until its first suspension, so when the lock is
     * free the command has run before the call returns; otherwise it waits for the lock, keeping
     * commands in order.
     */
    private fun command(block: suspend () -> Unit) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            lock.withLock { block() }
        }
    }

    /**
     * Starts block in a new coroutine that runs after the command releases the lock, which is why
     * background code writes state through settle.
     */
    private fun launchWork(block: suspend () -> Unit) {
        work = scope.launch {
            block()
        }
    }

    /**
     * pending.of may report that a stored comment was lost, which sets unsentLost. A found comment
     * restores its reply target and attachment and becomes unsent, so sending the same draft again
     * reuses its key.
     */
    private suspend fun restore() {
        val found = pending.of(target)
        if (found.lost) set { copy(unsentLost = true) }
        val comment = found.comment ?: return
        val draft = comment.draft
        set {
            copy(
                mode = WriteMode.New(
                    replyTo = draft.parentId?.let { parentId ->
                        ReplyTarget(parentId, draft.parentAuthor)
                    },
                ),
                attachment = draft.attachment?.let { AttachmentState.Ready(it) },
                unsent = comment,
            )
        }
    }

    /**
     * The draft is built from the trimmed text, the reply target and a ready attachment; an
     * uploading or failed attachment is sent as none.
     */
    private fun sendNew(mode: WriteMode.New, content: String) {
        val ready = current.attachment as? AttachmentState.Ready
        val draft = CommentDraft(
            target = PendingTarget.of(target),
            parentId = mode.replyTo?.commentId,
            parentAuthor = mode.replyTo?.authorName,
            content = content,
            attachment = ready?.attachment,
        )
        // An unsent comment is reused only if its draft is equal, so a retry keeps its idempotency
        // key. Example: sending "hi" fails on the network and stays unsent; sending "hi" again
        // reuses the key, while sending "hi!" gets a new one from newKey.
        val unsent = current.unsent?.takeIf { it.draft == draft }
            ?: PendingComment(newKey(), draft)
        set { copy(busy = true, unsent = unsent, failure = null) }
        launchWork { submit(comment = unsent) }
    }

    /**
     * Example: the comment has an attachment and dropEditedAttachment was called; with no new
     * attachment the edit is Remove, with a GIF ready it is Replace, and without that call and
     * without a new attachment it is Keep. The base revision is that of the comment being edited.
     */
    private fun sendEdit(mode: WriteMode.Edit, content: String) {
        val edit = when (val attachment = current.attachment) {
            is AttachmentState.Ready -> AttachmentEdit.Replace(attachment.attachment)
            else ->
                if (!mode.keepAttachment && mode.comment.attachment != null) {
                    AttachmentEdit.Remove
                } else {
                    AttachmentEdit.Keep
                }
        }
        set { copy(busy = true, failure = null) }
        launchWork { saveEdit(mode.comment, content, mode.comment.revision, edit) }
    }

    /**
     * The gate is checked before the comment is stored, so a rules block leaves the pending store
     * untouched while unsent stays set for accept to resend.
     */
    private suspend fun submit(comment: PendingComment) {
        gate.check()?.let {
            settle(blocked(block = it))
            return
        }
        // A true answer from put is shown as unsentLost.
        if (pending.put(comment)) settle { copy(unsentLost = true) }
        // The vote ticket is taken before the create call and later passed to `learn`. `refusalOf`
        // hands the gate the error of an `ApiResult.Error` and null for any other answer.
        val answer = gate.publish(
            send = {
                votes.ticket() to checkedCreate(
                    draft = comment.draft,
                    result = source.create(comment.key, comment.draft.input()),
                )
            },
            refusalOf = { (_, result) -> (result as? ApiResult.Error)?.error },
        )
        // Blocked settles as a rules prompt or a failure; Refused reports the gate's error as a
        // send failure. In both cases the pending entry and unsent are kept.
        val (ticket, result) = when (answer) {
            is Publication.Blocked -> {
                settle(blocked(block = answer.block))
                return
            }
            is Publication.Refused -> {
                val failure = WriteFailure(
                    operation = WriteOperation.Send,
                    failure = ApiResult.Error(answer.error),
                )
                settle { copy(busy = false, failure = failure) }
                return
            }
            is Publication.Answered -> answer.answer
        }
        // On success the pending entry is removed, the thread gains the comment, votes learn it
        // with the ticket taken before create, and finished resets the composer while sent records
        // the new id.
        when (result) {
            is ApiResult.Success -> {
                val created = result.value
                val forgotten = pending.remove(comment.key)
                thread.added(comment = created)
                votes.learn(loaded = listOf(created), ticket = ticket)
                settle {
                    finished(this).copy(
                        unsentLost = unsentLost || forgotten,
                        sent = created.id,
                    )
                }
            }
            is ApiResult.Failure -> {
                // When the server may have created the comment, as after a network failure, a
                // protocol violation, a status of 500 or more, RATE_LIMITED or
                // VERSION_UNSUPPORTED, the pending entry and unsent are kept so a retry sends the
                // same key. Example: a 503 keeps them, while a 400 error drops them.
                val ambiguous = mayHaveCreated(result)
                val forgotten = if (!ambiguous) pending.remove(comment.key) else false
                settle {
                    copy(
                        busy = false,
                        unsent = if (ambiguous) unsent else null,
                        failure = WriteFailure(WriteOperation.Send, result),
                        unsentLost = unsentLost || forgotten,
                    )
                }
            }
        }
    }

    /**
     * Used for the first save and for a keepMine retry, where baseRevision is the server's current
     * revision.
     */
    private suspend fun saveEdit(
        comment: Comment,
        content: String,
        baseRevision: Int,
        attachment: AttachmentEdit,
    ) {
        // Taken before the update and passed to learn with the saved comment, as in submit.
        val ticket = votes.ticket()
        val answer = source.update(
            id = comment.id,
            content = content,
            baseRevision = baseRevision,
            attachment = attachment,
        )
        // If the update succeeds but returns a comment with another id, the answer goes to
        // violations, and its result is used in place of the answer.
        val saved = ((answer as? ApiResult.Success)?.value as? Guarded.Done)?.value
        val result = if (saved != null && saved.id != comment.id) {
            violations.violation(
                operation = ContractOperation.UPDATE_COMMENT,
                status = HTTP_OK,
                reason = "Comment.id is ${saved.id} in the answer to PATCH ${comment.id}",
            )
        } else {
            answer
        }
        // Done replaces the thread copy; RevisionConflict keeps the user's content and attachment
        // with the server's comment for resolveConflict; OtherConflict becomes an edit failure.
        when (result) {
            is ApiResult.Success -> when (val guarded = result.value) {
                is Guarded.Done -> {
                    thread.replaced(comment = guarded.value)
                    votes.learn(loaded = listOf(guarded.value), ticket = ticket)
                    settle { finished(state = this) }
                }
                is Guarded.RevisionConflict ->
                    settle {
                        copy(
                            busy = false,
                            conflict = EditConflict(
                                current = guarded.current,
                                content = content,
                                attachment = attachment,
                            ),
                        )
                    }
                is Guarded.OtherConflict ->
                    settle {
                        copy(
                            busy = false,
                            failure = WriteFailure(
                                operation = WriteOperation.Edit,
                                failure = ApiResult.Error(guarded.error),
                            ),
                        )
                    }
            }
            is ApiResult.Failure ->
                if (result is ApiResult.Error &&
                    result.error.code == ApiErrorCode.FORBIDDEN
                ) {
                    // FORBIDDEN marks the comment as no longer editable in the thread and leaves
                    // edit mode; any other failure keeps edit mode so the user can retry.
                    thread.editClosed(id = comment.id)
                    settle {
                        copy(
                            mode = WriteMode.New(replyTo = null),
                            attachment = null,
                            busy = false,
                            failure = WriteFailure(WriteOperation.Edit, result),
                        )
                    }
                } else {
                    settle {
                        copy(
                            busy = false,
                            failure = WriteFailure(WriteOperation.Edit, result),
                        )
                    }
                }
        }
    }

    /**
     * Success and NOT_FOUND both count as erased, since the comment is gone either way.
     */
    private suspend fun remove(comment: Comment) {
        when (val result = source.delete(comment.id)) {
            is ApiResult.Success, is ApiResult.Error -> {
                val erased = result is ApiResult.Success ||
                    (result as ApiResult.Error).error.code == ApiErrorCode.NOT_FOUND
                // The composer leaves edit or reply mode only if it pointed at the removed
                // comment; other modes stay.
                if (erased) {
                    thread.removed(id = comment.id)
                    settle {
                        copy(
                            mode = if ((mode as? WriteMode.Edit)?.comment?.id == comment.id ||
                                (mode as? WriteMode.New)?.replyTo?.commentId == comment.id
                            ) {
                                WriteMode.New(replyTo = null)
                            } else {
                                mode
                            },
                            busy = false,
                        )
                    }
                } else {
                    settle {
                        copy(
                            busy = false,
                            failure = WriteFailure(
                                operation = WriteOperation.Delete,
                                failure = result as ApiResult.Failure,
                            ),
                        )
                    }
                }
            }
            else ->
                settle {
                    // NetworkFailure and ProtocolViolation land here and leave the thread
                    // untouched.
                    copy(
                        busy = false,
                        failure = WriteFailure(
                            operation = WriteOperation.Delete,
                            failure = result as ApiResult.Failure,
                        ),
                    )
                }
        }
    }

    /**
     * Accepts the rules version that was shown; Changed means another version is now current, so
     * the prompt is shown again with it.
     */
    private suspend fun accept(shown: UgcRulesStatus) {
        when (val result = rules.accept(version = shown.currentVersion)) {
            UgcRulesAcceptance.Accepted -> {
                // Reads unsent and clears the prompt under the lock, then resubmits outside it
                // while still busy, so a send the gate blocked resumes; with nothing unsent, busy
                // is just cleared.
                val send = lock.withLock {
                    val pending = current.unsent
                    set { copy(rules = null) }
                    pending
                }
                if (send != null) submit(comment = send) else settle { copy(busy = false) }
            }
            is UgcRulesAcceptance.Changed ->
                settle {
                    copy(
                        busy = false,
                        rules = result.status,
                    )
                }
            is UgcRulesAcceptance.Failed ->
                settle {
                    copy(
                        busy = false,
                        failure = WriteFailure(
                            operation = WriteOperation.AcceptRules,
                            failure = result.failure,
                        ),
                    )
                }
        }
    }

    /**
     * Takes the lock so a background result is applied between commands, never in the middle of
     * one.
     */
    private suspend fun settle(change: CommentWriterState.() -> CommentWriterState) {
        lock.withLock {
            mutableState.value = mutableState.value.change()
        }
    }

    /**
     * Example: with uploads at 2 this upload gets id 3; if attach runs again, id 4 takes over the
     * state, and both the progress and the result of upload 3 are dropped because the ids differ.
     */
    private fun startUpload(file: UploadFile<CommentAttachmentType>) {
        val id = uploads + 1
        uploads = id
        set {
            copy(
                attachment = AttachmentState.Uploading(
                    upload = id,
                    type = file.type,
                    sentBytes = 0L,
                    totalBytes = file.sizeBytes,
                ),
            )
        }
        // Progress writes state without the lock through an atomic update, and only while this
        // upload's id is the one shown.
        uploadJob = scope.launch {
            val outcome = upload(
                file,
                UploadProgress { sent, total ->
                    mutableState.update { state ->
                        when (val attachment = state.attachment) {
                            is AttachmentState.Uploading ->
                                if (attachment.upload == id) {
                                    state.copy(
                                        attachment =
                                        attachment.copy(
                                            sentBytes = sent,
                                            totalBytes = total,
                                        ),
                                    )
                                } else {
                                    state
                                }
                            else -> state
                        }
                    }
                },
            )
            // Checked under the lock so a result arriving after removeAttachment, a GIF or a newer
            // upload doesn't overwrite the state.
            lock.withLock {
                val attachment = current.attachment
                if (attachment !is AttachmentState.Uploading || attachment.upload != id) {
                    return@withLock
                }
                uploadJob = null
                set {
                    copy(
                        attachment = outcome.attachmentOf(),
                    )
                }
            }
        }
    }

    private fun dropUpload() {
        uploadJob?.cancel()
        uploadJob = null
    }

    /**
     * A successful upload becomes a ready draft attachment; a failed answer or an unreadable
     * source becomes a state to show instead.
     */
    private fun RawUpload<UploadedCommentAttachment>.attachmentOf(): AttachmentState = when (this) {
        is RawUpload.Answered -> when (val result = result) {
            is ApiResult.Success ->
                AttachmentState.Ready(
                    DraftAttachment.Upload(
                        id = result.value.id,
                        preview = result.value.attachment,
                    ),
                )
            is ApiResult.Failure -> AttachmentState.Failed(result)
        }
        is RawUpload.SourceUnreadable -> AttachmentState.Unreadable(cause = cause)
    }

    // Failures after which the server may still have created the comment.
    private fun mayHaveCreated(failure: ApiResult.Failure): Boolean = when (failure) {
        is ApiResult.NetworkFailure, is ApiResult.ProtocolViolation -> true
        is ApiResult.Error ->
            failure.error.status >= SERVER_ERRORS ||
                failure.error.code == ApiErrorCode.RATE_LIMITED ||
                failure.error.code == ApiErrorCode.VERSION_UNSUPPORTED
    }

    /**
     * A successful create whose parentId differs from the draft's or whose state is not Published
     * goes to violations; if that returns a result it replaces the answer, otherwise the success
     * stands. Failures pass through unchanged.
     */
    private fun checkedCreate(
        draft: CommentDraft,
        result: ApiResult<Comment>,
    ): ApiResult<Comment> {
        if (result !is ApiResult.Success) return result
        val comment = result.value
        val problem = when {
            comment.parentId != draft.parentId ->
                "Comment.parentId is ${comment.parentId}, not ${draft.parentId}"
            comment.stateId != CommentStateId.Published ->
                "Comment.state is ${comment.state}"
            else -> null
        } ?: return result
        violations.violation(
            operation = ContractOperation.CREATE_COMMENT,
            status = HTTP_CREATED,
            reason = "$problem in the answer to POST comments",
        )?.let { return it }
        return result
    }

    /**
     * Clears mode, attachment, unsent, conflict and failure, and counts up finished, e.g. from 3
     * to 4, so observers can tell each completed send or edit apart.
     */
    private fun finished(state: CommentWriterState): CommentWriterState = state.copy(
        mode = WriteMode.New(replyTo = null),
        attachment = null,
        busy = false,
        unsent = null,
        conflict = null,
        failure = null,
        finished = state.finished + 1,
    )

    /**
     * RulesRequired shows the rules prompt and leaves unsent in place for accept to resubmit;
     * RulesUnknown reports the gate's failure as a send failure.
     */
    private fun blocked(block: PublicationBlock): CommentWriterState.() -> CommentWriterState =
        when (block) {
            is PublicationBlock.RulesRequired -> {
                { copy(busy = false, rules = block.status) }
            }
            is PublicationBlock.RulesUnknown -> {
                {
                    copy(
                        busy = false,
                        failure = WriteFailure(
                            operation = WriteOperation.Send,
                            failure = block.failure,
                        ),
                    )
                }
            }
        }

    /**
     * Status codes passed to violations, and the lowest server-error status used by
     * mayHaveCreated.
     */
    private companion object {
        const val HTTP_OK = 200
        const val HTTP_CREATED = 201
        const val SERVER_ERRORS = 500
    }
}

package media.respawn.shared.authoring

import kotlin.time.Instant
import media.respawn.shared.api.PostStatusId
import media.respawn.shared.api.TestStatusId
import media.respawn.shared.api.models.PostWorkItem
import media.respawn.shared.api.models.TestWorkItem
import media.respawn.shared.api.models.UnknownWorkItem
import media.respawn.shared.api.models.WorkItem
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftState

/**
 * Merges the server's published and unfinished works with the local drafts into
 * one list. A draft that carries a server id is joined to the server row of the
 * same (kind, id); other drafts become rows of their own. Known works are sorted
 * newest first, with one row per key; unknown kinds follow, one per key.
 */
internal fun mergeWorks(
    unfinished: List<WorkItem>?,
    published: List<WorkItem>?,
    local: List<Draft>,
): List<WorkRow> {
    // associateBy keeps the last draft for a repeated (kind, serverId); earlier drafts with that
    // pair stay unclaimed and become rows of their own.
    val byServerId = local.filter { it.serverId != null }.associateBy { it.kind to it.serverId }
    val claimed = mutableSetOf<String>()
    val works = mutableListOf<AuthorWork>()
    val unknownWorks = LinkedHashMap<String, UnknownWork>()
    // Published rows come before unfinished ones, so where both lists give the same key,
    // distinctBy keeps the published row.
    for ((item, tab) in published.orEmpty().map { it to WorkTab.Published } +
        unfinished.orEmpty().map { it to WorkTab.Drafts }) {
        when (item) {
            is PostWorkItem -> {
                // A claimed draft is folded into the server row and must not be added again as a
                // standalone row.
                val draft = byServerId[DraftKind.Post to item.id]?.also { claimed += it.localId }
                works += postWork(item, draft, tab)
            }
            is TestWorkItem -> {
                val draft = byServerId[DraftKind.Test to item.id]?.also { claimed += it.localId }
                works += testWork(item, draft, tab)
            }
            is UnknownWorkItem -> {
                val work = UnknownWork(item.kind, tab)
                // getOrPut keeps the first unknown work per key, and the LinkedHashMap keeps
                // first-seen order for the rows appended after the sort.
                unknownWorks.getOrPut(work.key) { work }
            }
        }
    }

    // Unclaimed drafts stand alone. Before the unfinished list is known every
    // unclaimed draft is kept; afterwards a draft with a server id is kept only
    // while it still carries a local mark.
    local.filter { it.localId !in claimed && (unfinished == null || it.serverId == null || markOf(it) != null) }
        .forEach { works += localWork(it) }

    // The first row for each key wins.
    return works.distinctBy { it.key }.sortedByDescending { it.updatedAt } + unknownWorks.values
}

private fun postWork(item: PostWorkItem, draft: Draft?, otherwise: WorkTab): AuthorWork {
    // An unrecognised status keeps its raw value and falls back to the tab of the list the item
    // came from.
    val stage = when (val status = PostStatusId.fromRaw(item.status)) {
        PostStatusId.Draft -> WorkStage.Draft
        PostStatusId.Pending -> WorkStage.Review
        PostStatusId.Rejected -> WorkStage.Rejected(item.rejectionReason)
        PostStatusId.Published -> WorkStage.Published(scheduled = false)
        PostStatusId.Scheduled -> WorkStage.Published(scheduled = true)
        is PostStatusId.Unknown -> WorkStage.Unknown(status.raw, otherwise)
    }
    return AuthorWork(
        kind = DraftKind.Post,
        serverId = item.id,
        localId = draft?.localId,
        title = unsentTitle(draft) ?: item.title.orEmpty(),
        cover = item.cover,
        stage = stage,
        hasLiveDraft = item.hasLiveDraft,
        questionCount = null,
        updatedAt = latest(item.updatedAt, draft),
        local = draft?.let(::markOf),
    )
}

private fun testWork(item: TestWorkItem, draft: Draft?, otherwise: WorkTab): AuthorWork {
    val stage = when (val status = TestStatusId.fromRaw(item.status)) {
        TestStatusId.Draft -> WorkStage.Draft
        TestStatusId.Pending -> WorkStage.Review
        TestStatusId.Rejected -> WorkStage.Rejected(item.rejectionReason)
        TestStatusId.Published -> WorkStage.Published(scheduled = false)
        is TestStatusId.Unknown -> WorkStage.Unknown(status.raw, otherwise)
    }
    return AuthorWork(
        kind = DraftKind.Test,
        serverId = item.id,
        localId = draft?.localId,
        title = unsentTitle(draft) ?: item.title,
        cover = item.cover,
        stage = stage,
        hasLiveDraft = false,
        questionCount = item.questionCount,
        updatedAt = latest(item.updatedAt, draft),
        local = draft?.let(::markOf),
    )
}

private fun localWork(draft: Draft) = AuthorWork(
    kind = draft.kind,
    serverId = draft.serverId,
    localId = draft.localId,
    title = draft.title,
    cover = null,
    stage = if (draft.serverId == null) WorkStage.Draft else WorkStage.OnDevice,
    hasLiveDraft = false,
    questionCount = null,
    updatedAt = Instant.fromEpochMilliseconds(draft.updatedAt),
    local = markOf(draft),
)

/** The draft's title while it has unsent changes, else null. */
private fun unsentTitle(draft: Draft?): String? = draft?.takeIf { it.hasUnsent }?.title

/** The later of the server's time and the time of the draft's unsent changes. */
private fun latest(server: Instant, draft: Draft?): Instant {
    // Draft.updatedAt is epoch milliseconds; a draft without unsent changes never moves the time.
    val local = draft?.takeIf { it.hasUnsent }?.updatedAt?.let(Instant::fromEpochMilliseconds)
    // On equal times the server's time is kept.
    return if (local != null && local > server) local else server
}

private fun markOf(draft: Draft): LocalMark? = when (draft.state) {
    DraftState.Deleting -> LocalMark.Deleting
    DraftState.Conflict, DraftState.StateConflict -> LocalMark.Conflict
    DraftState.Gone -> LocalMark.Gone
    DraftState.Rejected -> LocalMark.Refused
    DraftState.Active, DraftState.Submitting ->
        when {
            // Never created on the server yet.
            draft.serverId == null -> LocalMark.NotCreated
            // A created draft with nothing unsent and no other state gets no mark.
            draft.hasUnsent -> LocalMark.Unsent
            else -> null
        }
}

/*
 * Opens post editor sessions from three entry points: a blank post, a server post id, or the local
 * id of a kept draft. Each entry first needs a current draft session and returns Locked without
 * one. A server post is read, the session is checked again, and then the post is either reported
 * as not editable or read-only, or adopted into a local draft bound to its id. Every path that
 * reaches an editable draft ends in start. Start decodes the draft's local text, builds the first
 * editor state and starts a session, with its own presence tracker, on the caller's scope.
 */
package media.respawn.shared.authoring.post

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.EditorPost
import media.respawn.shared.authoring.EditorMetaApi
import media.respawn.shared.authoring.EditorPostsApi
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftAccess
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.LocalDrop
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.UgcRules

/**
 * Factory for [PostEditorSession]s.
 *
 * Every entry takes the host's [scope] and builds the session on it.
 */
class PostEditors(
    posts: EditorPostsApi,
    meta: EditorMetaApi,
    drafts: Drafts,
    sync: DraftSync,
    sessions: DraftSessions,
    rules: UgcRules,
    clock: () -> Long,
    /** Allocates a unique id for each opened editor. */
    private val newInstanceId: () -> String,
    timing: PostEditorTiming = PostEditorTiming(),
) {
    /**
     * Bundles the collaborators and timing so that each session receives them as one value.
     */
    private val deps = PostEditorDeps(posts, meta, drafts, sync, sessions, rules, clock, timing)

    /** Opens an editor for a brand-new post. */
    suspend fun create(scope: CoroutineScope): PostEditorOpen {
        // Without a current draft session, nothing is created and Locked is returned.
        val session = deps.sessions.current() ?: return PostEditorOpen.Locked
        val content = PostContent.empty()
        // The empty content becomes the draft's first local text, with an empty title; no post is
        // passed on, so start takes its metadata as absent.
        return when (val access = deps.drafts.createUntouched(DraftKind.Post, PostDraftFormat.encode(content), "")) {
            is DraftAccess.Open -> start(access.draft, null, session, scope)
            DraftAccess.Locked -> PostEditorOpen.Locked
            DraftAccess.Missing -> PostEditorOpen.Missing
        }
    }

    /** Opens an editor for an existing post. */
    suspend fun open(postId: String, scope: CoroutineScope): PostEditorOpen =
        openOnline(postId, deps.sessions.current() ?: return PostEditorOpen.Locked, scope)

    /** Resumes a locally kept draft. */
    suspend fun resume(localId: String, scope: CoroutineScope): PostEditorOpen {
        val session = deps.sessions.current() ?: return PostEditorOpen.Locked
        val draft = when (val access = deps.drafts.open(localId)) {
            is DraftAccess.Open -> access.draft
            DraftAccess.Locked -> return PostEditorOpen.Locked
            DraftAccess.Missing -> return PostEditorOpen.Missing
        }
        // A draft of any other kind throws IllegalArgumentException here instead of returning a
        // result case.
        require(draft.kind == DraftKind.Post) { "Draft $localId is not a post" }
        // A draft with no server id opens straight from its local text. A draft with a server id
        // goes through the server read, so edit rights are checked again.
        val serverId = draft.serverId ?: return start(draft, null, session, scope)
        return openOnline(serverId, session, scope)
    }

    /** Drops a kept, unsent edit the editor could not open. */
    suspend fun dropKept(kept: KeptPostEdits): LocalDrop =
        deps.sync.dropLocal(kept.localId)

    private suspend fun openOnline(postId: String, session: DraftSession, scope: CoroutineScope): PostEditorOpen {
        val result = deps.posts.read(postId)
        // The session switched while the post was being read.
        if (deps.sessions.current() != session) return PostEditorOpen.Locked
        return when (result) {
            // A draft already bound to the post still opens; otherwise the failure is surfaced.
            is ApiResult.Failure -> when (val access = deps.drafts.byServerId(DraftKind.Post, postId)) {
                is DraftAccess.Open -> start(access.draft, null, session, scope)
                DraftAccess.Locked -> PostEditorOpen.Locked
                DraftAccess.Missing -> PostEditorOpen.Failed(result)
            }
            is ApiResult.Success -> {
                val post = result.value
                val meta = PostMeta.of(post)
                val access = deps.drafts.byServerId(DraftKind.Post, postId)
                // When the account can't edit, no draft is adopted; a draft already bound to the
                // post is passed on so its unsent edits can be kept.
                if (!post.capabilities.canEdit) return notEditable(meta, (access as? DraftAccess.Open)?.draft)
                // Only without a bound draft can a read-only body stop the open; a bound draft
                // always reaches adopt.
                if (access !is DraftAccess.Open) {
                    val content = PostContent.of(post)
                    if (content.body is OpenedBody.ReadOnly) return PostEditorOpen.ReadOnly(content, meta)
                }
                val remote = PostDraftTransport.remoteOf(post)
                // Adopt binds the remote copy to the post id under this session, and a missing
                // title becomes an empty string.
                when (val adopted = deps.drafts.adopt(DraftKind.Post, postId, remote, post.fields.title ?: "", session)) {
                    is DraftAccess.Open -> start(adopted.draft, post, session, scope)
                    DraftAccess.Locked -> PostEditorOpen.Locked
                    DraftAccess.Missing -> PostEditorOpen.Missing
                }
            }
        }
    }

    /** Reports a post this account can't edit, carrying any unsent local edits along. */
    private fun notEditable(meta: PostMeta, bound: Draft?): PostEditorOpen {
        val draft = bound ?: return PostEditorOpen.NotEditable(meta, null)
        // A bound draft with nothing unsent carries no kept edits.
        if (!draft.hasUnsent) return PostEditorOpen.NotEditable(meta, null)
        // If the local text can't be decoded, the result is UnsupportedFormat instead of
        // NotEditable.
        return when (val read = PostDraftFormat.decode(draft.local)) {
            is PostDraftRead.Read -> PostEditorOpen.NotEditable(meta,
                KeptPostEdits(draft.localId, read.content))
            is PostDraftRead.UnsupportedFormat -> PostEditorOpen.UnsupportedFormat(read.format)
        }
    }

    private fun start(draft: Draft, post: EditorPost?, session: DraftSession, scope: CoroutineScope): PostEditorOpen {
        // Undecodable local text stops here, before any state or session is built.
        val content = when (val read = PostDraftFormat.decode(draft.local)) {
            is PostDraftRead.Read -> read.content
            is PostDraftRead.UnsupportedFormat -> return PostEditorOpen.UnsupportedFormat(read.format)
        }
        val state = PostEditorState(
            draft.localId,
            draft.serverId,
            content,
            false,
            false,
            when {
                // An untouched draft keeps Untouched and skips saveStateOf.
                draft.untouched -> SaveState.Untouched
                else -> saveStateOf(draft)
            },
            post?.let(PostMeta::of),
            PresenceView.Unknown,
            when {
                // The order matters: a draft without a server id is NotOnServer even when a post
                // is given. A freshly read post supplies its poll. A bound draft opened after a
                // failed read gets NotLoaded.
                draft.serverId == null -> PollState.NotOnServer
                post != null -> PollState.Ready(post.poll)
                else -> PollState.NotLoaded
            },
        )
        // Each opened editor gets a fresh instance id for presence, and the session is started
        // before it is returned.
        return PostEditorOpen.Opened(PostEditorSession(deps, scope, session,
            PostPresence(deps.meta, newInstanceId(), deps.timing.presenceInterval), state, draft).also { it.start() })
    }
}

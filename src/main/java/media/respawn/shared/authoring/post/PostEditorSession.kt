package media.respawn.shared.authoring.post

import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.PendingRequest
import media.respawn.shared.authoring.drafts.RemoteDraft

private val CLOSING = setOf(DraftState.Submitting, DraftState.Deleting)

/** The save state shown for a stored draft. */
internal fun saveStateOf(draft: Draft): SaveState = when (draft.state) {
    DraftState.Active -> when {
        // A pending request outranks unsent edits, so a draft with both shows Applying or
        // Discarding rather than Pending.
        draft.pending is PendingRequest.Apply -> SaveState.Applying
        draft.pending is PendingRequest.Discard -> SaveState.Discarding
        draft.hasUnsent -> SaveState.Pending
        else -> SaveState.Saved
    }
    // A conflict without the site's version throws IllegalStateException, and so does a site
    // snapshot in a format this build did not write.
    DraftState.Conflict -> SaveState.Conflict(siteOf(checkNotNull(draft.site) { "A conflict keeps the site's version" }))
    // Here the site's version is optional, so a missing one stays null instead of failing.
    DraftState.StateConflict -> SaveState.StateConflict(draft.site?.let(::siteOf))
    DraftState.Gone -> SaveState.Gone
    DraftState.Rejected -> SaveState.Rejected(null, draft.failure)
    DraftState.Submitting -> SaveState.Submitting
    DraftState.Deleting -> SaveState.Deleting
}

/** One site's version, read into content. */
private fun siteOf(site: RemoteDraft): SiteVersion =
    SiteVersion(site.revision, contentOf(site.snapshot))

/** A snapshot read into content; a format this build did not write is an error. */
private fun contentOf(snapshot: DraftSnapshot): PostContent =
    when (val read = PostDraftFormat.decode(snapshot)) {
        is PostDraftRead.Read -> read.content
        is PostDraftRead.UnsupportedFormat -> error(
            "A post draft of format ${read.format} was not written by this build",
        )
    }

/** One cache over another: on shared keys the entries of [other] win. */
internal operator fun BodyDisplayCache.plus(other: BodyDisplayCache): BodyDisplayCache =
    BodyDisplayCache(
        media = media + other.media,
        videos = videos + other.videos,
        calendars = calendars + other.calendars,
        cellColors = cellColors + other.cellColors,
    )

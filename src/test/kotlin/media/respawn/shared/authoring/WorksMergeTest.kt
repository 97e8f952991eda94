/*
 * Checks mergeWorks, which builds the author's works list from the site's unfinished and published
 * rows and the local drafts. A draft that has a server id merges into the site row with that id
 * and takes its title and update time. A draft without one becomes a row of its own. Each row
 * carries a local mark saying whether it is unsent or not yet created on the site.
 */
package media.respawn.shared.authoring

import kotlin.time.Instant
import media.respawn.shared.api.models.PostWorkItem
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftState
import org.junit.Assert.assertEquals
import org.junit.Test

/** The works list: local drafts join the site's rows by server id, the rest stand on their own. */
class WorksMergeTest {

    /**
     * Builds a draft whose edited flag decides whether localSeq (2) runs ahead of syncedSeq (1),
     * which is what makes it unsent. A base revision is set only when there is a server id.
     */
    private fun draft(localId: String, serverId: String?, title: String, edited: Boolean, updatedAt: Long) = Draft(
        localId = localId, owner = "user-1", kind = DraftKind.Post, serverId = serverId, title = title,
        local = DraftSnapshot(1, "{}"), localSeq = if (edited) 2 else 1, baseRevision = serverId?.let { "r1" },
        syncedSeq = 1, createKey = "key-$localId", pending = null, site = null, state = DraftState.Active,
        failure = null, lastSentAt = null, retryAt = 0, createdAt = 0, updatedAt = updatedAt,
    )

    @Test
    fun anEditedDraftJoinsItsSiteRowAndANewOneStandsAlone() {
        // The site row p1 was last updated at 1,000 ms.
        val site = PostWorkItem("p1", "На сайте", null, null, "draft", null, false, Instant.fromEpochMilliseconds(1_000))
        val joined = draft("l1", "p1", "Правка", edited = true, updatedAt = 5_000)
        val fresh = draft("l2", null, "Новый", edited = true, updatedAt = 3_000)

        // Every row is cast to AuthorWork, so any other row type fails the test.
        val rows = mergeWorks(unfinished = listOf(site), published = emptyList(), local = listOf(joined, fresh))
            .map { it as AuthorWork }

        // The merged row is keyed post/p1 but shows the draft's title. The new draft's key is not
        // fixed by the test, so it is taken from the row itself.
        assertEquals(listOf("post/p1" to "Правка", rows[1].key to "Новый"), rows.map { it.key to it.title })
        // The merged row carries the draft's 5,000 ms, not the site's 1,000 ms.
        assertEquals(Instant.fromEpochMilliseconds(5_000), rows[0].updatedAt)
        // The edited draft with a server id is marked Unsent; the draft without one is marked
        // NotCreated.
        assertEquals(listOf("l1" to LocalMark.Unsent, "l2" to LocalMark.NotCreated), rows.map { it.localId to it.local })
    }
}

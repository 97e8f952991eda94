/*
 * Supplies the current draft session, possibly null, and a flow of changes.
 */
package media.respawn.shared.authoring.drafts

import kotlinx.coroutines.flow.Flow

interface DraftSessions {
    fun current(): DraftSession?

    val changes: Flow<DraftSession?>
}

/*
 * Renders the blocked-user row at a list index. It looks up that user's block status by id, opens
 * the profile by username and unblocks by passing the whole user object.
 */
package media.respawn.app.ui.blocks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import media.respawn.shared.api.models.BlockedUser
import media.respawn.shared.blocks.BlockStatus

/** Renders one blocked-user row, carrying whether that user's block status is being saved. */
class BlockedUserItem(
    private val items: List<BlockedUser>,
    private val statuses: Map<String, BlockStatus>,
    private val onOpenProfile: (String) -> Unit,
    private val onUnblock: (BlockedUser) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        // A user with no status entry gives null here, which `== true` turns into false, so the
        // row is shown as not unblocking.
        val saving = statuses[user.id]?.saving == true
        BlockedUserRow(
            user = user,
            unblocking = saving,
            onOpen = { onOpenProfile(user.username) },
            onUnblock = { onUnblock(user) },
        )
    }
}

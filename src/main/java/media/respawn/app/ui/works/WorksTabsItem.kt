/*
 * Draws one works-list row by index. An author work gets a row with open, delete and optional
 * actions callbacks, and an unknown work gets a row that opens the site.
 */
package media.respawn.app.ui.works

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.time.Instant
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.UnknownWork
import media.respawn.shared.authoring.WorkRow
import media.respawn.shared.authoring.WorksState

class WorksTabsItem(private val items: List<WorkRow>, private val now: Instant, private val state: WorksState, private val onOpen: (AuthorWork) -> Unit, private val onDelete: (AuthorWork) -> Unit, private val onActions: (AuthorWork) -> Unit, private val onOpenOnSite: () -> Unit) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val row = items[index]
        when (row) {
            is AuthorWork -> {
                val work = row

                // Remembered per callback and row, so the lambda stays the same object across
                // recompositions until either one changes.
                val openRow = remember(onOpen, row) {
                    { onOpen(work) }
                }

                val deleteRow = remember(onDelete, row) {
                    { onDelete(work) }
                }

                val rowActions = remember(onActions, row) {
                    { onActions(work) }
                }

                // The deleting flag is true while the state's deleting collection holds this
                // work's key. Actions are wired only when the work offers a profile pin, and null
                // is passed otherwise.
                WorkRow(
                    work, now, state.deleting.contains(work.key), openRow, deleteRow, onActions = if (work.offersProfilePin) rowActions else null,
                )
            }

            is UnknownWork -> UnknownWorkRow(onOpenOnSite)
        }
    }
}

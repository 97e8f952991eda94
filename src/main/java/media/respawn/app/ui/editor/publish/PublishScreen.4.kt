/*
 * Models, as a private sealed type, where a publish-checklist issue is placed: at a position given
 * by an index, in the editor, or nowhere. Because the interface is sealed, a `when` over it can
 * cover all three cases without an else branch.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.PostStatusId
import media.respawn.shared.authoring.post.PostMeta

// --- Publish checklist ---------------------------------------------------------------------------

private sealed interface IssuePlace {
    /**
     * Being a data class, two `Here` values with the same index compare equal; nothing here checks
     * that the index is in range.
     */
    data class Here(val index: Int) : IssuePlace
    /**
     * As a data object, there is one shared instance, and its `toString` gives just its name.
     */
    data object Editor : IssuePlace
    /**
     * Distinct from `Editor`, so code can match "no place" explicitly instead of using null.
     */
    data object Nowhere : IssuePlace
}

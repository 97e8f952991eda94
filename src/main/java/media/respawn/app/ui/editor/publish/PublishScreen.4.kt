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
     * CheckLine reads only which variant this is, to pick the button label; the index is not used
     * there.
     */
    data class Here(val index: Int) : IssuePlace
    data object Editor : IssuePlace
    data object Nowhere : IssuePlace
}

@Composable
private fun CheckLine(text: String, place: IssuePlace, onGo: () -> Unit) {
    val colors = RespawnTheme.colors
    Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.S2), verticalAlignment = Alignment.Top) {
        // The icon has no content description because the text beside it states the issue.
        Icon(RespawnIcons.Alert, null, Modifier.padding(top = 2.dp).size(16.dp), tint = colors.danger)
        // The weight lets the text take the remaining row width and wrap beside the icon.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(text, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            // Issues with no place to jump to get no button.
            val goLabel = when (place) {
                is IssuePlace.Here -> R.string.publish_issue_go_field
                IssuePlace.Editor -> R.string.publish_issue_go_text
                IssuePlace.Nowhere -> null
            }
            if (goLabel != null) {
                RespawnButton(stringResource(goLabel), onGo, variant = ButtonVariant.Text, size = ButtonSize.Small)
            }
        }
    }
}

// --- Rejection banner ----------------------------------------------------------------------------

@Composable
private fun RejectionBanner(meta: PostMeta?) {
    // A null meta or a null reason ends here with no banner; past this line meta is known
    // non-null.
    val reason = meta?.rejectionReason ?: return
    // The status gate is separate from the reason check, so a reason left on a post with any other
    // status shows no banner.
    if (PostStatusId.fromRaw(meta.status) != PostStatusId.Rejected) return
    RespawnBanner(
        message = reason,
        icon = RespawnIcons.Alert,
        tone = StateTone.Danger,
        contentDescription = stringResource(R.string.publish_rejected),
    )
}

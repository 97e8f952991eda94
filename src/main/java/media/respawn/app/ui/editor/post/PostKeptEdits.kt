/*
 * Shows a post's kept local edits as selectable plain text under a warning banner, with buttons to
 * copy, drop or open the post on the site. The plain text is derived once per kept value and
 * shared by the clipboard copy and the on-screen text. Copying runs in a coroutine because the
 * clipboard call suspends. Dropping only sets a saveable flag that shows a confirmation dialog,
 * and onDrop is called only from that dialog's confirm action.
 */
package media.respawn.app.ui.editor.post

import android.content.ClipData
import android.os.Build
import android.widget.Toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource

import kotlinx.coroutines.launch

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.KeptPostEdits
import media.respawn.shared.authoring.post.plainText

/**
 * A post's kept local edits. [kept.content] is rendered here as read-only plain text with recovery actions:
 * copy it out, drop it (after confirmation), or open the post on the site.
 */
@Composable
public fun KeptEditsView(
    kept: KeptPostEdits,
    onDrop: () -> Unit,
    onOpenOnSite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Keyed on kept, so plainText runs again only when a different kept value arrives; because the
    // same string feeds both the clipboard and the Text below, what is copied always matches what
    // is shown.
    val text: String = remember(kept) { kept.content.plainText() }
    val clipboard = LocalClipboard.current
    val context = LocalContext.current
    // setClipEntry is a suspend function, so the copy click needs a scope tied to this
    // composition; if the view leaves composition, a copy still in progress is cancelled with it.
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource is composable and cannot be called inside
    // the click lambda or the coroutine.
    val copyLabel: String = stringResource(R.string.editor_post_kept_copy_label)
    // Saveable so an open drop confirmation survives configuration changes such as rotation
    // instead of silently closing.
    var confirmDrop by rememberSaveable { mutableStateOf(false) }

    // Banner, buttons and text scroll together, so long kept edits never push the actions
    // off-screen permanently.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        RespawnBanner(
            text = stringResource(R.string.editor_post_kept_body),
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_post_kept_title),
            tone = StateTone.Warning,
        )
        // FlowRow wraps the buttons onto further lines when the width cannot fit all of them in
        // one row.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            RespawnButton(
                text = stringResource(R.string.editor_post_kept_copy),
                onClick = {
                    scope.launch {
                        clipboard.setClipEntry(ClipEntry(ClipData.newPlainText(copyLabel, text)))
                        // Older Android versions show no copy confirmation of their own.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                            // Runs only after setClipEntry returns; S_V2 is API level 32, so
                            // devices on API 33 or later skip this toast.
                            Toast.makeText(context, R.string.editor_post_kept_copied, Toast.LENGTH_SHORT).show()
                        }
                    }
                },
                variant = ButtonVariant.Tonal,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.copy,
            )
            // Does not drop anything itself; it only raises the flag that shows the confirmation
            // dialog below.
            RespawnButton(
                text = stringResource(R.string.editor_post_kept_drop),
                onClick = { confirmDrop = true },
                variant = ButtonVariant.TextDanger,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.trash,
            )
            // Passed straight through with no confirmation, since opening the site leaves the kept
            // edits untouched.
            RespawnButton(
                text = stringResource(R.string.editor_post_open_on_site),
                onClick = onOpenOnSite,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.external,
            )
        }
        HorizontalDivider(color = RespawnTheme.colors.divider)
        // The kept edits as plain text, selectable so they can also be copied by hand.
        SelectionContainer {
            Text(
                text = text,
                style = MaterialTheme.typography.bodyLarge,
                color = RespawnTheme.colors.textPrimary,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }

    // Placed after the Column rather than inside it, so the dialog is not part of the scrolling
    // content.
    if (confirmDrop) {
        // Both actions clear the flag; confirm clears it before calling onDrop, so the dialog
        // closes even if the caller keeps showing this view.
        RespawnConfirmDialog(
            title = stringResource(R.string.editor_post_kept_drop_title),
            body = stringResource(R.string.editor_post_kept_drop_body),
            confirmLabel = stringResource(R.string.editor_post_delete_confirm),
            onConfirm = {
                confirmDrop = false
                onDrop()
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmDrop = false },
            destructive = true,
            icon = RespawnIcons.trash,
        )
    }
}

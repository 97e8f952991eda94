/*
 * Shows a modal bottom sheet that edits one link in a rich text field, driven by a LinkDraft that
 * holds the address, optional link text and dofollow flag. LinkSheet owns the wiring to
 * RichTextFieldState: confirming applies the submitted link to the draft's target, removing clears
 * the link there, and both then dismiss the sheet. LinkSheetContent only reads and writes the
 * draft and reports the user's choice upward. Done runs draft.submit() first, and only a non-null
 * link reaches applyLink. The draft is read before onDismiss is called.
 */
package media.respawn.app.ui.editor.text

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.SwitchRow
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.TextMark

/** Test tag for the link address field. */
const val LINK_ADDRESS_TAG = "link-address"

/** Test tag for the dofollow switch. */
const val LINK_DOFOLLOW_TAG = "link-dofollow"

/** Test tag for the confirm action of the sheet. */
const val LINK_DONE_TAG = "link-done"

/** Test tag for the remove action of the sheet. */
const val LINK_REMOVE_TAG = "link-remove"

/**
 * The "insert / edit link" sheet. The "Text" field shows only when the draft edits the link
 * text. The dofollow switch is disabled, and shown off, when the draft cannot be dofollow; the
 * hint below it then changes accordingly.
 */
@Composable
fun LinkSheet(state: RichTextFieldState, draft: LinkDraft, onDismiss: () -> Unit) {
    // The three callbacks differ in effect: confirm and remove change the state before dismissing,
    // while close only dismisses and leaves the text untouched.
    RespawnModalBottomSheet(onDismissRequest = onDismiss) {
        LinkSheetContent(
            draft = draft,
            onDone = { link ->
                // Read the draft before the sheet is dismissed.
                val target = draft.target
                val text = draft.text.text.toString()
                state.applyLink(
                    target = target,
                    link = link,
                    newText = text.takeIf { draft.editsText },
                )
                onDismiss()
            },
            onRemove = {
                state.removeLink(draft.target)
                onDismiss()
            },
            onClose = onDismiss,
        )
    }
}

/**
 * Lays out the sheet body: a header row, then the form fields, then a wrapping row of actions. All
 * of them read the draft directly, so its state decides which fields and buttons appear and
 * whether they are enabled.
 */
@Composable
private fun LinkSheetContent(
    draft: LinkDraft,
    onDone: (TextMark.Link) -> Unit,
    onRemove: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier =
            Modifier
                // Scrolls when the keyboard shrinks the sheet: the actions stay reachable.
                .verticalScroll(rememberScrollState())
                // Keeps the content above the keyboard and the bottom system insets.
                .imePadding()
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
    ) {
        // The title takes all width left over by the close button, so the button stays pinned to
        // the end.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Marked as a heading for accessibility services, so the sheet's title can be reached
            // by heading navigation.
            Text(
                text = stringResource(R.string.editor_link_title),
                modifier = Modifier.weight(1f).semantics { heading() },
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            RespawnIconButton(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.action_close),
                onClick = onClose,
            )
        }
        Column(
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // The address field is the only field that is always shown, and its contents gate the
            // Done button below.
            RespawnTextField(
                state = draft.address,
                label = stringResource(R.string.editor_link_address),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .testTag(LINK_ADDRESS_TAG)
                        // Validates a typed address once the field loses focus.
                        .onFocusChanged {
                            // An empty field is not checked here; whatever the check sets surfaces
                            // as addressError, which shows the error text below the field.
                            if (!it.isFocused && draft.address.text.isNotEmpty()) draft.checkAddress()
                        },
                errorText =
                    stringResource(R.string.editor_link_address_error)
                        .takeIf { draft.addressError },
                keyboardOptions =
                    KeyboardOptions(
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Uri,
                        imeAction = if (draft.editsText) ImeAction.Next else ImeAction.Done,
                    ),
            )
            // The text field appears only when the draft edits the link text, which matches the
            // newText rule in LinkSheet.
            if (draft.editsText) {
                RespawnTextField(
                    state = draft.text,
                    label = stringResource(R.string.editor_link_text),
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                )
            }
            // The switch shows dofollow && dofollowEnabled. When the draft cannot be dofollow, it
            // is shown off, but draft.dofollow keeps its stored value, and only user toggles write
            // to it.
            val dofollowEnabled = draft.canDofollow
            SwitchRow(
                title = stringResource(R.string.editor_link_dofollow),
                checked = draft.dofollow && dofollowEnabled,
                onCheckedChange = { draft.dofollow = it },
                modifier = Modifier.testTag(LINK_DOFOLLOW_TAG),
                supportingText =
                    stringResource(
                        if (dofollowEnabled) {
                            // The supporting text follows the same flag: the regular hint when the
                            // switch is usable, and the alternative string when it is disabled.
                            R.string.editor_link_dofollow_hint
                        } else {
                            R.string.editor_link_dofollow_internal
                        },
                    ),
                enabled = dofollowEnabled,
            )
        }
        // Buttons are packed toward the end with s2 gaps and wrap onto a new line when the sheet
        // is too narrow to fit them side by side.
        FlowRow(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RespawnSpacing.gutter)
                    .padding(top = RespawnSpacing.s4, bottom = RespawnSpacing.s3),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2, Alignment.End),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // Remove appears only when the draft allows removal, and it uses the danger style.
            if (draft.canRemove) {
                RespawnButton(
                    text = stringResource(R.string.editor_link_remove),
                    onClick = onRemove,
                    modifier = Modifier.testTag(LINK_REMOVE_TAG),
                    variant = ButtonVariant.TextDanger,
                )
            }
            // Done stays disabled while the address is blank. When submit() returns null, onDone
            // is skipped and the sheet stays open.
            RespawnButton(
                text = stringResource(R.string.editor_link_done),
                onClick = { draft.submit()?.let(onDone) },
                modifier = Modifier.testTag(LINK_DONE_TAG),
                enabled = draft.address.text.isNotBlank(),
            )
        }
    }
}

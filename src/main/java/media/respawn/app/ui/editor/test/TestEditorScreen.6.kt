package media.respawn.app.ui.editor.test

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.authoring.drafts.DraftEdit
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.test.TestEditOutcome
import media.respawn.shared.authoring.test.TestEditorState

@Composable
private fun EditorTabRow(
    tab: TestEditorTab,
    labels: List<String>,
    colors: RespawnColors,
    onSelect: (TestEditorTab) -> Unit,
) {
    // The selected index and the indicator offset both come from the enum ordinal, so tab
    // positions follow the declaration order of TestEditorTab.
    PrimaryScrollableTabRow(
        selectedTabIndex = tab.ordinal,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(tab.ordinal, matchContentSize = true),
                height = 3.dp,
                color = colors.primary,
                shape = RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp),
            )
        },
        divider = {
            HorizontalDivider(thickness = 1.dp, color = colors.divider)
        },
    ) {
        // Labels must match TestEditorTab.entries one for one. An extra label would make
        // entries[index] throw when clicked, and a missing one hides its tab.
        labels.forEachIndexed { index, label ->
            Tab(
                selected = index == tab.ordinal,
                // Labels are laid out in the order of TestEditorTab.entries.
                onClick = { onSelect(TestEditorTab.entries[index]) },
                text = {
                    Text(
                        text = label,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelLarge,
                    )
                },
                selectedContentColor = colors.primary,
                unselectedContentColor = colors.textMuted,
            )
        }
    }
}

/**
 * Both conflict states count, so either one shows the same conflict banner.
 */
private fun hasConflict(state: TestEditorState): Boolean =
    state.draftState == DraftState.Conflict || state.draftState == DraftState.StateConflict

/**
 * This repeats each condition under which EditorNotices draws a banner. Keep the two in step so
 * the answer matches what is drawn.
 */
private fun hasNotices(view: TestEditorView): Boolean =
    view.deleteProblem != null ||
        view.refusedEdit != null ||
        view.state.copiedTo != null ||
        readOnlyNoticeOf(view.state) != null ||
        hasConflict(view.state)

@Composable
private fun EditorNotices(view: TestEditorView, actions: TestEditorActions) {
    val state = view.state
    val notice = readOnlyNoticeOf(state)
    val hasConflict = hasConflict(state)
    // Banners stack in a fixed order: delete problem, refused edit, copy, read-only notice, then
    // conflict. Several can show at once.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        view.deleteProblem?.let {
            DeleteProblemBanner(it, actions.retryDelete, actions.dismissDeleteProblem)
        }
        view.refusedEdit?.let {
            RefusedEditBanner(it, actions.dismissRefusedEdit)
        }
        if (state.copiedTo != null) {
            // This banner uses the dismiss label of the refused-edit banner.
            RespawnBanner(
                title = stringResource(R.string.editor_test_copy_title),
                message = stringResource(R.string.editor_test_copy_body),
                icon = RespawnIcons.smartphone,
                tone = StateTone.Info,
                actions = listOf(
                    StateAction(
                        stringResource(R.string.editor_edit_refused_dismiss),
                        actions.dismissCopy,
                        ButtonVariant.Text,
                    ),
                ),
            )
        }
        when (notice) {
            is ReadOnlyNotice.Unsupported -> {
                // Only the first reason is shown. The reasons list must not be empty, or first()
                // throws.
                RespawnBanner(
                    title = stringResource(R.string.editor_test_readonly_title),
                    message = stringResource(readOnlyText(notice.reasons.first())),
                    icon = RespawnIcons.lock,
                    tone = StateTone.Info,
                    actions = listOf(
                        StateAction(
                            stringResource(R.string.editor_test_open_site),
                            actions.openOnSite,
                            ButtonVariant.Text,
                        ),
                    ),
                )
            }
            // There is no action here, unlike the unsupported case, which links to the site.
            ReadOnlyNotice.NotAllowed -> {
                RespawnBanner(
                    title = stringResource(R.string.editor_test_forbidden_title),
                    message = stringResource(R.string.editor_test_forbidden_body),
                    icon = RespawnIcons.lock,
                    tone = StateTone.Info,
                )
            }
            // No notice means the test is editable, so no banner is drawn.
            null -> {}
        }
        // This can appear alongside a read-only notice, because the two are checked independently.
        if (hasConflict) {
            RespawnBanner(
                title = stringResource(R.string.editor_status_conflict),
                message = stringResource(R.string.editor_test_conflict_body),
                icon = RespawnIcons.alert,
                tone = StateTone.Danger,
                actions = listOf(
                    StateAction(
                        stringResource(R.string.editor_test_conflict_choose),
                        actions.chooseVersion,
                        ButtonVariant.Text,
                    ),
                ),
            )
        }
    }
}

@Composable
private fun RefusedEditBanner(outcome: TestEditOutcome, onDismiss: () -> Unit) {
    // A closed draft explains the refusal by the state it is in; otherwise a lock or a generic reason.
    val text = when (((outcome as? TestEditOutcome.Refused)?.edit as? DraftEdit.Closed)?.state) {
        DraftState.Submitting -> R.string.editor_edit_refused_submitting
        DraftState.Deleting -> R.string.editor_edit_refused_deleting
        else -> if ((outcome as? TestEditOutcome.Refused)?.edit == DraftEdit.Locked) {
            R.string.editor_edit_refused_locked
        } else {
            R.string.editor_edit_refused_other
        }
    }
    RespawnBanner(
        title = stringResource(R.string.editor_edit_refused_title),
        message = stringResource(text),
        icon = RespawnIcons.alert,
        tone = StateTone.Warning,
        actions = listOf(
            StateAction(
                stringResource(R.string.editor_edit_refused_dismiss),
                onDismiss,
                ButtonVariant.Text,
            ),
        ),
    )
}

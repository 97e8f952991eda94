package media.respawn.app.ui.editor.test

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.editor.common.SaveStatus
import media.respawn.app.ui.editor.common.SaveStatusLabel
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.TestDocument

@Composable
fun EditorStatusLine(status: SaveStatus?, uploading: Boolean, actions: TestEditorActions) {
    // A null status means nothing is drawn at all, including the retry, recreate and save-now
    // actions.
    if (status == null) return
    SaveStatusLabel(
        status = status,
        onRetry = actions.retry,
        onRecreate = actions.recreate,
        onSaveNow = actions.save.takeIf { !uploading },
        modifier = Modifier.padding(
            start = 60.dp,
            end = RespawnSpacing.gutter,
            bottom = RespawnSpacing.s2,
        ),
    )
}

@Composable
private fun EditorMenu(menu: TestEditorMenu, actions: TestEditorActions) {
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.More,
            contentDescription = stringResource(R.string.editor_test_menu),
            onClick = { expanded = true },
        )
        // With both menu flags false the menu still opens, but empty.
        RespawnDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            if (menu.versions) {
                // The click lambda is remembered per actions instance, so it is rebuilt only when
                // actions changes.
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_versions),
                    icon = RespawnIcons.Refresh,
                    onClick = remember(actions) {
                        {
                            // The menu collapses before the action runs.
                            expanded = false
                            actions.showVersions()
                        }
                    },
                )
            }
            if (menu.delete) {
                // The divider appears only when both items are shown.
                if (menu.versions) RespawnDivider()
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_delete_test),
                    icon = RespawnIcons.Trash,
                    destructive = true,
                    onClick = remember(actions) {
                        {
                            expanded = false
                            actions.delete()
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun EditorTabRow(
    document: TestDocument,
    tab: TestEditorTab,
    onSelect: (TestEditorTab) -> Unit,
) {
    val colors = RespawnTheme.colors
    // Labels are built in TestEditorTab.entries order, so list position equals tab.ordinal. The
    // selected index and the tabs drawn below rely on that match.
    val tabs = TestEditorTab.entries.map { entryTab ->
        when (entryTab) {
            TestEditorTab.About -> stringResource(R.string.editor_test_tab_about)
            // Each label carries a count, e.g. a document with 3 questions gets the count 3
            // formatted into the Questions label.
            TestEditorTab.Questions -> stringResource(R.string.editor_test_tab_questions, document.questions.size)
            TestEditorTab.Results -> stringResource(R.string.editor_test_tab_results, document.results.size)
            TestEditorTab.Submit -> stringResource(R.string.editor_test_tab_submit)
        }
    }
    PrimaryScrollableTabRow(
        selectedTabIndex = tab.ordinal,
        containerColor = colors.background,
        contentColor = colors.primary,
        edgePadding = RespawnSpacing.s2,
        indicator = { editorTabRowIndicator(tab, colors, this) },
        divider = { editorTabRowDivider(colors) },
    ) {
        editorTabRowTabs(tabs, tab, colors, onSelect)
    }
}

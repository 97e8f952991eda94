package media.respawn.app.ui.editor.test

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.SaveStatus
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.app.ui.editor.common.showsOfflineStrip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.test.ElementKey

// Lays out the test editor page for the selected tab: the top bar, the status line,
// the tab row and the notices, or the question editor when a question is open.
@Composable
fun TestEditorContent(
    view: TestEditorView,
    tab: TestEditorTab,
    question: ElementKey?,
    actions: TestEditorActions,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    // An open question replaces the whole page, bar and tabs included.
    // A key that does not match a stored question falls back to the tab.
    val openQuestion = question?.takeIf { key ->
        view.document.questions.any { it.key == key }
    }
    val status = saveStatusOf(view.state)
    // Built once and handed to whichever page is shown; null when hasNotices is false, so that
    // page gets no notices slot at all.
    val notices: (@Composable () -> Unit)? = if (hasNotices(view)) {
        { EditorNotices(view, actions) }
    } else {
        null
    }

    Column(modifier.fillMaxSize().background(colors.background)) {
        if (openQuestion != null) {
            // The question editor gets the same save status and notices, so both stay available
            // after the tab page is replaced.
            TestQuestionEditor(view, openQuestion, actions, status, notices)
        } else {
            EditorBar(view.document.info.title, status, view.uploading, testEditorMenuOf(view.state), actions)
            EditorTabRow(view.document, tab, actions.selectTab)
            if (status.showsOfflineStrip) EditorOfflineStrip()
            // Weight 1 gives the tab body whatever height is left after the bar, the tab row and
            // the optional offline strip.
            Box(Modifier.weight(1f)) {
                when (tab) {
                    TestEditorTab.About -> TestAboutTab(view, actions, notices)
                    TestEditorTab.Questions -> TestQuestionsTab(view, actions, notices)
                    TestEditorTab.Results -> TestResultsTab(view, actions, notices)
                    TestEditorTab.Submit -> TestSubmitTab(view, actions, notices)
                }
            }
        }
    }
}

/**
 * Emits two children into the caller's Column: the top bar, then the status line beneath it.
 */
@Composable
private fun EditorBar(
    title: String,
    status: SaveStatus,
    uploading: Boolean,
    menu: TestEditorMenu,
    actions: TestEditorActions,
) {
    RespawnTopAppBar(
        title = title.ifBlank { stringResource(R.string.editor_test_bar) },
        navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.editor_test_close), actions.close),
        actions = {
            if (menu.any) EditorMenu(menu, actions)
        },
    )
    EditorStatusLine(status, uploading, actions)
}

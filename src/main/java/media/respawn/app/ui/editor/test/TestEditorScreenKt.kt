package media.respawn.app.ui.editor.test

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import media.respawn.app.ui.editor.common.ExitEditorDialog
import media.respawn.app.ui.editor.common.ExitPrompt
import media.respawn.app.ui.editor.common.TestVersionScreen
import media.respawn.app.ui.editor.common.VersionChoiceScreen
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.rememberImagePicker
import media.respawn.app.ui.editor.common.versionChoiceOf
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditorClosed
import media.respawn.shared.authoring.test.TestEditorSession
import media.respawn.shared.net.ApiResult

/**
 * Hosts one test editor session: its document editor, the remembered tab, dialog and version
 * state, and the actions handed to the editor content.
 */
@Composable
private fun TestEditorHost(
    session: TestEditorSession,
    environment: TestEditorEnvironment,
    onClose: () -> Unit,
    onClosed: (TestEditorClosed) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // A new editor is built only when the session changes, and it shares this composition's scope.
    val editor = remember(session) { TestDocumentEditor(session.state, session::edit, environment, environment.clock, scope) }
    // The session is released when the host leaves composition or a different session replaces it.
    DisposableEffect(session) { onDispose(session::release) }
    val state by session.state.collectAsState()
    var tab by rememberSaveable { mutableStateOf(TestEditorTab.About) }
    // Kept as the key's plain string and wrapped back into an ElementKey when passed to the
    // content.
    var selectedKeyValue by rememberSaveable { mutableStateOf<String?>(null) }
    var showChoice by remember { mutableStateOf(false) }
    var chosenSide by remember { mutableStateOf<VersionSide?>(null) }
    var comparing by remember { mutableStateOf<VersionSide?>(null) }
    var preparing by remember { mutableStateOf(false) }
    var exitPrompt by remember { mutableStateOf<ExitPrompt?>(null) }
    var acceptingRules by remember { mutableStateOf(false) }
    var categories by remember { mutableStateOf<CategoriesState>(CategoriesState.Loading) }
    var reloadKey by remember { mutableIntStateOf(0) }
    var imageSlot by rememberSaveable(stateSaver = TestImageSlotSaver) { mutableStateOf<TestImageSlot?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var deleteFailure by remember { mutableStateOf<ApiResult.Failure?>(null) }
    var versionsOpen by rememberSaveable { mutableStateOf(false) }
    // Held through rememberUpdatedState so the close effect and the submitted screen call the
    // latest callback without restarting the effect.
    val closedNow by rememberUpdatedState(onClosed)
    // Submitted is reported from its own screen below; every other close is reported right away
    LaunchedEffect(state.closed) {
        state.closed?.takeIf { it != TestEditorClosed.Submitted }?.let(closedNow)
    }
    LaunchedEffect(reloadKey) {
        // Each bump of reloadKey restarts the load, and the state goes back to Loading first so a
        // retry shows progress.
        categories = CategoriesState.Loading
        categories = when (val result = environment.categories()) {
            is ApiResult.Success -> CategoriesState.Loaded(result.value)
            is ApiResult.Failure -> CategoriesState.Failed(result)
        }
    }
    // The picked image goes to the slot stored before the picker opened; if no slot is stored, the
    // result is dropped.
    val pickImage = rememberImagePicker { check -> imageSlot?.let { editor.upload(it, check) } }
    val close: () -> Unit = {
        scope.launch {
            // Pending edits are flushed before leaving so nothing typed just before closing is
            // lost.
            editor.flush()
            onClose()
        }
    }
    val delete: () -> Unit = {
        scope.launch { deleteFailure = session.delete() as? ApiResult.Failure }
    }
    val requestExit: () -> Unit = {
        val prompt = editor.exitPrompt(state)
        if (prompt != null) {
            exitPrompt = prompt
        } else {
            close()
        }
    }
    val choice = versionChoiceOf(state)?.takeIf { showChoice }
    // the side being viewed and its document, only while the version choice is showing
    val versionChanges: Pair<VersionSide, TestDocument>? = comparing?.takeIf { choice != null }?.let { side ->
        (if (side == VersionSide.Mine) state.document else state.conflict?.site)?.let { side to it }
    }
    // back steps out of the innermost open layer before asking to leave the editor
    BackHandler {
        when {
            versionChanges != null -> comparing = null
            choice != null -> showChoice = false
            selectedKeyValue != null -> selectedKeyValue = null
            else -> requestExit()
        }
    }
    // The submitted screen replaces the whole editor, and the early return means the autopost
    // loader and every dialog below stop being composed.
    if (state.closed == TestEditorClosed.Submitted) {
        TestSubmittedScreen(state.capabilities?.canPublish) { closedNow(TestEditorClosed.Submitted) }
        return
    }

    // Rebuilt only when the server id changes; a test with no server id has no autopost.
    val autopost = remember(state.serverId) { state.serverId?.let { environment.autopost(it, scope) } }
    LaunchedEffect(autopost) { autopost?.load() }
    val autopostState = autopost?.state?.collectAsState()?.value

    TestEditorContent(
        TestEditorView(
            state,
            editor.document,
            editor.display,
            editor.uploads.states,
            categories,
            deleteFailure,
            editor.refused,
            autopostState,
        ),
        tab,
        selectedKeyValue?.let(::ElementKey),
        TestEditorActions(
            editor::edit,
            { slot ->
                imageSlot = slot
                // The slot must be stored before launching the picker, since the picker's result
                // callback reads it.
                pickImage()
            },
            editor::removeImage,
            editor.uploads::retry,
            editor.uploads::cancel,
            editor.uploads.clock,
            { reloadKey += 1 },
            { key: ElementKey ->
                tab = TestEditorTab.Questions
                // Picking an element always switches to the Questions tab so the selection is
                // visible.
                selectedKeyValue = key.value
            },
            { selectedKeyValue = null },
            { next: TestEditorTab ->
                tab = next
                // A tab change drops the selection, since it belongs to the Questions tab.
                selectedKeyValue = null
            },
            {
                scope.launch {
                    // Flushed first so the submit goes out after the latest local edits.
                    editor.flush()
                    session.submit()
                }
            },
            session::retry,
            {
                // Reopening the choice starts with no side picked and no comparison showing.
                chosenSide = null
                comparing = null
                showChoice = true
            },
            { state.serverId?.let { onOpenUrl(environment.previewUrl(it)) } },
            requestExit,
            { versionsOpen = true },
            { confirmDelete = true },
            delete,
            { deleteFailure = null },
            { scope.launch { session.copy() } },
            {
                scope.launch {
                    // Flushed first so the publish goes out after the latest local edits.
                    editor.flush()
                    session.publish()
                }
            },
            session::dismissCopy,
            editor::dismissRefused,
            { autopost?.set(it) },
            { autopost?.load() },
        ),
    )
    if (choice != null) {
        if (versionChanges == null) {
            VersionChoiceScreen(
                choice,
                chosenSide,
                { chosenSide = it },
                { comparing = it },
                { side ->
                    scope.launch {
                        preparing = true
                        // Resolves against the local document as it stands now, including
                        // unflushed edits.
                        session.resolve(side, editor.document)
                        preparing = false
                        showChoice = false
                    }
                },
                { showChoice = false },
                busy = preparing,
            )
        } else {
            val (side, document) = versionChanges
            TestVersionScreen(side, document, { comparing = null })
        }
    }
    // Versions open only for a test the server already knows.
    if (versionsOpen && state.serverId != null) {
        TestVersionsHost(session, environment, editor::flush, { versionsOpen = false })
    }
    if (confirmDelete) {
        DeleteTestDialog(
            state.serverId != null,
            {
                confirmDelete = false
                delete()
            },
            { confirmDelete = false },
        )
    }
    state.rules?.let { rules ->
        UgcRulesSheet(
            rules,
            UgcRulesContext.Test,
            acceptingRules,
            onOpenUrl,
            {
                scope.launch {
                    acceptingRules = true
                    session.acceptRules()
                    acceptingRules = false
                }
            },
            session::dismissRules,
        )
    }
    exitPrompt?.let { prompt ->
        ExitEditorDialog(
            prompt,
            { exitPrompt = null },
            {
                exitPrompt = null
                close()
            },
        )
    }
}

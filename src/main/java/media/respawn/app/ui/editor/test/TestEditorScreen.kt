/*
 * Opens a test document for editing and draws the whole editor around it. TestEditorScreen turns
 * the target into a TestEditorOpening through environment.editors. It shows a spinner or an
 * opening problem until the open succeeds, then hands the session to TestEditorHost. The host
 * builds a TestDocumentEditor over the session state and keeps the tab, the open question,
 * dialogs, the version choice and the image slot in remembered state. It passes a TestEditorView
 * and a TestEditorActions bundle of callbacks to TestEditorContent. Session calls such as save,
 * submit, keepMine and takeSite run in coroutines that call editor.flush() first, so pending local
 * edits reach the session before it acts.
 */
package media.respawn.app.ui.editor.test

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.ExitEditorDialog
import media.respawn.app.ui.editor.common.ExitPrompt
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.SaveStatus
import media.respawn.app.ui.editor.common.SaveStatusLabel
import media.respawn.app.ui.editor.common.TestVersionScreen
import media.respawn.app.ui.editor.common.UploadStatus
import media.respawn.app.ui.editor.common.VersionChoice
import media.respawn.app.ui.editor.common.VersionChoiceScreen
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.exitPromptOf
import media.respawn.app.ui.editor.common.rememberImagePicker
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.app.ui.editor.common.showsOfflineStrip
import media.respawn.app.ui.editor.common.versionChoiceOf
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.drafts.DraftEdit
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.ReadOnlyReason
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditOutcome
import media.respawn.shared.authoring.test.TestEditorClosed
import media.respawn.shared.authoring.test.TestEditorOpening
import media.respawn.shared.authoring.test.TestEditorSession
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.authoring.test.TestStatus
import media.respawn.shared.net.ApiResult

/**
 * Test tag strings for the save and submit controls; Compose UI tests locate nodes by matching
 * these exact values, so changing them breaks any test that looks them up.
 */
internal const val TEST_SAVE_TAG = "test-save"
internal const val TEST_SUBMIT_TAG = "test-submit"

/**
 * Picks at most one read-only notice, checked in order: a closed editor gets none, then any
 * unsupported reasons, then known capabilities that deny editing. For example, a state with
 * readOnly reasons and canEdit false yields Unsupported, because the reasons are checked first.
 */
internal fun readOnlyNoticeOf(state: TestEditorState): ReadOnlyNotice? {
    // Once the editor is closed, no read-only banner is shown, even if the state still carries
    // reasons.
    if (state.closed != null) return null
    val unsupported = state.readOnly
    if (unsupported.isNotEmpty()) return ReadOnlyNotice.Unsupported(unsupported)
    val caps = state.capabilities
    // Null capabilities produce no notice here, so only an explicit canEdit of false yields
    // NotAllowed.
    if (caps != null && !caps.canEdit) return ReadOnlyNotice.NotAllowed
    return null
}

/**
 * Chooses how the submit tab sends the test, checked in order. A Published document is always
 * InPlace whatever the capabilities say. Unknown capabilities give Send. Otherwise canPublish true
 * gives Publish and false gives Moderation.
 */
internal fun submitActionOf(state: TestEditorState): SubmitAction =
    when {
        state.document.status == TestStatus.Published -> SubmitAction.InPlace
        state.capabilities == null -> SubmitAction.Send
        // Capabilities are known by this branch, so a canPublish of false falls through to
        // Moderation.
        state.capabilities?.canPublish == true -> SubmitAction.Publish
        else -> SubmitAction.Moderation
    }

@Composable
public fun TestEditorScreen(
    environment: TestEditorEnvironment,
    target: TestEditorTarget,
    onClose: () -> Unit,
    onClosed: (TestEditorClosed) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // Coroutines launched through this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on environment and scope, so a new environment builds a new editors factory, while
    // recompositions reuse the same one.
    val editors = remember(environment, scope) { environment.editors(scope) }
    // The local id of a draft this specific `New` open created. Saved
    // so a config change or return from background reopens that exact
    // draft instead of creating another one: the stable local id is the whole dedupe.
    var createdLocalId by rememberSaveable(target) { mutableStateOf<String?>(null) }
    // Bumped by Retry to rerun the open.
    var attempt by remember { mutableIntStateOf(0) }
    // Null means the open is still running; it is drawn as the spinner below.
    var opening by remember { mutableStateOf<TestEditorOpening?>(null) }

    // Reruns when the target changes or Retry bumps the attempt.
    LaunchedEffect(target, attempt) {
        // Reset to null first, so a Retry shows the spinner again until the new result arrives
        // instead of the old problem.
        opening = null
        opening =
            when {
                // Reopen this open's own draft, never a fresh one.
                createdLocalId != null -> editors.openDraft(createdLocalId!!)
                // Reached only while no created id is recorded, that is on the first run for a New
                // target; later reruns for the same target take the branch above.
                target is TestEditorTarget.New -> editors.create(target.type)
                // Draft and Test targets carry their own stable id, so reopening them never
                // creates anything.
                target is TestEditorTarget.Draft -> editors.openDraft(target.localId)
                target is TestEditorTarget.Test -> editors.openTest(target.testId)
                else -> error("Unknown target $target")
            }
        // Record the draft this open created so recreation picks it up above.
        val session = (opening as? TestEditorOpening.Opened)?.session
        // Only a New open records its id; the check on session also skips every opening that is
        // not Opened.
        if (target is TestEditorTarget.New && session != null) {
            // Reads the session's state once at open; this localId is what rememberSaveable
            // persists across recreation.
            createdLocalId = session.state.value.localId
        }
    }

    // Copied into a local val because a delegated var cannot be smart cast in the checks below.
    val current = opening
    if (current is TestEditorOpening.Opened) {
        // Returning here keeps the opening frame from drawing on top of the editor.
        TestEditorHost(current.session, environment, onClose, onClosed, onOpenUrl)
        return
    }
    // Null still means the open is in flight, including right after a Retry reset it.
    if (current == null) {
        OpeningFrame(onClose) {
            CircularProgressIndicator(Modifier.testTag("test-loading"))
        }
        return
    }
    // Missing, Locked, UnsupportedFormat and Failed all land here; Retry bumps attempt, which
    // re-keys the LaunchedEffect above and runs the open again.
    OpeningFrame(onClose) { OpeningProblem(current) { attempt++ } }
}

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
    // Work launched here (flush, save, submit, delete) is cancelled when the host leaves
    // composition.
    val scope = rememberCoroutineScope()
    // One TestDocumentEditor per session: it reads session.state and writes through session.edit,
    // and a new session builds a new editor.
    val editor = remember(session) { TestDocumentEditor(session.state, session::edit, environment, environment.clock, scope) }
    // The session is closed when the host leaves composition or a different session replaces it.
    DisposableEffect(session) { onDispose(session::close) }
    // Recomposes the host on every new session state.
    val state by session.state.collectAsState()
    // Tab and open question survive configuration changes; the question is kept as its key's
    // String value and rewrapped with ElementKey when passed down.
    var tab by rememberSaveable { mutableStateOf(TestEditorTab.About) }
    var selectedKeyValue by rememberSaveable { mutableStateOf<String?>(null) }
    // Gates the version choice screen; it takes effect only while versionChoiceOf(state) also
    // returns a choice.
    var showChoice by remember { mutableStateOf(false) }
    // The side highlighted in the version choice screen before it is applied.
    var chosenSide by remember { mutableStateOf<VersionSide?>(null) }
    // The side whose document is being previewed from the choice screen; null shows the choice
    // itself.
    var comparing by remember { mutableStateOf<VersionSide?>(null) }
    // True while keepMine or takeSite runs; passed to the choice screen as busy.
    var preparing by remember { mutableStateOf(false) }
    var exitPrompt by remember { mutableStateOf<ExitPrompt?>(null) }
    // True while acceptRules runs, so the rules sheet can show it as busy.
    var acceptingRules by remember { mutableStateOf(false) }
    // Starts as Loading and is replaced by the effect keyed on reloadKey below.
    var categories by remember { mutableStateOf<CategoriesState>(CategoriesState.Loading) }
    // Bumped by the categories retry action to rerun the load.
    var reloadKey by remember { mutableIntStateOf(0) }
    // The slot the image picker was opened for, saved with TestImageSlotSaver so it survives
    // recreation; the picker result is applied to whatever slot is stored when it arrives.
    var imageSlot by rememberSaveable(stateSaver = TestImageSlotSaver) { mutableStateOf<TestImageSlot?>(null) }
    var confirmDelete by remember { mutableStateOf(false) }
    var deleteFailure by remember { mutableStateOf<DeleteProblem?>(null) }
    // Saveable, so the versions screen stays open across configuration changes.
    var versionsOpen by rememberSaveable { mutableStateOf(false) }
    // Lets the effects below call the latest onClosed without restarting when the caller passes a
    // new lambda.
    val closedNow by rememberUpdatedState(onClosed)
    // Submitted is reported from its own screen below; every other close is reported right away
    LaunchedEffect(state.closed) {
        // Keyed on state.closed, so each change to a non-Submitted close value is reported once.
        state.closed?.takeIf { it != TestEditorClosed.Submitted }?.let(closedNow)
    }
    // Each reloadKey value runs one load; a change cancels a load still in flight and starts a new
    // one.
    LaunchedEffect(reloadKey) {
        // Shows Loading again on a retry before the new result replaces it.
        categories = CategoriesState.Loading
        categories = when (val result = environment.categories()) {
            is ApiResult.Success -> CategoriesState.Loaded(result.value)
            is ApiResult.Failure -> CategoriesState.Failed(result)
        }
    }
    // Uploads the picked image into the stored slot; with no slot stored, the result is dropped.
    val pickImage = rememberImagePicker { check -> imageSlot?.let { editor.upload(it, check) } }
    // Flushes pending edits before onClose, so leaving never drops the last local change.
    val close: () -> Unit = {
        scope.launch {
            editor.flush()
            onClose()
        }
    }
    // Whatever deleteProblemOf returns for the delete result becomes the problem shown in the
    // notices.
    val delete: () -> Unit = {
        scope.launch { deleteFailure = deleteProblemOf(session.delete()) }
    }
    // exitPromptOf decides from the save status and whether an upload is running. A non-null
    // prompt opens the exit dialog; null leaves right away through close.
    val requestExit: () -> Unit = {
        val prompt = exitPromptOf(saveStatusOf(state), editor.uploading)
        if (prompt != null) {
            exitPrompt = prompt
        } else {
            close()
        }
    }
    // The choice is shown only when the state offers one and the user asked for it.
    val choice = versionChoiceOf(state)?.takeIf { showChoice }
    // the side being viewed and its document, only while the version choice is showing
    val versionChanges: Pair<VersionSide, TestDocument>? = comparing?.takeIf { choice != null }?.let { side ->
        (if (side == VersionSide.Mine) state.document else state.conflict?.site)?.let { side to it }
    }
    // back steps out of the innermost open layer before asking to leave the editor
    BackHandler {
        // The order follows the layer nesting. For example, while previewing a side from the
        // choice screen with a question open, the first back clears comparing, the second hides
        // the choice and the third closes the question. Only the fourth back asks to leave.
        when {
            versionChanges != null -> comparing = null
            choice != null -> showChoice = false
            selectedKeyValue != null -> selectedKeyValue = null
            else -> requestExit()
        }
    }
    // The submitted screen replaces the editor entirely; returning here also skips the autopost
    // setup below.
    if (state.closed == TestEditorClosed.Submitted) {
        // Passes canPublish as it stands, so unknown capabilities (null) pick the neutral
        // submitted text.
        TestSubmittedScreen(state.capabilities?.canPublish) { closedNow(TestEditorClosed.Submitted) }
        return
    }

    // No autopost controller until the state has a serverId; a new serverId builds a new one.
    val autopost = remember(state.serverId) { state.serverId?.let { environment.autopost(it, scope) } }
    // Loads the autopost state whenever the controller changes; a null controller does nothing.
    LaunchedEffect(autopost) { autopost?.load() }
    // Null both when there is no controller and before its state has been collected.
    val autopostState = autopost?.state?.collectAsState()?.value

    // View and actions are built positionally, so the argument order must match the TestEditorView
    // and TestEditorActions constructors. Swapping two lambdas of the same type there would
    // compile but rewire the callbacks.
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
                // The slot is stored before the picker opens, so the picker callback above finds
                // it.
                pickImage()
            },
            editor::removeImage,
            editor.uploads::retry,
            editor.uploads::cancel,
            editor.uploads.clock,
            { reloadKey += 1 },
            { key: ElementKey ->
                tab = TestEditorTab.Questions
                selectedKeyValue = key.value
            },
            { selectedKeyValue = null },
            { next: TestEditorTab ->
                tab = next
                // Changing tabs always closes any open question.
                selectedKeyValue = null
            },
            {
                // Flushes before submitting, so the session submits the latest local edits.
                scope.launch {
                    editor.flush()
                    session.submit()
                }
            },
            session::retry,
            {
                // Clears the previous side pick and preview, so the choice screen always opens
                // fresh.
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
            { scope.launch { recreateTestEditorSession(session) } },
            {
                // Save also flushes first, so the saved document includes edits still held by the
                // editor.
                scope.launch {
                    editor.flush()
                    session.save()
                }
            },
            session::dismissCopy,
            editor::dismissRefused,
            { autopost?.set(it) },
            { autopost?.load() },
        ),
    )
    // While a side is being previewed, the preview replaces the choice screen; otherwise the
    // choice is shown.
    if (choice != null) {
        if (versionChanges == null) {
            VersionChoiceScreen(
                choice,
                chosenSide,
                { chosenSide = it },
                { comparing = it },
                { side ->
                    scope.launch {
                        // Marks the choice screen busy before the flush and the session call; the
                        // screen is hidden only after both finish.
                        preparing = true
                        editor.flush()
                        // Mine keeps the local document; the other side takes the site copy held
                        // in state.conflict.
                        if (side == VersionSide.Mine) session.keepMine() else session.takeSite()
                        preparing = false
                        // Hides the choice only after the session has settled the conflict.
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
    // The versions screen needs a serverId; without one the open flag stays set but nothing is
    // drawn.
    if (versionsOpen && state.serverId != null) {
        // Receives editor::flush, so pending edits can be flushed before working with versions.
        TestVersionsHost(session, environment, editor::flush, { versionsOpen = false })
    }
    // Passes whether the test exists on the server, so the dialog can word the deletion to match.
    if (confirmDelete) {
        DeleteTestDialog(
            state.serverId != null,
            {
                // The dialog closes before delete starts; any failure then appears as a notice
                // banner.
                confirmDelete = false
                delete()
            },
            { confirmDelete = false },
        )
    }
    // The rules sheet is shown for as long as the state carries rules.
    state.rules?.let { rules ->
        UgcRulesSheet(
            rules,
            UgcRulesContext.Test,
            acceptingRules,
            onOpenUrl,
            {
                scope.launch {
                    // acceptingRules brackets the acceptRules call, so the sheet shows as busy
                    // until it returns.
                    acceptingRules = true
                    session.acceptRules()
                    acceptingRules = false
                }
            },
            session::dismissRules,
        )
    }
    // Dismiss only hides the prompt; confirm hides it and leaves through close, which still
    // flushes first.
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

/**
 * Wraps an opening state that is not the editor itself in the test editor's own surface and
 * top bar. Back and the close button both call [onClose].
 */
@Composable
private fun OpeningFrame(
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    // No session exists yet, so back and close both call onClose directly, with nothing to flush.
    BackHandler(onBack = onClose)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // The same title and close action as the editor bar, so the frame matches the editor while
        // it opens.
        RespawnTopAppBar(
            title = stringResource(R.string.editor_test_bar),
            navigation = TopBarNavigation(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.editor_test_close),
                onClick = onClose,
            ),
        )
        // The spinner or an opening problem from the caller, drawn under the bar.
        content()
    }
}

/**
 * The message shown when a test editor cannot be opened.
 *
 * The screens reuse the app's shared empty and failure states.
 */
@Composable
private fun OpeningProblem(
    opening: TestEditorOpening,
    onRetry: () -> Unit,
) {
    // The caller handles Opened before this point, so its branch only throws; every other opening
    // maps to one message.
    when (opening) {
        TestEditorOpening.Missing -> EmptyState(
            icon = RespawnIcons.alert,
            title = stringResource(R.string.editor_test_missing_title),
            body = stringResource(R.string.editor_test_missing_body),
        )

        TestEditorOpening.Locked -> EmptyState(
            icon = RespawnIcons.lock,
            title = stringResource(R.string.editor_test_locked_title),
            body = stringResource(R.string.editor_test_locked_body),
        )

        is TestEditorOpening.UnsupportedFormat -> EmptyState(
            icon = RespawnIcons.download,
            title = stringResource(R.string.editor_test_format_title),
            body = stringResource(R.string.editor_test_format_body),
        )

        is TestEditorOpening.Failed -> LoadFailedState(
            title = stringResource(R.string.editor_test_open_failed),
            failure = opening.failure,
            onRetry = onRetry,
        )

        is TestEditorOpening.Opened -> error("An opened editor is not a problem")
    }
}

/** The full-screen confirmation shown after a test is submitted. */
@Composable
fun TestSubmittedScreen(
    published: Boolean?,
    onDone: () -> Unit,
) {
    // Back acts like Done, so either way the Submitted close is reported once.
    BackHandler(onBack = onDone)
    // Picks the title and body pair by canPublish: true means published, false means sent to
    // moderation, null means outcome unknown.
    val (title, body) = when (published) {
        true -> R.string.editor_test_submitted_published to R.string.editor_test_submitted_published_body
        false -> R.string.editor_test_submitted_moderation to R.string.editor_test_submitted_moderation_body
        null -> R.string.editor_test_submitted to R.string.editor_test_submitted_body
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            icon = RespawnIcons.checkCircle,
            title = stringResource(title),
            body = stringResource(body),
            tone = StateTone.Success,
            primaryAction = StateAction(stringResource(R.string.editor_test_submitted_done), onDone),
        )
    }
}

/** The host's current tab. */
private val MutableState<TestEditorTab>.uiTab: TestEditorTab get() = value

/** The host's current text, null when cleared. */
private val MutableState<String?>.uiTitle: String? get() = value

/** Whether the version picker is open. */
private fun isVersionPickerOpen(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag that isVersionPickerOpen reads.
 */
internal fun setVersionPickerOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

/** The side a preview is shown from. */
private val MutableState<VersionSide?>.uiPreviewSide: VersionSide? get() = value

/** The side waiting to be chosen in the version compare. */
private val MutableState<VersionSide?>.uiPendingSide: VersionSide? get() = value

/** Whether a version restore is running. */
private fun isRestoring(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag that isRestoring reads; chooseVersion sets it around the session call.
 */
internal fun setRestoring(state: MutableState<Boolean>, restoring: Boolean) { state.value = restoring }

/** The exit prompt being shown, if any. */
private val MutableState<ExitPrompt?>.uiExitPrompt: ExitPrompt? get() = value

/** Whether a session operation is running. */
private fun isSessionBusy(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag that isSessionBusy reads; closeSession sets it around session.close.
 */
internal fun setSessionBusy(state: MutableState<Boolean>, busy: Boolean) { state.value = busy }

/** The categories dialog state. */
private val MutableState<CategoriesState>.uiCategories: CategoriesState get() = value

/** The host's current index. */
private val MutableIntState.uiIndex: Int get() = intValue

/** The image slot being edited. */
private val MutableState<TestImageSlot?>.uiImageSlot: TestImageSlot? get() = value

/** Whether the dialog is open. */
private fun isDialogOpen(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag that isDialogOpen reads; closeDialogThen clears it.
 */
private fun setDialogOpen(state: MutableState<Boolean>, open: Boolean) { state.value = open }

/** The delete problem being shown, if any. */
private val MutableState<DeleteProblem?>.uiDeleteProblem: DeleteProblem? get() = value

/** Whether the panel is expanded. */
private fun isExpanded(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the flag that isExpanded reads.
 */
private fun setExpanded(state: MutableState<Boolean>, expanded: Boolean) { state.value = expanded }

/** Leave the test editor, confirming discarding unsaved edits first. */
private fun leaveEditor(scope: CoroutineScope, editor: TestDocumentEditor, leave: () -> Unit) {
    // Returns at once; the leave runs later in the scope's coroutine through leaveTestEditor.
    scope.launch { leaveTestEditor(editor, leave) }
}

/** Clear the shown delete problem, then delete this test, reporting any new problem. */
private fun deleteDocument(scope: CoroutineScope, problem: MutableState<DeleteProblem?>, session: TestEditorSession) {
    // Clears the shown problem first, so the old banner disappears while the new delete runs.
    problem.value = null
    // The delete's result then replaces the problem, through deleteProblemOf.
    scope.launch { problem.value = deleteProblemOf(session.delete()) }
}

/** Check the save status on a leave tap and either leave or prompt. */
private fun checkExit(editor: TestDocumentEditor, leave: () -> Unit, snapshot: State<TestEditorState>, exitPrompt: MutableState<ExitPrompt?>) {
    // The same decision as requestExit in the host, but it reads the state from a State at call
    // time.
    val prompt = exitPromptOf(saveStatusOf(snapshot.value), editor.uploading)
    // A prompt is stored for the dialog to show; with no prompt, it leaves immediately.
    if (prompt != null) exitPrompt.value = prompt else leave()
}

// Back closes the innermost open layer first; with none open it leaves.
private fun proceedIfClear(compare: Pair<*, *>?, choice: VersionChoice?, exit: () -> Unit, versionSide: MutableState<VersionSide?>, pickerOpen: MutableState<Boolean>, text: MutableState<String?>) {
    // Steps back one layer in the same order as the host's BackHandler. For example, with no
    // compare and no choice but an open question, only the question is cleared, and exit runs only
    // when all three are empty.
    if (compare != null) versionSide.value = null else if (choice != null) setVersionPickerOpen(pickerOpen, false) else if (text.uiTitle != null) text.value = null else exit()
}

/** Remember the tapped image slot, then open the image dialog. */
private fun pickSlot(createImage: () -> Unit, slot: MutableState<TestImageSlot?>, value: TestImageSlot) {
    // Stores the slot before opening the picker, so the result is applied to this slot.
    slot.value = value
    createImage()
}

/** Save the editor's document to the session. */
private fun saveDocument(scope: CoroutineScope, editor: TestDocumentEditor, session: TestEditorSession) {
    // Returns before the save runs; saveTestEditor does the work in the scope's coroutine.
    scope.launch { saveTestEditor(editor, session) }
}

/** Open the test in the site editor. */
private fun openInSiteEditor(openUrl: (String) -> Unit, environment: TestEditorEnvironment, state: State<TestEditorState>) {
    // Reads the state at call time, so the URL uses the serverId the state holds at that moment.
    openUrl(environment.siteEditorUrl(state.value.serverId))
}

/** Reload the session. */
private fun reloadSession(scope: CoroutineScope, session: TestEditorSession) {
    // Returns at once; recreateTestEditorSession runs in the scope's coroutine.
    scope.launch { recreateTestEditorSession(session) }
}

/** Sync the editor's document with the session. */
private fun syncDocument(scope: CoroutineScope, editor: TestDocumentEditor, session: TestEditorSession) {
    // Runs the same saveTestEditor call as saveDocument.
    scope.launch { saveTestEditor(editor, session) }
}

/** Apply the chosen side of the version compare, marking the restore as running meanwhile. */
private fun chooseVersion(scope: CoroutineScope, restoring: MutableState<Boolean>, editor: TestDocumentEditor, session: TestEditorSession, pendingSide: MutableState<VersionSide?>, chosen: VersionSide) {
    // Set before launching, so the busy flag is visible before the coroutine starts.
    setRestoring(restoring, true)
    scope.launch {
        // Flushes pending edits first, so the chosen side is applied to the latest local document.
        editor.flush()
        if (chosen == VersionSide.Mine) session.keepMine() else session.takeSite()
        // Cleared only after the session call returns.
        setRestoring(restoring, false)
        // Clears the pending side once the choice is applied.
        pendingSide.value = null
    }
}

/** Close the dialog, then run the follow-up. */
private fun closeDialogThen(then: () -> Unit, dialogOpen: MutableState<Boolean>) {
    // The dialog is closed before the follow-up runs, so the follow-up sees it closed.
    setDialogOpen(dialogOpen, false)
    then()
}

/** Close the session, marking it busy meanwhile. */
private fun closeSession(scope: CoroutineScope, busy: MutableState<Boolean>, session: TestEditorSession) {
    // Busy is set before the launch and cleared after close returns.
    setSessionBusy(busy, true)
    scope.launch {
        session.close()
        setSessionBusy(busy, false)
    }
}

/** Dismiss the exit prompt, then run the follow-up. */
private fun dismissPromptThen(then: () -> Unit, exitPrompt: MutableState<ExitPrompt?>) {
    // The prompt is cleared before the follow-up, so a follow-up that sets a new prompt is not
    // undone.
    exitPrompt.value = null
    then()
}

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
    // Every branch below reads colors, status and notices computed once here.
    val colors = RespawnTheme.colors
    // An open question replaces the whole page, bar and tabs included.
    // A key that does not match a stored question falls back to the tab.
    val openQuestion = question?.takeIf { key ->
        view.document.questions.any { it.key == key }
    }
    // One save status is shared by the bar, the offline strip and the question editor.
    val status = saveStatusOf(view.state)
    // Null when there is nothing to show, so each tab or the question editor can skip the notices
    // slot.
    val notices: (@Composable () -> Unit)? = if (hasNotices(view)) {
        { EditorNotices(view, actions) }
    } else {
        null
    }

    Column(modifier.fillMaxSize().background(colors.background)) {
        if (openQuestion != null) {
            // The question editor gets the same status and notices as the tabs.
            TestQuestionEditor(view, openQuestion, actions, status, notices)
        } else {
            // The title, status line and menu are drawn only in tab mode; the question editor
            // draws its own.
            EditorBar(view.document.info.title, status, view.uploading, testEditorMenuOf(view.state), actions)
            // Tab labels count the document's questions and results.
            EditorTabRow(view.document, tab, actions.selectTab)
            // Shown only when the save status calls for it.
            if (status.showsOfflineStrip) EditorOfflineStrip()
            // Takes the height left below the bar, tabs and strip, so the tab content fills the
            // rest of the screen.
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
 * A blank title falls back to the generic editor label; the menu button is shown only when the
 * menu has at least one entry. The status line goes directly under the bar.
 */
@Composable
private fun EditorBar(
    title: String,
    status: SaveStatus?,
    uploading: Boolean,
    menu: TestEditorMenu,
    actions: TestEditorActions,
) {
    // The close icon calls actions.close, which the host wires to requestExit, so it may prompt
    // first.
    RespawnTopAppBar(
        title = title.ifBlank { stringResource(R.string.editor_test_bar) },
        navigation = TopBarNavigation(RespawnIcons.close, stringResource(R.string.editor_test_close), actions.close),
        actions = {
            if (menu.any) EditorMenu(menu, actions)
        },
    )
    EditorStatusLine(status, uploading, actions)
}

/**
 * A null status draws nothing. Manual save is withheld while an upload runs by passing a null
 * onSave; retry and recreate are always passed.
 */
@Composable
fun EditorStatusLine(status: SaveStatus?, uploading: Boolean, actions: TestEditorActions) {
    if (status == null) return
    SaveStatusLabel(
        status = status,
        onRetry = actions.retry,
        onRecreate = actions.recreate,
        onSave = actions.save.takeIf { !uploading },
        modifier = Modifier.padding(
            start = 60.dp,
            end = RespawnSpacing.gutter,
            bottom = RespawnSpacing.s2,
        ),
    )
}

/**
 * Each item closes the menu before running its action, so the menu never stays open over a dialog.
 */
@Composable
private fun EditorMenu(menu: TestEditorMenu, actions: TestEditorActions) {
    // Plain remember, so the menu closes on configuration changes.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.editor_test_menu),
            onClick = { expanded = true },
        )
        RespawnDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each entry is shown only when the menu flags allow it.
            if (menu.versions) {
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_versions),
                    icon = RespawnIcons.refresh,
                    onClick = remember(actions) {
                        {
                            expanded = false
                            actions.showVersions()
                        }
                    },
                )
            }
            if (menu.delete) {
                // The divider separates the two entries only when both are present.
                if (menu.versions) RespawnDivider()
                RespawnMenuItem(
                    text = stringResource(R.string.editor_test_delete_test),
                    icon = RespawnIcons.trash,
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

/**
 * Tab labels include live counts; for example, a document with 5 questions and 2 results passes 5
 * and 2 into those strings.
 */
@Composable
private fun EditorTabRow(
    document: TestDocument,
    tab: TestEditorTab,
    onSelect: (TestEditorTab) -> Unit,
) {
    val colors = RespawnTheme.colors
    // Labels are built in entries order, so a label's index equals its tab's ordinal.
    val tabs = TestEditorTab.entries.map { entryTab ->
        when (entryTab) {
            TestEditorTab.About -> stringResource(R.string.editor_test_tab_about)
            TestEditorTab.Questions -> stringResource(R.string.editor_test_tab_questions, document.questions.size)
            TestEditorTab.Results -> stringResource(R.string.editor_test_tab_results, document.results.size)
            TestEditorTab.Submit -> stringResource(R.string.editor_test_tab_submit)
        }
    }
    // selectedTabIndex uses the ordinal, which holds only because the labels follow entries order.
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

/**
 * Takes precomputed labels and draws the same indicator, divider and tabs inline.
 */
@Composable
private fun EditorTabRow(
    tab: TestEditorTab,
    labels: List<String>,
    colors: RespawnColors,
    onSelect: (TestEditorTab) -> Unit,
) {
    // Tabs are matched to TestEditorTab.entries by index, so labels must be given in that order.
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

/** The selected tab's underline: 3dp in the primary colour, rounded on top, under the tab's label. */
@Composable
private fun editorTabRowIndicator(tab: TestEditorTab, colors: RespawnColors, scope: TabIndicatorScope) = with(scope) {
    // Must be called inside the tab row's indicator scope, because tabIndicatorOffset comes from
    // TabIndicatorScope; matchContentSize sizes the underline to the label, not the whole tab.
    TabRowDefaults.PrimaryIndicator(
        modifier = Modifier.tabIndicatorOffset(tab.ordinal, matchContentSize = true),
        height = 3.dp,
        color = colors.primary,
        shape = RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp),
    )
}

/** The hairline under the whole tab row. */
@Composable
private fun editorTabRowDivider(colors: RespawnColors) {
    // Drawn by the tab row as its divider slot.
    HorizontalDivider(thickness = 1.dp, color = colors.divider)
}

/** One tab per label, in [TestEditorTab.entries] order; a tap selects that entry. */
@Composable
private fun editorTabRowTabs(
    labels: List<String>,
    tab: TestEditorTab,
    colors: RespawnColors,
    onSelect: (TestEditorTab) -> Unit,
) {
    // A tab is selected when its index equals the ordinal of the current tab.
    labels.forEachIndexed { index, label ->
        Tab(
            selected = index == tab.ordinal,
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

/**
 * Both Conflict and StateConflict count as a conflict, and either one shows the choose-version
 * banner.
 */
private fun hasConflict(state: TestEditorState): Boolean =
    state.draftState == DraftState.Conflict || state.draftState == DraftState.StateConflict

/**
 * Must list exactly the conditions EditorNotices draws: a banner added there without a matching
 * check here would never show, because notices would stay null.
 */
private fun hasNotices(view: TestEditorView): Boolean =
    view.deleteProblem != null ||
        view.refusedEdit != null ||
        view.state.copiedTo != null ||
        readOnlyNoticeOf(view.state) != null ||
        hasConflict(view.state)

@Composable
private fun EditorNotices(view: TestEditorView, actions: TestEditorActions) {
    // Computed once and reused for the read-only and conflict banners.
    val state = view.state
    val notice = readOnlyNoticeOf(state)
    val hasConflict = hasConflict(state)
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // Banners stack in a fixed order: delete problem, refused edit, copy, read-only, then
        // conflict.
        view.deleteProblem?.let {
            DeleteProblemBanner(it, actions.retryDelete, actions.dismissDeleteProblem)
        }
        view.refusedEdit?.let {
            RefusedEditBanner(it, actions.dismissRefusedEdit)
        }
        // The copy notice uses the same dismiss label as the refused-edit banner.
        if (state.copiedTo != null) {
            RespawnBanner(
                title = stringResource(R.string.editor_test_copy_title),
                text = stringResource(R.string.editor_test_copy_body),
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
                // Only the first reason is explained, even when the state lists several.
                RespawnBanner(
                    title = stringResource(R.string.editor_test_readonly_title),
                    text = stringResource(readOnlyText(notice.reasons.first())),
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
            ReadOnlyNotice.NotAllowed -> {
                RespawnBanner(
                    title = stringResource(R.string.editor_test_forbidden_title),
                    text = stringResource(R.string.editor_test_forbidden_body),
                    icon = RespawnIcons.lock,
                    tone = StateTone.Info,
                )
            }
            // No read-only notice adds no banner.
            null -> {}
        }
        // The conflict banner's action opens the version choice through actions.chooseVersion.
        if (hasConflict) {
            RespawnBanner(
                title = stringResource(R.string.editor_status_conflict),
                text = stringResource(R.string.editor_test_conflict_body),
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

/**
 * For example, a Refused outcome whose edit is Closed with state Submitting shows the submitting
 * text. Refused with Locked shows the locked text. Any other outcome, including Closed in a
 * different state, shows the generic text.
 */
@Composable
private fun RefusedEditBanner(outcome: TestEditOutcome, onDismiss: () -> Unit) {
    // A closed draft explains the refusal by the state it is in; otherwise a lock or a generic reason.
    val text = when (((outcome as? TestEditOutcome.Refused)?.edit as? DraftEdit.Closed)?.state) {
        // Only these two closed states have their own explanation.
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
        text = stringResource(text),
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

/** The string resource explaining why a test can only be viewed, not edited. */
fun readOnlyText(reason: ReadOnlyReason): Int =
    when (reason) {
        is ReadOnlyReason.UnknownType -> R.string.editor_test_readonly_type
        is ReadOnlyReason.UnknownStatus -> R.string.editor_test_readonly_status
        is ReadOnlyReason.KeyNotWritable,
        is ReadOnlyReason.DuplicateKey,
        is ReadOnlyReason.UnknownResult,
        is ReadOnlyReason.PointsOutOfRange -> R.string.editor_test_readonly_structure
    }

/**
 * A text field bound to one model value. Edits in the field are reported through
 * [onValueChange]; the field's text is only replaced when the model value differs
 * from the last value both sides agreed on.
 */
@Composable
fun ModelTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    multiline: Boolean = false,
    placeholder: String? = null,
    errorText: String? = null,
) {
    // The field's state is created once from the first value; later model values arrive only
    // through the effect below.
    val state = rememberTextFieldState(initialText = value)
    // The last text both the field and the model agreed on; it stops each side from echoing the
    // other's change back.
    val agreed = remember { mutableStateOf(value) }

    // Keeps the collector below calling the newest callback without restarting it.
    val currentOnValueChange = rememberUpdatedState(onValueChange)

    // Replaces the field text only when the model differs from the agreed value. For example,
    // after the user types "abc", the model echoing "abc" changes nothing and the cursor stays
    // put. A model that rewrites it to "Abc" replaces the text and moves the cursor to the end.
    LaunchedEffect(value) {
        if (value != agreed.value) {
            agreed.value = value
            state.setTextAndPlaceCursorAtEnd(value)
        }
    }
    // Collects every text change for the life of this field state.
    LaunchedEffect(state) {
        snapshotFlow { state.text.toString() }
            .collect { text ->
                if (text != agreed.value) {
                    // Agreed is updated before the callback, so the model's echo of the same text
                    // is ignored by the effect above.
                    agreed.value = text
                    currentOnValueChange.value(text)
                }
            }
    }

    // Multiline fields start at three lines high; the others use the default line limits.
    RespawnTextField(
        state = state,
        label = label,
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        lineLimits = if (multiline) TextFieldLineLimits.MultiLine(minHeightInLines = 3) else TextFieldLineLimits.Default,
        placeholder = placeholder,
        errorText = errorText,
    )
}

/** An image slot showing its picture or a placeholder, plus the status of its upload, if any. */
@Composable
fun TestImageView(
    slot: TestImageSlot,
    view: TestEditorView,
    actions: TestEditorActions,
    addLabel: String,
    description: String,
    aspectRatio: Float,
    modifier: Modifier = Modifier,
) {
    // Reads the theme colors once for the image box content.
    val theme = RespawnTheme.colors
    // The slot's media id in the current document, or null when the slot is empty.
    val id = slot.mediaIdIn(view.document)
    // The id is resolved to displayable media through the view, which may return null while none
    // is available.
    val image = view.display.image(id)
    // The upload for this slot, or null when there is none.
    val upload = view.uploads[slot]
    val shape = MaterialTheme.shapes.medium

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        horizontalAlignment = Alignment.Start,
    ) {
        // BoxWithConstraints gives the content its maximum width, which is turned into pixels for
        // the image request.
        BoxWithConstraints(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(aspectRatio)
                    .clip(shape),
        ) {
            // The slot's picture with replace and remove, or the add prompt when it has none.
            testImageBoxContent(id, image, description, view, upload, theme, shape, actions, slot, addLabel)
        }

        // Status of this slot's upload, shown below the image.
        if (upload != null) {
            // The status sits under the picture and wires cancel, retry and choose again to this
            // slot.
            TestUploadStatus(
                slot,
                upload,
                actions,
            )
        }
    }
}

/**
 * Content of a single image slot in the test editor. With an image reference it shows the image
 * (or a placeholder mark) plus replace/remove buttons while editable and not uploading; without one
 * it shows a clickable placeholder that opens the image picker.
 */
@Composable
private fun BoxWithConstraintsScope.testImageBoxContent(
    ref: String?,
    media: ResolvedMedia?,
    description: String?,
    view: TestEditorView,
    upload: ImageUpload?,
    colors: RespawnColors,
    shape: CornerBasedShape,
    actions: TestEditorActions,
    slot: TestImageSlot,
    placeholderLabel: String,
) {
    // The box width in pixels, passed to the image so it is loaded for the space it fills.
    val widthPx = with(LocalDensity.current) { maxWidth.roundToPx() }
    // A slot with a media id shows the picture, or a mark when it has none to show; an empty slot
    // shows the add prompt.
    if (ref != null) {
        // Replace/remove buttons overlay the image at the bottom end.
        ImageOrMark(media, description, widthPx)
        // Replace and remove are hidden while the view is read-only or this slot is uploading.
        if (view.editable && upload !is ImageUpload.Uploading) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(RespawnSpacing.s2),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            ) {
                RespawnButton(
                    text = stringResource(R.string.editor_test_image_replace),
                    onClick = { actions.pickImage(slot) },
                    variant = ButtonVariant.Tonal,
                    size = ButtonSize.Small,
                )
                RespawnButton(
                    text = stringResource(R.string.editor_test_image_remove),
                    onClick = { actions.removeImage(slot) },
                    variant = ButtonVariant.Tonal,
                    size = ButtonSize.Small,
                )
            }
        }
    } else {
        // Tapping the empty slot opens the picker, and the tap is disabled under the same
        // condition as the buttons.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colors.subtle)
                .border(1.dp, colors.dividerStrong, shape)
                .clickable(role = Role.Button, enabled = view.editable && upload !is ImageUpload.Uploading) {
                    actions.pickImage(slot)
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(RespawnIcons.image, contentDescription = null, tint = colors.textMuted)
            Text(
                placeholderLabel,
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.W600,
            )
        }
    }
}

/**
 * Shows [media] through the shared [ArticleImage] at [widthPx], or a plain image mark when there
 * is no media.
 */
@Composable
private fun ImageOrMark(media: ResolvedMedia?, description: String?, widthPx: Int) {
    // Colors are read here for the mark shown when there is no media.
    val colors = RespawnTheme.colors
    // Without media, only the mark is drawn, and the description is still given to the icon.
    if (media != null) {
        ArticleImage(media, description, widthPx, Modifier.fillMaxSize())
    } else {
        // No media yet: plain placeholder.
        Box(Modifier.fillMaxSize().background(colors.contrast), contentAlignment = Alignment.Center) {
            Icon(RespawnIcons.image, contentDescription = description, tint = colors.textMuted)
        }
    }
}

/**
 * The clickable thumbnail of an image slot: the slot's current image, or an image icon when the
 * slot has none, with a spinner on top while an upload is in progress. Clicking picks an image
 * for [slot] unless the view is read-only or an upload is running.
 */
@Composable
fun OptionThumb(slot: TestImageSlot, view: TestEditorView, actions: TestEditorActions) {
    // Colors are read once for the thumbnail's background, border and icon tint.
    val colors = RespawnTheme.colors
    // The slot's current media id, or null when the slot is empty.
    val mediaId = slot.mediaIdIn(view.document)
    val upload = view.uploads[slot]
    // The same 48dp size sets the box and, in pixels, the width the image is loaded at.
    val size = 48.dp
    // The spoken description says add or replace depending on whether the slot has media.
    val description = if (mediaId == null) {
        stringResource(R.string.editor_test_option_image_add)
    } else {
        stringResource(R.string.editor_test_option_image_replace)
    }
    Box(
        modifier = Modifier
            .size(size)
            .clip(MaterialTheme.shapes.small)
            .background(colors.subtle)
            .border(1.dp, colors.dividerStrong, MaterialTheme.shapes.small)
            .clickable(
                enabled = view.editable && upload !is ImageUpload.Uploading,
                role = Role.Button,
                onClick = { actions.pickImage(slot) },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // With media the thumbnail shows the image or its mark; without it, a small image icon.
        when {
            mediaId != null -> ImageOrMark(
                media = view.display.image(mediaId),
                description = description,
                widthPx = with(LocalDensity.current) { size.roundToPx() },
            )
            else -> Icon(
                imageVector = RespawnIcons.image,
                contentDescription = description,
                modifier = Modifier.size(20.dp),
                tint = colors.textMuted,
            )
        }
        // Drawn after the image inside the Box, so the spinner sits on top of it while the upload
        // runs.
        if (upload is ImageUpload.Uploading) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
        }
    }
}

/**
 * The shared upload status for an image slot, with cancel, retry and choose wired to [slot].
 */
@Composable
fun TestUploadStatus(slot: TestImageSlot, upload: ImageUpload, actions: TestEditorActions) {
    // Each callback is bound to this slot, and the timing uses the actions' uploadClock.
    UploadStatus(
        upload = upload,
        onCancel = { actions.cancelUpload(slot) },
        onRetry = { actions.retryUpload(slot) },
        onPickAgain = { actions.pickImage(slot) },
        clock = actions.uploadClock,
    )
}

// Title row for a group of fields, with an optional one-line note on the right.
@Composable
fun GroupHeader(
    title: String,
    note: String? = null,
    noteColor: Color = RespawnTheme.colors.textMuted,
) {
    // The title takes all spare width, pushing the note to the right edge.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.W700,
            color = RespawnTheme.colors.textPrimary,
        )
        // A long note stays on one line and is cut with an ellipsis.
        if (note != null) {
            Text(
                note,
                style = MaterialTheme.typography.labelSmall,
                color = noteColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Tags an editor tab's content for UI tests.
fun Modifier.tabList(tab: TestEditorTab): Modifier = testTag("test-tab-${tab.name}")

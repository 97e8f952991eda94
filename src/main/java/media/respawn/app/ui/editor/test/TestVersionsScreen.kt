/*
 * Shows the server-side history of a test being edited and lets the user open an old version or
 * restore it over the form. TestVersionsHost owns the state: it pages summaries through a
 * VersionLoader built by testVersionLoader from session.versions. It also tracks which version has
 * a request running, the last problem, an opened document and a restore awaiting confirmation.
 * TestVersionsScreen and its private pieces only render a TestVersionsView and report taps back
 * through callbacks. Opening reads one version through the environment and swaps the list for
 * TestVersionScreen, while restoring asks for confirmation, flushes, restores through the session
 * and closes on a saved edit, turning any other outcome into a VersionProblem banner.
 */
package media.respawn.app.ui.editor.test

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.VersionList
import media.respawn.app.ui.editor.common.VersionLoader
import media.respawn.app.ui.editor.common.VersionPageRead
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.TestVersionScreen
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.offline.formatCopyDate
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.TestVersionPage
import media.respawn.shared.api.models.TestVersionSummary
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditOutcome
import media.respawn.shared.authoring.test.TestEditorSession
import media.respawn.shared.authoring.test.TestRestore
import media.respawn.shared.authoring.test.toDocument
import media.respawn.shared.net.ApiResult

/** Test tag of the version list. */
const val TEST_VERSIONS_TAG = "test-versions"

/**
 * The pager over the session's history: the [ApiResult] read mapped to a
 * [VersionPageRead], an absent history to [VersionPageRead.NoHistory].
 */
internal fun testVersionLoader(
    page: suspend (String?) -> ApiResult<TestVersionPage>?,
): VersionLoader<TestVersionSummary> = VersionLoader { cursor ->
    when (val result = page(cursor)) {
        // A null read means the session has no server history to page, reported as NoHistory
        // rather than as a failure; a success carries the items and the cursor that the loader
        // passes back in on the following call.
        null -> VersionPageRead.NoHistory
        is ApiResult.Success -> VersionPageRead.Page(
            result.value.items, result.value.nextCursor,
        )

        is ApiResult.Failure -> VersionPageRead.Failed(result)
    }
}

/** The reason a restore ended other than with a saved edit, or null when it did. */
internal fun restoreProblemOf(restore: TestRestore): VersionProblem? = when {
    // Only a Restored result whose edit came back Saved counts as success; for example Restored
    // with Refused, TypeLocked or Failed all yield NotRestored carrying the whole result for
    // restoreProblemText.
    restore is TestRestore.Restored && restore.edit == TestEditOutcome.Saved -> null
    else -> VersionProblem.NotRestored(restore)
}

/**
 * Stateful host of the version screen, whose remembered states live as long as this composable.
 * busy holds the id of the version whose open or restore is running, and VersionRow disables every
 * other row's buttons while it is set, so the rows start at most one such request at a time.
 * document, when set, replaces the list with that version, and pendingRestore, when set, shows the
 * confirmation dialog.
 */
@Composable
fun TestVersionsHost(
    session: TestEditorSession,
    environment: TestEditorEnvironment,
    flush: suspend () -> Unit,
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Supplies canEdit, serverId and the document status read below; collecting it recomposes the
    // host when the session state changes.
    val state by session.state.collectAsState()
    // Keyed on session so a new session gets a fresh loader and, through the LaunchedEffect below,
    // a fresh first page; each page read is deferred to session.versions with the loader's cursor.
    val loader = remember(session) { testVersionLoader { cursor -> session.versions(cursor) } }
    var busy by remember { mutableStateOf<String?>(null) }
    var problem by remember { mutableStateOf<VersionProblem?>(null) }
    var document by remember { mutableStateOf<TestDocument?>(null) }
    var pendingRestore by remember { mutableStateOf<TestVersionSummary?>(null) }

    // Loads the first page once per loader; later pages come only from onLoadMore.
    LaunchedEffect(loader) { loader.loadMore() }
    BackHandler {
        // Back first leaves an opened version and returns to the list, and closes the screen only
        // when no version is open.
        if (document != null) document = null else onClose()
    }
    // Copied into a local val so the delegated state can be smart-cast to non-null.
    val page = document
    if (page != null) {
        TestVersionScreen(
            side = VersionSide.Site,
            document = page,
            onClose = { document = null },
        )
    } else {
        // busy, problem and the loader's list are folded into one view, so the screen renders from
        // values and reports every action back here.
        TestVersionsScreen(
            view = TestVersionsView(
                list = loader.list,
                canRestore = state.canEdit,
                busy = busy,
                problem = problem,
            ),
            onOpen = { version ->
                val serverId = checkNotNull(state.serverId) { "The history is of a test on the server" }
                busy = version.id
                problem = null
                scope.launch {
                    // serverId was checked just above and throws if absent; the read result
                    // decides between showing the version and reporting OpenFailed.
                    when (val read = environment.version(serverId, version.id)) {
                        is ApiResult.Success -> {
                            document = read.value.toDocument(state.document.status)
                            problem = null
                        }

                        is ApiResult.Failure ->
                            problem = VersionProblem.OpenFailed(read)
                    }
                    // Reached after either branch, so the row spinner stops whether the read
                    // succeeded or failed.
                    busy = null
                }
            },
            onRestore = { version ->
                pendingRestore = version
            },
            onLoadMore = { scope.launch { loader.loadMore() } },
            onDismissProblem = { problem = null },
            onClose = onClose,
        )
    }

    // The dialog sits outside the if/else so it shows over the list; confirming clears
    // pendingRestore first, so the dialog is gone before the restore starts.
    pendingRestore?.let { version ->
        RestoreVersionDialog(
            version = version,
            onRestore = {
                pendingRestore = null
                busy = version.id
                problem = null
                scope.launch {
                    // The restore is requested only after flush returns, so whatever flush writes
                    // is done before the old contents are laid over the form.
                    flush()
                    val restore = session.restore(version.id)
                            // Same rule as restoreProblemOf: only a Restored result with a Saved
                            // edit closes the screen, and every other result keeps the list open
                            // with a NotRestored banner.
                            if (restore is TestRestore.Restored && restore.edit is TestEditOutcome.Saved) {
                                problem = null
                                onClose()
                            } else {
                                problem = VersionProblem.NotRestored(restore)
                            }
                    // Cleared on both paths, including after onClose has been called.
                    busy = null
                }
            },
            onCancel = { pendingRestore = null },
        )
    }
}

/**
 * Stateless rendering of the version list from a TestVersionsView; every action is handed back to
 * the caller.
 */
@Composable
fun TestVersionsScreen(
    view: TestVersionsView,
    onOpen: (TestVersionSummary) -> Unit,
    onRestore: (TestVersionSummary) -> Unit,
    onLoadMore: () -> Unit,
    onDismissProblem: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val list = view.list
    Column(
        modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.editor_test_versions),
            navigation = TopBarNavigation(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onClose,
            ),
            lined = true,
        )
        // Order matters: a failure before any page has loaded is checked before the plain spinner,
        // since both have loaded false. For example loaded false with a failure shows
        // LoadFailedState whose retry calls onLoadMore, while loaded true with no items shows the
        // empty state; once loaded, later page failures are left to MoreFooter.
        when {
            !list.loaded && list.failure != null -> LoadFailedState(
                title = stringResource(R.string.editor_test_versions_failed),
                failure = list.failure,
                onRetry = onLoadMore,
            )

            !list.loaded -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            list.items.isEmpty() -> EmptyState(
                icon = RespawnIcons.refresh,
                title = stringResource(R.string.editor_test_versions_empty_title),
                body = stringResource(R.string.editor_test_versions_empty_body),
            )

            else -> VersionItems(view, onOpen, onRestore, onLoadMore, onDismissProblem)
        }
    }
}

/**
 * Lays out the loaded list as one LazyColumn: a fixed note, the current problem banner if any, one
 * row per summary and the footer. Rows are keyed by summary id, so ids must be unique within the
 * list, as LazyColumn rejects duplicate keys; the contentType values let items of the same kind
 * reuse compositions.
 */
@Composable
private fun VersionItems(
    view: TestVersionsView,
    onOpen: (TestVersionSummary) -> Unit,
    onRestore: (TestVersionSummary) -> Unit,
    onLoadMore: () -> Unit,
    onDismissProblem: () -> Unit,
) {
    val list = view.list
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(TEST_VERSIONS_TAG),
        contentPadding = PaddingValues(
            horizontal = RespawnSpacing.gutter,
            vertical = RespawnSpacing.s4,
        ),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        item(contentType = "note") {
            Text(
                text = stringResource(R.string.editor_test_versions_note),
                style = MaterialTheme.typography.bodySmall,
                color = RespawnTheme.colors.textMuted,
            )
        }
        // The banner sits above the rows so a failed open or restore shows at the top of the list;
        // dismissing it clears problem in the host.
        view.problem?.let { current ->
            item(contentType = "problem") {
                VersionProblemBanner(current, onDismissProblem)
            }
        }
        items(
            list.items,
            key = { it.id },
            contentType = { "version" },
        ) { summary ->
            VersionRow(
                version = summary,
                view = view,
                onOpen = onOpen,
                onRestore = onRestore,
            )
        }
        // The footer item is always present; MoreFooter draws nothing when the list is neither
        // loading, failed nor has more pages.
        item(contentType = "more") {
            MoreFooter(list, onLoadMore)
        }
    }
}

/**
 * One card per version with its title, its replacement date and its actions; a blank title falls
 * back to the untitled string, and titles wrap to two lines before ending in an ellipsis.
 */
@Composable
internal fun VersionRow(
    version: TestVersionSummary,
    view: TestVersionsView,
    onOpen: (TestVersionSummary) -> Unit,
    onRestore: (TestVersionSummary) -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, MaterialTheme.shapes.medium)
            .padding(RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Text(
            text = version.title.ifBlank { stringResource(R.string.editor_versions_untitled) },
            style = MaterialTheme.typography.titleSmall,
            color = colors.textPrimary,
            fontWeight = FontWeight.W700,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The date shown is the version's createdAt, formatted by formatCopyDate into the replaced
        // string.
        Text(
            text = stringResource(
                R.string.editor_test_version_replaced,
                formatCopyDate(version.createdAt),
            ),
            style = MaterialTheme.typography.labelMedium,
            color = colors.textMuted,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row whose id equals busy shows a spinner in place of its buttons, and every
            // other row keeps its buttons but disables them. With busy = "v2", row v2 spins and
            // row v1 shows disabled Open and Restore; with busy null all are enabled.
            if (view.busy == version.id) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                )
            } else {
                val actionable = view.busy == null
                RespawnButton(
                    text = stringResource(R.string.editor_test_version_open),
                    onClick = { onOpen(version) },
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    enabled = actionable,
                )
                // Restore is offered only when the session state allows editing; Open is offered
                // on every row that is not busy.
                if (view.canRestore) {
                    RespawnButton(
                        text = stringResource(R.string.editor_test_version_restore),
                        onClick = { onRestore(version) },
                        variant = ButtonVariant.Tonal,
                        size = ButtonSize.Small,
                        enabled = actionable,
                    )
                }
            }
        }
    }
}

/** The list's footer: a spinner while a page loads, the failure with a retry, or the button for the next page. */
@Composable
private fun MoreFooter(list: VersionList<TestVersionSummary>, onLoadMore: () -> Unit) {
    // Checked in order: a running page load hides an earlier failure, and a failure hides the more
    // button, so retry and load more never show together; when none hold, nothing is drawn.
    when {
        list.loading -> Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(24.dp),
                strokeWidth = 2.dp,
            )
        }

        // Only reached once a page has loaded, since VersionItems is composed only after loading,
        // and a failure before that is shown by LoadFailedState.
        list.failure != null -> RespawnBanner(
            text = failureText(list.failure),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(
                    label = stringResource(R.string.action_retry),
                    onClick = onLoadMore,
                    variant = ButtonVariant.Text,
                ),
            ),
        )

        list.hasMore -> RespawnButton(
            text = stringResource(R.string.editor_test_versions_more),
            onClick = onLoadMore,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Outlined,
        )
    }
}

/** The problem a failed open or restore reports. */
@Composable
private fun VersionProblemBanner(problem: VersionProblem, onDismiss: () -> Unit) {
    // Open failures reuse the shared failureText, while restore results get their own messages
    // from restoreProblemText.
    val message = when (problem) {
        is VersionProblem.OpenFailed -> failureText(problem.failure)
        is VersionProblem.NotRestored -> restoreProblemText(problem.restore)
    }
    RespawnBanner(
        text = message,
        icon = RespawnIcons.alert,
        tone = StateTone.Danger,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.editor_test_dismiss),
                onClick = onDismiss,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}

/**
 * Maps each restore result that is not a saved edit to a message. A Restored result with a Saved
 * edit throws IllegalStateException through error(); both places here that build NotRestored
 * exclude that case.
 */
@Composable
private fun restoreProblemText(restore: TestRestore): String = when (restore) {
    TestRestore.TypeLocked ->
        stringResource(R.string.editor_test_restore_type_locked)

    is TestRestore.ReadOnly ->
        stringResource(R.string.editor_test_restore_read_only)

    TestRestore.NotOnServer ->
        stringResource(R.string.editor_test_restore_not_on_server)

    is TestRestore.Failed -> failureText(restore.failure)

    is TestRestore.Restored -> when (restore.edit) {
        TestEditOutcome.Saved ->
            error("A stored return is not a problem")

        // An uneditable test and a refused edit share the same refused message.
        TestEditOutcome.NotEditable, is TestEditOutcome.Refused ->
            stringResource(R.string.editor_test_restore_refused)
    }
}

/** The confirmation a restore asks for before it lays old contents over the form. */
@Composable
fun RestoreVersionDialog(
    version: TestVersionSummary,
    onRestore: () -> Unit,
    onCancel: () -> Unit,
) {
    // The body names the version by its formatted creation date; confirming runs onRestore, which
    // in the host closes the dialog before starting the restore.
    RespawnConfirmDialog(
        icon = RespawnIcons.refresh,
        title = stringResource(R.string.editor_test_restore_title),
        body = stringResource(
            R.string.editor_test_restore_body,
            formatCopyDate(version.createdAt),
        ),
        confirmLabel = stringResource(R.string.editor_test_version_restore),
        onConfirm = onRestore,
        dismissLabel = stringResource(R.string.action_cancel),
        onDismiss = onCancel,
    )
}

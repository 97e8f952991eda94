/*
 * Shows a post's version history in the editor, previews one version and restores it after the
 * user confirms. postVersionLoader turns the session's paged version reads into a VersionLoader,
 * and PostVersionsHost owns the screen state: which row is busy, the current problem, the version
 * being previewed and the version waiting for confirmation. Opening a row fetches the full version
 * and either previews it or reports a problem. Restoring goes through RestoreVersionDialog and
 * then session.restore. restoreProblemOf turns the result into a banner, and a successful restore
 * closes the screens. The host also closes itself once the editor menu stops allowing versions.
 */
package media.respawn.app.ui.editor.post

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
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.launch

import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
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
import media.respawn.app.ui.editor.common.PostVersionScreen
import media.respawn.app.ui.editor.common.VersionList
import media.respawn.app.ui.editor.common.VersionLoader
import media.respawn.app.ui.editor.common.VersionPageRead
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.offline.formatCopyDate
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.PostVersion
import media.respawn.shared.api.models.PostVersionAuthor
import media.respawn.shared.api.models.PostVersionPage
import media.respawn.shared.api.models.PostVersionSummary
import media.respawn.shared.authoring.post.OnlineOutcome
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostRestore
import media.respawn.shared.net.ApiResult

/**
 * Test tag on the version list's LazyColumn, so tests can find the list.
 */
const val POST_VERSIONS_TAG = "post-versions"

/** Reads version pages through [page] into a [VersionLoader]. */
fun postVersionLoader(
    page: suspend (String?) -> OnlineOutcome<PostVersionPage>,
): VersionLoader<PostVersionSummary> = VersionLoader { cursor ->
    when (val outcome = page(cursor)) {
        is OnlineOutcome.Done ->
            VersionPageRead.Page(outcome.value.items, outcome.value.nextCursor)
        is OnlineOutcome.Failed -> VersionPageRead.Failed(outcome.failure)
        // A post that is not on the server has no history to page through, so the list shows no
        // history instead of a failure.
        OnlineOutcome.NotOnServer -> VersionPageRead.NoHistory
        OnlineOutcome.Locked -> VersionPageRead.Locked
    }
}

/** The problem a restore outcome leaves to show; null when there is none. */
fun restoreProblemOf(restore: PostRestore): PostVersionProblem? = when (restore) {
    is PostRestore.Failed -> PostVersionProblem.Failed(restore.failure)
    is PostRestore.NoBody -> PostVersionProblem.NoBody(restore.error)
    is PostRestore.ReadOnly -> PostVersionProblem.ReadOnly
    PostRestore.NotEditable -> PostVersionProblem.NotEditable
    // These outcomes raise no banner. After Restored the caller closes the screens, and Locked and
    // NotOnServer leave the screen as it was.
    PostRestore.Restored, PostRestore.Locked, PostRestore.NotOnServer -> null
}

/** The host of the version screens. Mounted only while [postEditorMenuOf] allows versions. */
@Composable
fun PostVersionsHost(
    session: PostEditorSession,
    blocks: BlockEnvironment,
    onOpenOnSite: () -> Unit,
    onClose: () -> Unit,
) {
    // The state is collected so the menu check and canRestore are evaluated again on every session
    // state change.
    val state by session.state.collectAsState()
    // The effect below is keyed on Unit and runs once, so it reads onClose through this holder to
    // call the latest callback, not the one captured when the effect started.
    val currentOnClose by rememberUpdatedState(onClose)
    if (!postEditorMenuOf(state).versions) {
        // Versions are no longer allowed: close.
        LaunchedEffect(Unit) { currentOnClose() }
        // Returns before any screen state is remembered, so nothing else is drawn while the close
        // request is pending.
        return
    }

    val scope = rememberCoroutineScope()
    // Keyed on session: a new session gets a fresh loader and an empty list, and its page reads go
    // to that session's versions.
    val loader = remember(session) { postVersionLoader(session::versions) }
    // Id of the version whose open or restore is running, or null when idle. While it is set,
    // every row's buttons are disabled, so only one request runs at a time.
    val busyId = remember { mutableStateOf<String?>(null) }
    val problem = remember { mutableStateOf<PostVersionProblem?>(null) }
    // The full version being previewed. While it is non-null, the preview replaces the list and
    // Back clears it.
    val restorePreview = remember { mutableStateOf<PostVersion?>(null) }
    // The summary waiting for restore confirmation. While it is non-null, the dialog is shown.
    val restoreTarget = remember { mutableStateOf<PostVersionSummary?>(null) }

    // Loads the first page once per loader. Later pages are loaded only through onLoadMore.
    LaunchedEffect(loader) { loader.loadMore() }

    // Back leaves the preview first, then the screen.
    BackHandler {
        if (restorePreview.value != null) {
            restorePreview.value = null
        } else {
            onClose()
        }
    }

    // Marks the row busy, clears any earlier problem and fetches the full version. busyId is
    // cleared whatever the outcome.
    fun open(summary: PostVersionSummary) {
        busyId.value = summary.id
        problem.value = null
        scope.launch {
            val read = session.version(summary.id)
            busyId.value = null
            // Only a Done outcome yields a version. Failed, NotOnServer and Locked leave version
            // null.
            val version = (read as? OnlineOutcome.Done)?.value?.version
            val unusable = version?.versionProblemOf()
            // The body check comes before the preview, so a version without a body becomes a
            // banner and is never previewed. NotOnServer and Locked match no branch and just end
            // the busy state.
            when {
                unusable != null -> problem.value = unusable
                version != null -> restorePreview.value = version
                read is OnlineOutcome.Failed -> problem.value = PostVersionProblem.Failed(read.failure)
            }
        }
    }

    // Runs only after the dialog is confirmed, and follows the same busy and problem handling as
    // open.
    fun performRestore(summary: PostVersionSummary) {
        busyId.value = summary.id
        problem.value = null
        scope.launch {
            val result = session.restore(summary.id)
            busyId.value = null
            // Only outcomes that map to a problem set the banner. Otherwise the problem stays
            // cleared from the start of this call.
            restoreProblemOf(result)?.let { problem.value = it }
            // Restored: leave the version screens.
            if (result == PostRestore.Restored) onClose()
        }
    }

    val version = restorePreview.value
    if (version != null) {
        // Holds because open sets the preview only when versionProblemOf returned null, which
        // means the body is present.
        val body = checkNotNull(version.body) { "Only a version with its body is shown" }
        PostVersionScreen(
            side = VersionSide.Site,
            title = version.fields.title.orEmpty(),
            blocks = body.blocks,
            environment = blocks,
            onClose = { restorePreview.value = null },
        )
    } else {
        // Restore buttons follow state.editable, so they disappear as soon as the session stops
        // being editable.
        PostVersionsScreen(
            view = PostVersionsView(
                list = loader.list,
                canRestore = state.editable,
                busy = busyId.value,
                problem = problem.value,
            ),
            onOpen = ::open,
            onRestore = { restoreTarget.value = it },
            onLoadMore = { scope.launch { loader.loadMore() } },
            onOpenOnSite = onOpenOnSite,
            onDismissProblem = { problem.value = null },
            onClose = onClose,
        )
    }

    // Drawn after either branch so the dialog sits over the list or the preview. The target is
    // cleared before restoring so the dialog closes at once.
    restoreTarget.value?.let { target ->
        RestoreVersionDialog(
            version = target,
            onRestore = {
                restoreTarget.value = null
                performRestore(target)
            },
            onCancel = { restoreTarget.value = null },
        )
    }
}

/** The confirmation before restoring, naming the version date. */
@Composable
fun RestoreVersionDialog(
    version: PostVersionSummary,
    onRestore: () -> Unit,
    onCancel: () -> Unit,
) {
    RespawnConfirmDialog(
        icon = RespawnIcons.refresh,
        title = stringResource(R.string.editor_post_restore_title),
        body = stringResource(R.string.editor_post_restore_body, formatCopyDate(version.createdAt)),
        confirmLabel = stringResource(R.string.editor_post_version_restore),
        onConfirm = onRestore,
        dismissLabel = stringResource(R.string.action_cancel),
        onDismiss = onCancel,
    )
}

/** The problem of a version that came without its body; null when the body is there. */
private fun PostVersion.versionProblemOf(): PostVersionProblem? {
    // Three cases: with a body there is no problem; with a bodyError the banner shows that error;
    // with neither, the response is reported as a protocol violation with status 200, so a reply
    // that succeeded but broke the contract still shows a failure banner.
    if (body != null) return null
    bodyError?.let { return PostVersionProblem.NoBody(it) }
    return PostVersionProblem.Failed(
        ApiResult.ProtocolViolation(200, "A version without its body nor bodyError", null),
    )
}

/** The list of versions with its loading, failure and empty states. */
@Composable
fun PostVersionsScreen(
    view: PostVersionsView,
    onOpen: (PostVersionSummary) -> Unit,
    onRestore: (PostVersionSummary) -> Unit,
    onLoadMore: () -> Unit,
    onOpenOnSite: () -> Unit,
    onDismissProblem: () -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val list = view.list
    Column(modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(
            stringResource(R.string.editor_post_versions),
            navigation = TopBarNavigation(
                RespawnIcons.arrowLeft,
                stringResource(R.string.action_back),
                onClose,
            ),
            lined = true,
        )
        // The order decides the view. A failure before anything has loaded gives a full-screen
        // failure whose retry calls onLoadMore. No failure and not loaded gives a spinner. Loaded
        // with no items gives the empty state. Otherwise the list is shown, and later page
        // failures appear in its footer.
        when {
            !list.loaded && list.failure != null -> LoadFailedState(
                stringResource(R.string.editor_post_versions_failed),
                list.failure,
                onLoadMore,
            )
            !list.loaded -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            list.items.isEmpty() -> EmptyState(
                icon = RespawnIcons.refresh,
                title = stringResource(R.string.editor_post_versions_empty_title),
                body = stringResource(R.string.editor_post_versions_empty_body),
            )
            else -> VersionItems(view, onOpen, onRestore, onLoadMore, onOpenOnSite, onDismissProblem)
        }
    }
}

@Composable
private fun VersionItems(
    view: PostVersionsView,
    onOpen: (PostVersionSummary) -> Unit,
    onRestore: (PostVersionSummary) -> Unit,
    onLoadMore: () -> Unit,
    onOpenOnSite: () -> Unit,
    onDismissProblem: () -> Unit,
) {
    val list = view.list
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(POST_VERSIONS_TAG),
        contentPadding = PaddingValues(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        // The note always comes first, then the problem banner when there is one, then the rows,
        // and the footer last.
        item(key = "note") {
            Text(
                text = stringResource(R.string.editor_post_versions_note),
                color = RespawnTheme.colors.textMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        view.problem?.let { problem ->
            item(key = "problem") {
                VersionProblemBanner(problem, onOpenOnSite, onDismissProblem)
            }
        }
        // Rows are keyed by version id, so row state stays stable as pages are appended. Ids must
        // be unique across pages, because LazyColumn throws on duplicate keys.
        items(list.items, key = { it.id }, contentType = { "version" }) { summary ->
            VersionRow(summary, view, onOpen, onRestore)
        }
        item(key = "more") {
            MoreFooter(list, onLoadMore)
        }
    }
}

@Composable
private fun VersionRow(
    version: PostVersionSummary,
    view: PostVersionsView,
    onOpen: (PostVersionSummary) -> Unit,
    onRestore: (PostVersionSummary) -> Unit,
) {
    val busy = view.busy
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.card, MaterialTheme.shapes.medium)
            .padding(RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // A null or blank title falls back to the untitled label.
        Text(
            text = version.title?.takeIf { it.isNotBlank() }
                ?: stringResource(R.string.editor_versions_untitled),
            color = colors.textPrimary,
            fontWeight = FontWeight.W700,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall,
        )
        val date = formatCopyDate(version.createdAt)
        // null when createdBy is missing or both of its names are blank. In that case the line
        // shows only the date.
        val author = version.createdBy?.let { authorName(it) }
        Text(
            text = author?.let { stringResource(R.string.editor_post_version_replaced_by, date, it) }
                ?: stringResource(R.string.editor_post_version_replaced, date),
            color = colors.textMuted,
            style = MaterialTheme.typography.labelMedium,
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the busy row swaps its buttons for a spinner. The other rows keep their buttons
            // but disable them until busyId is null again.
            if (busy == version.id) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                RespawnButton(
                    text = stringResource(R.string.editor_post_version_open),
                    onClick = { onOpen(version) },
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    enabled = busy == null,
                )
                // Restore is offered only when the view allows it. Open is always offered.
                if (view.canRestore) {
                    RespawnButton(
                        text = stringResource(R.string.editor_post_version_restore),
                        onClick = { onRestore(version) },
                        variant = ButtonVariant.Tonal,
                        size = ButtonSize.Small,
                        enabled = busy == null,
                    )
                }
            }
        }
    }
}

/** The author's name, else the username; null when both are blank. */
private fun authorName(author: PostVersionAuthor): String? =
    author.name?.takeIf { it.isNotBlank() }
        ?: author.username?.takeIf { it.isNotBlank() }

@Composable
private fun MoreFooter(
    list: VersionList<PostVersionSummary>,
    onLoadMore: () -> Unit,
) {
    // Checked in order: an ongoing load shows a spinner, a failure shows a retry banner, and
    // remaining pages show a load-more button. When nothing is left, the footer is empty.
    when {
        list.loading -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
        }
        list.failure != null -> RespawnBanner(
            failureText(list.failure),
            RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(stringResource(R.string.action_retry), onLoadMore, ButtonVariant.Text),
            ),
        )
        list.hasMore -> RespawnButton(
            stringResource(R.string.editor_post_versions_more),
            onLoadMore,
            Modifier.fillMaxWidth(),
            ButtonVariant.Outlined,
        )
    }
}

@Composable
private fun VersionProblemBanner(
    problem: PostVersionProblem,
    onOpenOnSite: () -> Unit,
    onDismiss: () -> Unit,
) {
    // One dismiss action shared by every banner variant; it clears the host's problem.
    val dismiss = StateAction(stringResource(R.string.editor_post_dismiss), onDismiss, ButtonVariant.Text)
    when (problem) {
        is PostVersionProblem.Failed -> RespawnBanner(
            failureText(problem.failure),
            RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismiss),
        )
        is PostVersionProblem.NoBody -> RespawnBanner(
            stringResource(R.string.editor_post_version_no_body, problem.error.message),
            RespawnIcons.alert,
            tone = StateTone.Warning,
            actions = listOf(
                StateAction(stringResource(R.string.editor_post_open_on_site), onOpenOnSite, ButtonVariant.Text),
                dismiss,
            ),
        )
        // Both restore refusals share one danger banner and differ only in the string chosen
        // below.
        PostVersionProblem.ReadOnly, PostVersionProblem.NotEditable -> RespawnBanner(
            stringResource(
                if (problem == PostVersionProblem.ReadOnly) {
                    R.string.editor_post_restore_read_only
                } else {
                    R.string.editor_post_restore_not_editable
                },
            ),
            RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismiss),
        )
    }
}

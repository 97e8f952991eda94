/*
 * Builds the Create bottom sheet, which offers a new post or a new test and, when shortcuts are
 * supplied, rows to continue the latest draft or open all works. The sheet has two pages: the main
 * choices and a test-type picker, switched by a saveable flag inside CreateSheet. The Works
 * shortcuts come from a WorksState: rememberRecentWorks obtains a works object from the
 * environment, signals that it is shown and feeds each collected state through recentWorksOf.
 * SheetHeader and CreateChoices supply the header row and the padded column used by both pages.
 */
package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import kotlin.time.Clock
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.notifications.ListHeader
import media.respawn.app.ui.profile.ProfileIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.works.WorksEnvironment
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.WorkStage
import media.respawn.shared.authoring.WorkTab
import media.respawn.shared.authoring.WorksState
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.test.TestType

/**
 * Create hub — bottom sheet. Post and Test, plus the Works shortcuts when they are given.
 */
/** Synthetic clock for the preview — the period strings key off it. */
internal val PreviewNow = Instant.parse("2026-07-29T06:52:00Z")

/**
 * The two home Works shortcuts, derived from [state]: the first draft that is an [AuthorWork], and
 * the total count across all tabs (null while any tab's count is unknown).
 */
internal fun recentWorksOf(state: WorksState): RecentWorks {
    // One count per tab, in WorkTab entry order; any entry may be null while that tab's count is
    // unknown.
    val counts = WorkTab.entries.map { state.count(it) }
    // The sum is kept only when no count was dropped: counts [3, null, 2] leave two values against
    // three tabs and give null, while [3, 1, 2] give 6.
    val all = counts.filterNotNull().takeIf { it.size == counts.size }?.sum()
    // latest is the first Drafts row that casts to AuthorWork; rows of other types are skipped,
    // and an empty tab or no match gives null.
    return RecentWorks(
        latest = state.rows(WorkTab.Drafts).firstNotNullOfOrNull { it as? AuthorWork },
        count = all,
    )
}

/** The two home Works shortcuts, kept up to date while shown. */
@Composable
internal fun rememberRecentWorks(environment: WorksEnvironment): RecentWorks {
    // The scope is tied to this composition, so work launched by the works object through it is
    // cancelled when the caller leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on both environment and scope, so a new works object is created only when one of them
    // changes, not on every recomposition.
    val works = remember(environment, scope) { environment.works(scope) }
    // Runs once per works instance, so onShown fires again only after the remembered object is
    // replaced.
    LaunchedEffect(works) { works.onShown() }
    // Collecting the state makes each new WorksState recompose the caller with freshly derived
    // shortcuts.
    return recentWorksOf(works.state.collectAsState().value)
}

/**
 * The now default is read on each recomposition and only feeds the date text of the Continue row.
 */
@Composable
internal fun CreateSheet(
    onPost: () -> Unit,
    onTest: (TestType) -> Unit,
    shortcuts: WorksShortcuts?,
    onDismiss: () -> Unit,
    now: Instant = Clock.System.now(),
) {
    // rememberSaveable keeps the test-type page open across configuration changes; it starts on
    // the main page.
    var showTypes by rememberSaveable { mutableStateOf(false) }
    RespawnModalBottomSheet(onDismissRequest = onDismiss, skipPartiallyExpanded = true) {
        // The type page has a back button that returns to the main page, and it never shows the
        // Works shortcuts.
        if (showTypes) {
            SheetHeader(
                title = stringResource(R.string.authoring_nav_create_test_type),
                onBack = { showTypes = false },
                onClose = onDismiss,
            )
            CreateChoices {
                // Each type row reports its TestType to onTest; the sheet does not close itself,
                // so dismissal is left to the caller.
                ListRow(
                    title = stringResource(R.string.editor_test_type_quiz),
                    supportingText = stringResource(R.string.editor_test_type_quiz_hint),
                    leadingIcon = RespawnIcons.checkCircle,
                    showChevron = true,
                    onClick = { onTest(TestType.Quiz) },
                )
                ListRow(
                    title = stringResource(R.string.editor_test_type_personality),
                    supportingText = stringResource(R.string.editor_test_type_personality_hint),
                    leadingIcon = RespawnIcons.users,
                    showChevron = true,
                    onClick = { onTest(TestType.Personality) },
                )
            }
        } else {
            // A null onBack drops the back button, and SheetHeader then widens the start padding
            // to the gutter.
            SheetHeader(
                title = stringResource(R.string.authoring_nav_create_title),
                onBack = null,
                onClose = onDismiss,
            )
            CreateChoices {
                ListRow(
                    title = stringResource(R.string.authoring_nav_create_post),
                    supportingText = stringResource(R.string.authoring_nav_create_post_hint),
                    leadingIcon = RespawnIcons.news,
                    showChevron = true,
                    onClick = onPost,
                )
                // Choosing Test only switches pages; onTest is not called until a type is picked.
                ListRow(
                    title = stringResource(R.string.authoring_nav_create_test),
                    supportingText = stringResource(R.string.authoring_nav_create_test_hint),
                    leadingIcon = RespawnIcons.quiz,
                    showChevron = true,
                    onClick = { showTypes = true },
                )
                // With null shortcuts, such as when no Works shortcuts are supplied, the main page
                // ends after the Test row.
                shortcuts?.let { Shortcuts(it, now) }
            }
        }
    }
}

/** The home Works shortcuts: Continue for the latest draft, when there is one, and All works with
 *  the total count.
 *
 *  With no Continue, [All works] stands alone.
 */
@Composable
private fun Shortcuts(shortcuts: WorksShortcuts, now: Instant) {
    val latest = shortcuts.recent.latest
    // The Continue header and row appear together, so a missing draft removes both rather than
    // leaving an empty heading.
    if (latest != null) {
        ListHeader(
            stringResource(R.string.authoring_nav_continue),
            Modifier.semantics { heading() },
        )
        // A blank or whitespace-only title falls back to the untitled string; the format resource
        // gets the date from cardDateTime, measured against now.
        ListRow(
            title = latest.title.ifBlank { stringResource(R.string.works_untitled) },
            supportingText = stringResource(
                when (latest.kind) {
                    // The when covers both DraftKind cases without an else, so adding a kind will
                    // not compile until it gets a string here.
                    DraftKind.Post -> R.string.authoring_nav_continue_post
                    DraftKind.Test -> R.string.authoring_nav_continue_test
                },
                cardDateTime(latest.updatedAt, now),
            ),
            leadingIcon = RespawnIcons.pen,
            showChevron = true,
            onClick = { shortcuts.onContinue(latest) },
        )
    }
    // A null count gives a null value, so the row shows no number while any tab's count is still
    // unknown.
    ListRow(
        title = stringResource(R.string.authoring_nav_all_works),
        leadingIcon = ProfileIcons.inbox,
        value = shortcuts.recent.count?.toString(),
        // With no Continue above, the row gets a top inset.
        modifier = if (latest == null) Modifier.padding(top = RespawnSpacing.s2) else Modifier,
        showChevron = true,
        dividerAbove = latest != null,
        onClick = shortcuts.onWorks,
    )
}

/**
 * The sheet's chrome: the title, a back button when [onBack] is given, and an in-sheet close
 * button.
 */
@Composable
private fun SheetHeader(
    title: String,
    onBack: (() -> Unit)?,
    onClose: () -> Unit,
) {
    // With a back button the start padding is s1, and without one it is the gutter.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = if (onBack != null) RespawnSpacing.s1 else RespawnSpacing.gutter,
                end = RespawnSpacing.s1,
            ),
    ) {
        if (onBack != null) {
            RespawnIconButton(
                icon = RespawnIcons.arrowLeft,
                contentDescription = stringResource(R.string.action_back),
                onClick = onBack,
            )
        }
        // Weight 1f makes the title take the leftover width, which pushes the close button to the
        // end edge.
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = RespawnTheme.colors.textPrimary,
            modifier = Modifier
                .weight(1f)
                .semantics { heading() },
        )
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.action_close),
            onClick = onClose,
        )
    }
}

/** Stacks the choices from the top, with bottom padding clear of the navigation bar. */
@Composable
private fun CreateChoices(content: @Composable () -> Unit) {
    // Padding is applied before the inset padding, so the bottom gap is s2 plus the navigation-bar
    // inset.
    Column(
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .padding(bottom = RespawnSpacing.s2)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        content = { content() },
    )
}

// region Previews
@ScreenPreviews
@Composable
private fun CreateSheetPreview() {
    // CreateSheetPreview renders the main page without shortcuts, as when shortcuts is null.
    RespawnTheme {
        // An empty full-size Box gives the preview a screen-sized area behind the modal sheet.
        Box(Modifier.fillMaxSize())
        CreateSheet(onPost = {}, onTest = {}, shortcuts = null, onDismiss = {})
    }
}

/**
 * The sheet as reached within Works, with the Continue and All works shortcuts.
 */
@ScreenPreviews
@Composable
private fun CreateSheetInWorksPreview() {
    RespawnTheme {
        Box(Modifier.fillMaxSize())
        // The fixed PreviewNow replaces the live clock, so the Continue row's date text is the
        // same on every render.
        CreateSheet(
            onPost = {},
            onTest = {},
            now = PreviewNow,
            shortcuts = WorksShortcuts(
                recent = RecentWorks(
                    count = 0,
                    latest = AuthorWork(
                        kind = DraftKind.Post,
                        serverId = "example-post-draft",
                        localId = null,
                        title = "On seeing your reflection @two days ago",
                        cover = null,
                        stage = WorkStage.Draft,
                        hasLiveDraft = false,
                        questionCount = null,
                        updatedAt = Instant.parse("2026-07-20T00:00:00Z"),
                        local = null,
                    ),
                ),
                onWorks = {},
                onContinue = {},
            ),
            onDismiss = {},
        )
    }
}
// endregion

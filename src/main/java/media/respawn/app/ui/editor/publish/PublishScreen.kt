/*
 * Builds the Compose publish step for a post that is being edited, from the session's optimistic
 * post and field values plus a PublishModel that holds the loaded taxonomy, notices, busy flags,
 * poll and sent result. PublishScreen ties a PublishModel and a game search to the session, then
 * hands collected state to PublishContent. PublishContent shows one of three views: the sent
 * confirmation, the poll editor or the form. The form pins a top bar and a submit footer around a
 * scrolling list of sections. Issues either scroll to one of those sections or go back to the text
 * editor. The pure helpers at the top decide the footer action, the empty required fields, where
 * an issue can be fixed, and how a sent post is reported.
 */
package media.respawn.app.ui.editor.publish

import androidx.activity.compose.BackHandler
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.EditorOfflineStrip
import media.respawn.app.ui.editor.common.SaveStatusLabel
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.refusalText
import media.respawn.app.ui.editor.common.rememberMediaPicker
import media.respawn.app.ui.editor.common.saveStatusOf
import media.respawn.app.ui.editor.common.showsOfflineStrip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.ugc.UgcRulesContext
import media.respawn.app.ui.ugc.UgcRulesSheet
import media.respawn.shared.api.PostStatusId
import media.respawn.shared.api.models.EditorTag
import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.authoring.EditorGameSearchState
import media.respawn.shared.authoring.post.IssueTarget
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PostField
import media.respawn.shared.authoring.post.PostFieldValues
import media.respawn.shared.authoring.post.PostFieldsDisplay
import media.respawn.shared.authoring.post.PostMeta
import media.respawn.shared.authoring.post.SaveState

// Test tags for the interactive parts of the screen.
const val PUBLISH_SUBMIT_TAG: String = "publish-submit"
/**
 * Same value as the tag on the sent screen's open-post button, which exists only when the sent
 * answer carries a path.
 */
const val PUBLISH_OPEN_POST_TAG: String = "publish-open-post"
const val PUBLISH_POLL_TAG: String = "publish-poll"

/**
 * What the column's primary action does, by the optimistic post's role:
 *
 * - `null` (no post yet) sends it.
 * - a **live** post is shown as live.
 * - a **pending** post sits in moderation.
 * - a post that may be published (`capabilities.canPublish`) publishes now.
 * - any other post goes to moderation.
 */
internal fun publishActionOf(post: PostMeta?): PublishAction =
    when {
        // The checks run in order, so the first match wins: a post with `live` set reports Live
        // even if its raw status parses as Pending.
        post == null -> PublishAction.Send
        post.live -> PublishAction.Live
        // The raw status string is parsed with PostStatusId.fromRaw; Pending stops all further
        // actions and the footer shows a moderation note instead of a button.
        PostStatusId.fromRaw(post.status) == PostStatusId.Pending -> PublishAction.InModeration
        // Only a post that is not live and not pending reaches this check; for example a draft
        // whose canPublish is false falls through to Moderation.
        post.capabilities.canPublish -> PublishAction.Publish
        else -> PublishAction.Moderation
    }

/** The compulsory fields that are still empty — title, category, format. */
internal fun gapsOf(
    fields: PostFieldValues,
    taxonomy: EditorTaxonomy?,
): List<PublishGap> =
    buildList {
        // isBlank makes a whitespace-only title count as missing, the same as an empty one.
        if (fields.title.isBlank()) add(PublishGap.Title)
        // Gaps are added in the order Title, Category, Format, and the footer lists its check
        // lines in that order; a blank title and no category with no taxonomy yields [Title,
        // Category].
        if (fields.categoryId == null) add(PublishGap.Category)
        // Without a taxonomy the format can't be checked, so it isn't counted as a gap.
        if (taxonomy != null && formatsOf(fields, taxonomy).isEmpty()) add(PublishGap.Format)
    }

/** Where an issue can be fixed — in a section of this screen, in the editor, or nowhere. */
internal fun placeOf(target: IssueTarget): IssuePlace =
    when (target) {
        is IssueTarget.Field ->
            when (target.field) {
                // Title and kicker have no control on this screen, so their issues send the user
                // back to the text editor.
                PostField.Title, PostField.Kicker -> IssuePlace.Editor
                // The section in each Here becomes the lookup key for the form's scroll
                // requesters, so a category issue scrolls to the Category group.
                PostField.Category -> IssuePlace.Here(PublishSection.Category)
                // Tag issues point at the Format group, the only tag section tracked by a
                // requester.
                PostField.Tags -> IssuePlace.Here(PublishSection.Format)
                PostField.Cover -> IssuePlace.Here(PublishSection.Cover)
                PostField.Games -> IssuePlace.Here(PublishSection.Games)
                // SEO and the source have no section on this screen.
                PostField.SeoTitle,
                PostField.SeoDescription,
                PostField.SeoKeywords,
                PostField.SourceUrl,
                -> IssuePlace.Nowhere
            }
        // Body issues are fixed in the editor.
        is IssueTarget.Body -> IssuePlace.Editor
        // An Other target has no place, so its check line gets no go button and handleIssueTarget
        // ignores it.
        IssueTarget.Other -> IssuePlace.Nowhere
    }

/** The field that [gap] points at, as an issue target. */
internal fun targetOf(gap: PublishGap): IssueTarget =
    IssueTarget.Field(
        when (gap) {
            // Each gap maps to a field that placeOf understands, so a title gap opens the editor.
            PublishGap.Title -> PostField.Title
            PublishGap.Category -> PostField.Category
            // A format gap targets Tags, which placeOf sends back to the Format section, so the go
            // button scrolls to the format chips.
            PublishGap.Format -> PostField.Tags
        },
    )

/** The optimistic post as the answer it has, by its status. */
fun sentAsOf(post: PostMeta?): SentAs =
    when (post?.status?.let(PostStatusId::fromRaw)) {
        // A null post, or one with no status, takes the null branch; only Published, Scheduled and
        // Pending have answers of their own.
        PostStatusId.Published -> SentAs.Published
        PostStatusId.Scheduled -> SentAs.Scheduled
        PostStatusId.Pending -> SentAs.Moderation
        // Draft, rejected and unparsed statuses are all reported as Unknown, so the sent screen
        // gives its generic wording.
        PostStatusId.Draft, PostStatusId.Rejected, is PostStatusId.Unknown -> SentAs.Unknown
        null -> SentAs.Unknown
    }

/** What has been sent, with the post's path when there is one to open. */
fun publishSentOf(post: PostMeta?): PublishSent {
    // Works from the post meta alone, so it can report a submitted save before the model has
    // stored its own sent value.
    val answer = sentAsOf(post)
    // The path is kept only for a published post.
    val path = post?.path.takeIf { answer == SentAs.Published }
    // For a scheduled post with a path the result is PublishSent(Scheduled, null), and the sent
    // screen shows no open-post button.
    return PublishSent(answer, path)
}

/** The publish screen for the post being edited in [session]. */
@Composable
internal fun PublishScreen(
    environment: PublishEnvironment,
    session: PostEditorSession,
    cover: CoverUploads,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
) {
    // Coroutines the model or search start in this scope are cancelled when PublishScreen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Remembered per session, so a new session yields a new host and, through the next line's
    // keys, a new model.
    val host = remember(session) { session.asPublishHost() }
    // A change to any key builds a fresh PublishModel, and the old model's notices, poll and sent
    // result are not carried over.
    val model = remember(host, environment, cover, scope) { PublishModel(host, environment, cover, scope) }
    // Keyed on the model, so the taxonomy loads once per model instance; the Failed banner's retry
    // calls the same method again.
    LaunchedEffect(model) { model.loadTaxonomy() }
    // The search lives in the composition's scope and is rebuilt when the environment changes.
    val search = remember(environment, scope) { environment.gameSearch(scope) }
    val searchState by search.state.collectAsState()
    val state by host.state.collectAsState()
    // Bundles method references to the current search; remembered per search so the same bundle is
    // passed on each recomposition.
    val actions = remember(search) { GameSearchActions(search::input, search::start, search::retry) }
    PublishContent(
        state,
        model,
        searchState,
        actions,
        onBack,
        onOpenIssue,
        onChooseVersion,
        onFinished,
        onOpenPost,
        onOpenUrl,
    )
}

/**
 * Takes state that has already been collected rather than flows, so it can be driven with any
 * state and model. Views are chosen by precedence: sent first, then the poll editor, then the
 * form. The rules sheet is drawn after whichever of them is shown.
 */
@Composable
internal fun PublishContent(
    state: PostEditorState,
    model: PublishModel,
    games: EditorGameSearchState,
    gameActions: GameSearchActions,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    onOpenUrl: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Refresh the autopost options whenever the post's server changes.
    LaunchedEffect(model, state.serverId) { model.showAutopost(state.serverId) }

    // A submitted save counts as sent even before the model records it.
    val sent = model.sent ?: (state.save as? SaveState.Submitted)?.let { publishSentOf(state.post) }
    // A non-null poll means the poll editor is open; it is read once so the branch and its effects
    // see the same object.
    val poll = model.poll
    // Sent wins over an open poll, so a finished submit always leads to the confirmation view.
    when {
        sent != null -> {
            // Back from the sent screen closes the whole editor.
            BackHandler { onFinished(AfterPublish.Close) }
            // The post title is passed on as a format argument of the sent body text.
            val title = state.content.fields.title
            SentView(sent, title, onFinished, onOpenPost, modifier)
        }
        // The BackHandler in the sent branch is composed only while that view is showing, so back
        // closes the editor only after a send.
        poll != null -> {
            // Leave the poll editor once it reports itself finished.
            LaunchedEffect(poll.finished) { if (poll.finished) model.closePoll() }
            // Mirror poll edits into the model as they happen.
            LaunchedEffect(poll) {
                // snapshotFlow emits the current form and again whenever state read inside form()
                // changes; each value goes to keepPollForm. Keying the effect on poll restarts the
                // collection for a new poll object.
                snapshotFlow { poll.form() }.collect(model::keepPollForm)
            }
            // Closing by hand goes through the same closePoll as the finished effect above.
            PollEditor(model = poll, onClose = model::closePoll)
        }
        else -> PublishForm(
            state = state,
            model = model,
            games = games,
            gameActions = gameActions,
            onBack = onBack,
            onOpenIssue = onOpenIssue,
            onChooseVersion = onChooseVersion,
            modifier = modifier,
            onClose = { onFinished(AfterPublish.Close) },
        )
    }
    // Drawn after the when block, so the sheet covers whichever view is showing. Its progress
    // indicator follows the AcceptingRules busy state.
    model.rules?.let { body ->
        UgcRulesSheet(
            status = body,
            context = UgcRulesContext.Post,
            busy = model.busy == PublishBusy.AcceptingRules,
            onRead = onOpenUrl,
            onAccept = model::acceptRules,
            onDismiss = model::dismissRules,
        )
    }
}

// The publish screen: top bar, save status, notices, taxonomy groups, cover, games, tags,
// poll, autopost and the submit footer.
@Composable
private fun PublishForm(
    state: PostEditorState,
    model: PublishModel,
    games: EditorGameSearchState,
    gameActions: GameSearchActions,
    onBack: () -> Unit,
    onOpenIssue: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    modifier: Modifier,
    onClose: () -> Unit,
) {
    // Back here calls onBack, which returns to the text editor rather than closing the whole
    // editor as the sent view does.
    BackHandler(onBack = onBack)
    // bringIntoView suspends, so scrolling to a section needs a scope.
    val scope = rememberCoroutineScope()
    val requesters =
        remember {
            // One requester per section, created once for the life of the form; each is attached
            // to its group's modifier below.
            PublishSection.entries.associateWith { BringIntoViewRequester() }
        }
    // Opening an issue scrolls to its section on this screen, or hands a target in the text back
    // to the editor through onOpenIssue.
    val placeRequesters: Map<IssuePlace, BringIntoViewRequester> =
        remember { requesters.mapKeys { (section, _) -> IssuePlace.Here(section) } }
    // Captures the scope and requester map; used by notice checklists, the cover check and the
    // footer gaps alike.
    val openIssue: (IssueTarget) -> Unit = { target -> handleIssueTarget(scope, onOpenIssue, placeRequesters, target) }
    val values = state.content.fields
    val fieldsState = state.content.display
    val taxonomyLoad = model.taxonomy
    // Null unless the taxonomy is loaded; then gapsOf skips the format check and no tag groups are
    // drawn.
    val taxonomy = (taxonomyLoad as? TaxonomyLoad.Loaded)?.taxonomy
    // Derived from the optimistic post on each recomposition, so the footer changes as soon as the
    // post's status or live flag does.
    val action = publishActionOf(state.post)
    // Every picker uses this flag, so any busy state or a non-editable post locks all controls at
    // once.
    val interactive = state.editable && model.busy == null && model.liveBusy == null
    // Null when there is no save status to show; the label below is then skipped.
    val status = saveStatusOf(state.save, state.savedAt)
    // The game-search text, seeded once from the search state.
    val query = remember { TextFieldState(games.input) }
    Column(
        modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.publish_title),
            navigation =
                TopBarNavigation(
                    RespawnIcons.arrowLeft,
                    stringResource(R.string.publish_back),
                    onBack,
                ),
            lined = true,
        )
        // Save status and the offline strip sit right under the bar, above the scrolling content.
        if (status != null) SaveStatusLabel(status, Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2))
        if (status.showsOfflineStrip) EditorOfflineStrip()
        // weight(1f) makes the scrolling column take the height between the bar and the footer, so
        // the footer stays pinned at the bottom.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s5),
        ) {
            // Draws nothing unless the post is rejected and has a reason.
            RejectionBanner(state.post)
            // Without a notice of its own, a save conflict shows as the conflict notice.
            val notice =
                model.notice
                    ?: when (state.save) {
                        is SaveState.Conflict, is SaveState.StateConflict -> PublishNotice.Conflict
                        else -> null
                    }
            // Back to text uses onBack and leave uses onClose, so those notices can either reopen
            // the editor or end editing.
            if (notice != null) PublishNoticeView(notice, model, openIssue, onChooseVersion, onBackToText = onBack, onLeave = onClose)
            val live = model.live
            // Shown together with any publish notice; it has its own retry and dismiss.
            if (live != null) LiveNoticeBanner(live, onChooseVersion, model::retryLive, model::dismissLive)

            // Category and format groups exist only once the taxonomy has loaded; while it is
            // loading or has failed, their scroll requesters are attached to nothing.
            when (val taxonomyLoad = model.taxonomy) {
                TaxonomyLoad.Loading ->
                    Text(
                        stringResource(R.string.publish_taxonomy_loading),
                        style = MaterialTheme.typography.bodyMedium,
                        color = RespawnTheme.colors.textMuted,
                    )

                is TaxonomyLoad.Failed ->
                    RespawnBanner(
                        text = failureText(taxonomyLoad.failure),
                        icon = RespawnIcons.alert,
                        tone = StateTone.Danger,
                        title = stringResource(R.string.publish_taxonomy_failed),
                        actions = listOf(StateAction(stringResource(R.string.action_retry), model::loadTaxonomy, ButtonVariant.Text)),
                    )

                is TaxonomyLoad.Loaded -> {
                    // required set to true turns the note red.
                    Group(
                        stringResource(R.string.publish_category),
                        stringResource(R.string.publish_required),
                        Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Category)),
                        true,
                    ) {
                        // The cast inside CategoryPicker holds because this call sits in the
                        // Loaded branch.
                        CategoryPicker(taxonomyLoad, values, interactive, model)
                    }
                    Group(
                        stringResource(R.string.publish_format),
                        stringResource(R.string.publish_format_exactly_one),
                        Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Format)),
                        true,
                    ) {
                        FormatPicker(taxonomyLoad, values, interactive, model)
                    }
                }
            }
            // Cover and games are shown whatever the taxonomy state is.
            Group(
                stringResource(R.string.publish_cover),
                stringResource(R.string.publish_cover_ratio),
                Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Cover)),
            ) {
                // Collected here so a change in whether video is allowed rebuilds the media picker
                // with the new setting.
                val videoAllowed by model.coverVideoAllowed.collectAsState()
                val pick = rememberMediaPicker(videoAllowed, model::pickCover)
                CoverPicker(
                    fieldsState.cover,
                    model.cover,
                    interactive,
                    videoAllowed,
                    pick,
                    model::removeCover,
                    model::retryCover,
                    model::cancelCover,
                    model.uploadClock,
                )
            }
            // 5 is the format argument of the limit note.
            Group(
                stringResource(R.string.publish_games),
                stringResource(R.string.publish_games_limit, 5),
                Modifier.bringIntoViewRequester(requesters.getValue(PublishSection.Games)),
            ) {
                GamesPicker(
                    fieldsState,
                    values,
                    games,
                    query,
                    interactive,
                    gameActions,
                    model,
                )
            }
            // Each tag group renders only when the catalogue has entries to offer.
            taxonomy?.let { loaded ->
                TagKind.entries.forEach { kind ->
                    val options = kind.of(loaded)
                    // Tag kinds whose catalogue list is empty are skipped, so they get no empty
                    // header.
                    if (options.isNotEmpty()) {
                        Group(stringResource(kind.title), stringResource(R.string.publish_optional)) {
                            TagKindControl(kind, options, values, interactive, model)
                        }
                    }
                }
            }
            // Poll row: shows the poll summary and opens the poll editor while the poll is editable.
            ListRow(
                title = stringResource(R.string.publish_poll),
                supportingText = pollSummary(state.poll),
                leadingIcon = RespawnIcons.quiz,
                onClick = model::openPoll.takeIf { pollEditable(state.poll) },
                modifier = Modifier.background(RespawnTheme.colors.card, MaterialTheme.shapes.medium).testTag("publish-poll"),
            )
            // Shown only when the model offers autopost. Unlike the pickers, it ignores
            // state.editable and is disabled only by busy states.
            model.autopost?.let { ap ->
                AutopostRow(
                    state = ap.state.collectAsState().value,
                    of = AutopostOf.Post,
                    enabled = model.busy == null && model.liveBusy == null,
                    onChange = ap::set,
                    onRetry = ap::load,
                )
            }
        }

        // The divider marks off the pinned footer from the scrolling content.
        RespawnDivider()
        // navigationBarsPadding keeps the footer buttons above the system navigation bar.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .navigationBarsPadding()
                    .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // While the cover uploads, a waiting check pointing at it leads the footer.
            if (model.coverUploading && action != PublishAction.InModeration) {
                // A cover target maps to Here(Cover), so its go button scrolls to the cover group.
                val target = IssueTarget.Field(PostField.Cover)
                CheckLine(stringResource(R.string.publish_cover_waiting), placeOf(target), onGo = { openIssue(target) })
            }
            // Each action gets its own footer: live posts get draft actions, pending posts a note,
            // and every other action the submit block.
            when (action) {
                // A live post saves or discards its draft edits.
                PublishAction.Live ->
                    PublishedDraftActions(
                        busy = model.liveBusy,
                        enabled = state.editable && model.busy == null && !model.coverUploading,
                        onApply = model::applyEdits,
                        onDiscard = model::discardDraft,
                    )

                // A pending post has nothing to submit, so no button is shown.
                PublishAction.InModeration ->
                    Text(
                        stringResource(R.string.publish_in_moderation),
                        style = MaterialTheme.typography.bodySmall,
                        color = RespawnTheme.colors.textSecondary,
                    )

                // Gaps are worked out again on each recomposition from the current values, so the
                // checklist clears as fields are filled.
                PublishAction.Publish, PublishAction.Moderation, PublishAction.Send ->
                    SubmitFoot(
                        action = action,
                        gaps = gapsOf(values, taxonomy),
                        editable = state.editable,
                        model = model,
                        goTo = openIssue,
                    )
            }
        }
    }
}

// Scrolls to a section on this screen, or hands the target back to the editor.
private fun handleIssueTarget(
    scope: kotlinx.coroutines.CoroutineScope,
    onTarget: (IssueTarget) -> Unit,
    requesters: Map<IssuePlace, BringIntoViewRequester>,
    target: IssueTarget
) {
    // Here scrolls within this screen, Editor hands the target to the caller, and Nowhere does
    // nothing.
    when (val place = placeOf(target)) {
        is IssuePlace.Here -> scope.launch { requesters[place]?.bringIntoView() }
        // Here the target goes back unchanged; the caller decides where in the text to open it.
        IssuePlace.Editor -> onTarget(target)
        IssuePlace.Nowhere -> Unit
    }
}

/**
 * The caller must pass a Loaded load; the cast throws for any other state.
 */
@Composable
private fun CategoryPicker(load: TaxonomyLoad, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    val data = load as TaxonomyLoad.Loaded
    CategoryChips(
        categories = data.taxonomy.categories,
        selected = values.categoryId,
        enabled = editable,
        onSelect = model::selectCategory,
    )
}

@Composable
private fun GamesPicker(
    display: PostFieldsDisplay,
    values: PostFieldValues,
    search: EditorGameSearchState,
    query: TextFieldState,
    editable: Boolean,
    actions: GameSearchActions,
    model: PublishModel
) {
    // Linked games come from the display state, with names, while their ids come from the raw
    // values that the picker compares against.
    GamePicker(
        linked = display.games,
        linkedIds = values.gameIds,
        search = search,
        query = query,
        enabled = editable,
        actions = actions,
        onAdd = model::addGame,
        onRemove = model::removeGame,
    )
}

/**
 * Same precondition as CategoryPicker: the load has to be Loaded.
 */
@Composable
private fun FormatPicker(load: TaxonomyLoad, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    val data = load as TaxonomyLoad.Loaded
    FormatChips(
        formats = data.taxonomy.formatTags,
        tagIds = values.tagIds,
        enabled = editable,
        onSelect = model::selectFormat,
    )
    // Same test as the Format gap in gapsOf, so the hint and the footer check line show and hide
    // together.
    if (formatsOf(values, data.taxonomy).isEmpty()) {
        Hint(stringResource(R.string.publish_format_missing))
    }
}

/**
 * Tags for every kind go through setTag, toggled against the one shared tagIds list.
 */
@Composable
private fun TagKindControl(kind: TagKind, tags: List<EditorTag>, values: PostFieldValues, editable: Boolean, model: PublishModel) {
    TagChips(
        kind = kind,
        tags = tags,
        tagIds = values.tagIds,
        enabled = editable,
        onToggle = model::setTag,
    )
}

/**
 * Lists a check line per gap, then the submit button, then a note that matches the action.
 */
@Composable
private fun SubmitFoot(
    action: PublishAction,
    gaps: List<PublishGap>,
    editable: Boolean,
    model: PublishModel,
    goTo: (IssueTarget) -> Unit
) {
    // Each gap's go button follows placeOf: a title gap opens the text editor and a category gap
    // scrolls to its group.
    gaps.forEach { gap -> CheckLine(gapText(gap), placeOf(targetOf(gap)), { goTo(targetOf(gap)) })
    }
    // A single gap disables the button; for example a blank title gives [Title] and blocks submit
    // until it is filled. A running upload or a busy state blocks it too.
    RespawnButton(
        text = stringResource(submitLabel(action)),
        onClick = model::submit,
        modifier = Modifier.fillMaxWidth().testTag("publish-submit"),
        enabled = editable && gaps.isEmpty() && model.busy == null && model.liveBusy == null && !model.coverUploading,
        loading = model.busy == PublishBusy.Submitting,
        size = ButtonSize.Large,
    )
    Text(
        text = stringResource(submitNote(action)),
        style = MaterialTheme.typography.labelSmall,
        color = RespawnTheme.colors.textMuted,
    )
}

/**
 * SubmitFoot is only composed for Publish, Moderation and Send, so the fallback here serves Send.
 */
@StringRes
private fun submitLabel(action: PublishAction): Int = when (action) {
    PublishAction.Publish -> R.string.publish_submit_publish
    PublishAction.Moderation -> R.string.publish_submit_moderation
    else -> R.string.publish_submit_send
}

/**
 * Uses the same mapping as submitLabel so the note always matches the button text.
 */
@StringRes
private fun submitNote(action: PublishAction): Int = when (action) {
    PublishAction.Publish -> R.string.publish_submit_publish_note
    PublishAction.Moderation -> R.string.publish_submit_moderation_note
    else -> R.string.publish_submit_send_note
}

/**
 * Composable because it resolves the string resources itself.
 */
@Composable
private fun gapText(gap: PublishGap): String = when (gap) {
    PublishGap.Title -> stringResource(R.string.publish_gap_title)
    PublishGap.Category -> stringResource(R.string.publish_gap_category)
    PublishGap.Format -> stringResource(R.string.publish_gap_format)
}

// A titled group: a header row with the title and a one-line note, followed by the content.
@Composable
private fun Group(
    title: String,
    note: String,
    modifier: Modifier = Modifier,
    required: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Read once so both header texts use the same palette.
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                title,
                Modifier.weight(1f),
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.W700,
            )
            // The note is cut to one line with an ellipsis so a long note cannot push the title
            // out of the row.
            Text(
                note,
                color = if (required) colors.danger else colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The content goes under the header, spaced the same as the header row.
        content()
    }
}

// A warning line: alert icon followed by the text, both in the danger color.
@Composable
private fun Hint(text: String) {
    // Used only under the format chips when no format is picked.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(RespawnIcons.alert, null, Modifier.size(16.dp), tint = RespawnTheme.colors.danger)
        Text(text, Modifier.padding(start = RespawnSpacing.s2), color = RespawnTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Shared by gap lines, notice checklists and the cover-upload wait, so each jump goes through
 * placeOf.
 */
@Composable
private fun CheckLine(text: String, place: IssuePlace, onGo: () -> Unit) {
    val colors = RespawnTheme.colors
    Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2), verticalAlignment = Alignment.Top) {
        Icon(RespawnIcons.alert, null, Modifier.padding(top = 2.dp).size(16.dp), tint = colors.danger)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(text, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            // Issues with no place to jump to get no button.
            val goLabel = when (place) {
                is IssuePlace.Here -> R.string.publish_issue_go_field
                // Editor places get a label about going to the text; in-screen sections get one
                // about going to the field.
                IssuePlace.Editor -> R.string.publish_issue_go_text
                IssuePlace.Nowhere -> null
            }
            if (goLabel != null) {
                RespawnButton(stringResource(goLabel), onGo, variant = ButtonVariant.Text, size = ButtonSize.Small)
            }
        }
    }
}

// --- Rejection banner ----------------------------------------------------------------------------

@Composable
private fun RejectionBanner(meta: PostMeta?) {
    // A missing reason ends the banner early, even for a rejected post.
    val reason = meta?.rejectionReason ?: return
    // A reason left on a post whose status is no longer Rejected is not shown.
    if (PostStatusId.fromRaw(meta.status) != PostStatusId.Rejected) return
    RespawnBanner(
        text = reason,
        icon = RespawnIcons.alert,
        tone = StateTone.Danger,
        title = stringResource(R.string.publish_rejected),
    )
}

/**
 * The banner that reports the state of a publish, with the actions that fit it.
 * A notice that is not ready also lists its checklist, one line per issue.
 */
@Composable
private fun PublishNoticeView(
    notice: PublishNotice,
    model: PublishModel,
    goTo: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onBackToText: () -> Unit,
    onLeave: () -> Unit,
) {
    // Built once and shared by the notices below; retry resubmits through model.submit.
    val dismissAction = StateAction(stringResource(R.string.action_close), onClick = model::dismissNotice, variant = ButtonVariant.Text)
    val leaveAction = StateAction(stringResource(R.string.publish_leave), onClick = onLeave, variant = ButtonVariant.Text)
    val retryAction = StateAction(stringResource(R.string.action_retry), onClick = model::submit, variant = ButtonVariant.Text)
    // Dismissable notices get close; network and rules failures add retry; conflict offers only a
    // version choice; gone, locked and closed offer leave.
    when (notice) {
        is PublishNotice.NotReady -> Column(
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            horizontalAlignment = Alignment.Start,
        ) {
            RespawnBanner(
                title = stringResource(R.string.publish_not_ready),
                text = stringResource(R.string.publish_not_ready_body),
                icon = RespawnIcons.alert,
                tone = StateTone.Danger,
                actions = listOf(dismissAction),
            )
            // Each checklist entry uses the issue's own message and jumps by its target, just as
            // the footer gaps do.
            notice.checklist.forEach { issue ->
                CheckLine(issue.issue.message, placeOf(issue.target), { goTo(issue.target) })
            }
        }

        is PublishNotice.Refused -> RespawnBanner(
            title = stringResource(R.string.publish_refused),
            text = refusalText(notice.error),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismissAction),
        )

        is PublishNotice.Unsent -> RespawnBanner(
            title = stringResource(R.string.publish_unsent),
            text = failureText(notice.failure),
            icon = RespawnIcons.wifiOff,
            tone = StateTone.Warning,
            actions = listOf(retryAction, dismissAction),
        )

        is PublishNotice.RulesUnknown -> RespawnBanner(
            title = stringResource(R.string.publish_rules_failed),
            text = failureText(notice.failure),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(retryAction, dismissAction),
        )

        // There is no dismiss here, so the notice stays until the conflict is resolved by choosing
        // a version.
        PublishNotice.Conflict -> RespawnBanner(
            title = stringResource(R.string.publish_conflict),
            text = stringResource(R.string.publish_conflict_body),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(stringResource(R.string.publish_choose_version), onClick = onChooseVersion, variant = ButtonVariant.Text),
            ),
        )

        // The post is gone, so the only ways out are back to the text or leaving the editor.
        PublishNotice.Gone -> RespawnBanner(
            text = stringResource(R.string.publish_gone),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(stringResource(R.string.publish_back_to_text), onClick = onBackToText, variant = ButtonVariant.Text),
                leaveAction,
            ),
        )

        // Leaving is the only action; the user icon sets it apart from the other alerts.
        PublishNotice.Locked -> RespawnBanner(
            text = stringResource(R.string.publish_locked),
            icon = RespawnIcons.user,
            tone = StateTone.Danger,
            actions = listOf(leaveAction),
        )

        // Same single leave action as Locked.
        PublishNotice.Closed -> RespawnBanner(
            text = stringResource(R.string.publish_closed),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(leaveAction),
        )
    }
}

// Confirmation screen shown after a post is sent.
@Composable
private fun SentView(
    sent: PublishSent,
    title: String,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each answer picks its icon, headline and body string resource together.
    val (icon, headline, body) =
        when (sent.way) {
            SentAs.Published -> {
                Triple(
                    RespawnIcons.checkCircle,
                    R.string.publish_sent_published,
                    R.string.publish_sent_published_body,
                )
            }

            SentAs.Scheduled -> {
                Triple(
                    RespawnIcons.calendar,
                    R.string.publish_sent_scheduled,
                    R.string.publish_sent_scheduled_body,
                )
            }

            SentAs.Moderation -> {
                Triple(
                    RespawnIcons.send,
                    R.string.publish_sent_moderation,
                    R.string.publish_sent_moderation_body,
                )
            }

            SentAs.Unknown -> {
                Triple(
                    RespawnIcons.send,
                    R.string.publish_sent_unknown,
                    R.string.publish_sent_unknown_body,
                )
            }
        }
    Column(
        modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The bar has no title; its close button ends with Close, the same as the back handler.
        RespawnTopAppBar(
            title = "",
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.close,
                    contentDescription = stringResource(R.string.action_close),
                    onClick = { onFinished(AfterPublish.Close) },
                ),
        )
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The body string takes the post title as its argument; only a published answer gets
            // the success tone.
            EmptyState(
                icon = icon,
                title = stringResource(headline),
                body = stringResource(body, title),
                tone = if (sent.way == SentAs.Published) StateTone.Success else StateTone.Neutral,
                primaryAction =
                    StateAction(
                        label = stringResource(R.string.publish_sent_works),
                        onClick = { onFinished(AfterPublish.Works) },
                        variant = ButtonVariant.Tonal,
                    ),
                secondaryAction =
                    StateAction(
                        label = stringResource(R.string.publish_sent_write_another),
                        onClick = { onFinished(AfterPublish.WriteAnother) },
                        variant = ButtonVariant.Outlined,
                    ),
            )
            // publishSentOf sets openPath only for published posts, so this button appears after
            // an immediate publish.
            sent.openPath?.let { path ->
                RespawnButton(
                    text = stringResource(R.string.publish_sent_open_post),
                    onClick = { onOpenPost(path) },
                    modifier = Modifier.align(Alignment.CenterHorizontally).testTag("publish-open-post"),
                    variant = ButtonVariant.Text,
                )
            }
            // The review steps are shown only for posts sent to moderation.
            if (sent.way == SentAs.Moderation) ModerationSteps()
        }
    }
}

// Fixed list of review stages; only the first one is shown as done.
@Composable
private fun ModerationSteps() {
    // Read once and used for both icon tints and text colours.
    val colors = RespawnTheme.colors
    // Each triple is (done, title resource, note resource); the list is fixed and only the first
    // step is marked done.
    val steps = listOf(
        Triple(true, media.respawn.app.R.string.publish_step_sent, media.respawn.app.R.string.publish_step_sent_note),
        Triple(false, media.respawn.app.R.string.publish_step_check, media.respawn.app.R.string.publish_step_check_note),
        Triple(false, media.respawn.app.R.string.publish_step_verdict, media.respawn.app.R.string.publish_step_verdict_note),
    )
    // Double gutter padding indents the steps more than the state block above them.
    Column(
        Modifier.padding(horizontal = RespawnSpacing.gutter * 2f),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        steps.forEach { (done, titleRes, noteRes) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
                verticalAlignment = Alignment.Top,
            ) {
                // Done steps get a check in the success colour; the rest get a muted chevron.
                Icon(
                    imageVector = if (done) RespawnIcons.checkCircle else RespawnIcons.chevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (done) colors.success else colors.textMuted,
                )
                Column(verticalArrangement = Arrangement.Top) {
                    Text(stringResource(titleRes), style = MaterialTheme.typography.titleSmall, color = colors.textPrimary)
                    Text(stringResource(noteRes), style = MaterialTheme.typography.bodySmall, color = colors.textMuted)
                }
            }
        }
    }
}
